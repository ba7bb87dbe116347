/*
 * Custom View that draws a battery picture and fills its inner area from the bottom up in
 * proportion to progress/max. The constructor reads colour, max, progress and picture from XML
 * attributes. It centres the picture within a quarter of the screen width and scales the fill
 * rectangle from fixed fractions of the picture size. onDraw paints the picture, then a white
 * frame 5 px larger than that rectangle, then the coloured fill.
 */
package com.ralralor.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.ralralor.battery.R;

public class Battery extends View {
    private Paint paint = new Paint();
    private int ProgressColor;
    private float max;
    private float progress;

    private int TopX, TopY, BottomX, BottomY ;

    private Bitmap BackPic;

    private int x;

    public Battery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Battery(Context context) {
        this(context,null);
    }

    public Battery(Context context, AttributeSet attrs, int defStyle){
        /** 构造函数  */
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);

        ProgressColor = mTypedArray.getColor(R.styleable.Battery_ProgressColor, Color.GREEN);
        max = mTypedArray.getInteger(R.styleable.Battery_max, 100);
        progress = mTypedArray.getInteger(R.styleable.Battery_progress, 0);
        BackPic = BitmapFactory.decodeResource(getContext().getResources(), mTypedArray.getResourceId(R.styleable.Battery_BackPic, R.mipmap.ic_launcher) );

        if (TopX > BottomX) BottomX = TopX;
        if (TopY > BottomY) BottomY = TopY;

        //电池x:正方形空间一边的1/4， Dimension
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Centres the picture in a quarter of the display width; e.g. width 1080 and a 200 px
        // picture give (270 - 200) / 2 = 35, so TopX becomes 80 + 35 = 115. A picture wider than
        // the quarter gives a negative offset.
        x = (wm.getDefaultDisplay().getWidth() / 4 - BackPic.getWidth()) / 2;

        TopX = (int)(0.403508772 * BackPic.getWidth()) + x;
        TopY = (int)(0.2397661 * BackPic.getHeight());
        BottomX = (int)(0.6432748538 * BackPic.getWidth()) + x;
        BottomY = (int)(0.801169591 * BackPic.getHeight());

        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(BackPic, x, 0, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true); // 设置抗锯齿，使得线条不会有毛刺
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(new RectF(TopX-5, TopY-5, BottomX+5, BottomY+5), paint);

        // The fill grows upward from BottomY: progress 25 of max 100 puts its top edge 75% of the
        // way down from TopY.
        paint.setColor(ProgressColor);
        // 根据进度画图
        canvas.drawRect(new RectF(TopX, TopY + (BottomY - TopY) * (1 - progress / max), BottomX, BottomY), paint);
    }

    public synchronized float getMax() {
        return max;
    }

    /**
     * Changes only the scale; nothing is redrawn until the next invalidate.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized float getProgress() {
        return progress;
    }

    /**
     * Clamps into 0..max, so the store and redraw always happen; postInvalidate lets this be
     * called off the UI thread.
     */
    public synchronized void setProgress(float progress) {
        if(progress < 0) progress = 0;
        if(progress > max) progress = max;
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getProgressColor() {
        return ProgressColor;
    }

    public void setProgressColor(int ProgressColor) {
        this.ProgressColor = ProgressColor;
    }

    public Bitmap getBackPic() {
        return BackPic;
    }

    /**
     * Does not recompute x or the fill rectangle, which stay based on the constructor's picture.
     */
    public void setBackPic(Bitmap BackPic) {
        this.BackPic = BackPic;
    }
}
