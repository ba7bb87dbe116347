/*
 * Custom View that draws a background picture with a horizontal bar growing left to right in
 * proportion to progress/max, optionally labelled at its tip. The constructor reads colours, text
 * size, max, progress, label strings and picture from XML attributes. It derives the bar rectangle
 * from fixed fractions of the picture size. onDraw paints the picture, then the bar, then Content
 * followed by text, starting at the bar's end.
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
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralralor.battery.R;

public class Thermometer extends View {
    private Paint paint = new Paint();//画笔
    private String text; //文字
    private String Content;
    private int textColor;//字的颜色
    private float textSize;//字的大小
    private int ProgressColor;//横条的颜色

    private float max;
    /**
     * The 50 is always replaced in the constructor, which defaults progress to 0 when the
     * attribute is absent.
     */
    private float progress = 50;

    private boolean textIsDisplayable;

    private int TopX, TopY, BottomX, BottomY ;

    private Bitmap BackPic;//背景

    public Thermometer(Context context) {
        this(context,null);
    }

    public Thermometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Thermometer(Context context, AttributeSet attrs, int defStyle){
        /** 构造函数  */
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Thermometer);

        ProgressColor = mTypedArray.getColor(R.styleable.Thermometer_ProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.Thermometer_textColor,Color.GREEN);
        // Falls back to 15 px when the attribute is missing.
        textSize = mTypedArray.getDimension(R.styleable.Thermometer_textSize,15);
        max = mTypedArray.getInteger(R.styleable.Thermometer_max, 100);
        progress = mTypedArray.getInteger(R.styleable.Thermometer_progress, 0);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.Thermometer_textIsDisplayable,true);
        BackPic = BitmapFactory.decodeResource(getContext().getResources(),mTypedArray.getResourceId(R.styleable.Thermometer_BackPic, R.mipmap.ic_launcher) );

        text = mTypedArray.getString(R.styleable.Thermometer_text);
        Content = mTypedArray.getString(R.styleable.Thermometer_Content);
        // Null strings become empty, so the label concatenation in onDraw never shows null.
        if (text == null) text = "";
        if (Content == null) Content = "";

        if (TopX > BottomX) BottomX = TopX;
        if (TopY > BottomY) BottomY = TopY;

        // Bar bounds as fractions of the picture; e.g. a 600 px wide picture gives TopX 108 and
        // BottomX 527.
        TopX = (int)(0.1808333333333333 * BackPic.getWidth());
        TopY = (int)(0.25 * BackPic.getHeight());
        BottomX = (int)(0.8791666666666667 * BackPic.getWidth());
        BottomY = (int)(0.3695145631067961 * BackPic.getHeight());

        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(BackPic, 0, 0, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true); // 设置抗锯齿，使得线条不会有毛刺
        // The bar's right edge is TopX + (BottomX - TopX) * progress / max; with TopX 108, BottomX
        // 527 and progress 40 of 100, it ends at 275.6.
        paint.setColor(ProgressColor);
        //画图
        canvas.drawRect(new RectF(TopX, TopY, TopX + (BottomX - TopX) * progress / max, BottomY), paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体
        // The label starts at the bar's right end and uses the bar's bottom edge as its baseline,
        // so it trails the bar as progress grows.
        paint.setTextAlign(Paint.Align.LEFT);
        //允许显示时在进度末端绘制文字
        if(textIsDisplayable)
            canvas.drawText(Content + text, TopX + (BottomX - TopX) * progress / max, BottomY, paint);

    }

    public synchronized float getMax() {
        return max;
    }

    public synchronized void setMax(float max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized float getProgress() {
        return progress;
    }

    /**
     * Clamps into 0..max before storing, so the check below always passes and a redraw is always
     * posted, even from a non-UI thread.
     */
    public synchronized void setProgress(float progress) {
        if(progress < 0) progress = 0;
        if(progress > max) progress = max;
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public String getContent() {
        return Content;
    }

    /**
     * Sets the Content prefix, not text; like the other setters here, it posts no redraw.
     */
    public void setContent(String text) {
        this.Content = text;
    }

    public int getProgressColor() {
        return ProgressColor;
    }

    public void setProgressColor(int ProgressColor) {
        this.ProgressColor = ProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean gettextIsDisplayable() {
        return textIsDisplayable;
    }

    public void settextIsDisplayable(boolean isDisplayable) {
        this.textIsDisplayable = isDisplayable;
    }

    public Bitmap getBackPic() {
        return BackPic;
    }

    /**
     * Keeps the bar rectangle computed from the constructor's picture.
     */
    public void setBackPic(Bitmap BackPic) {
        this.BackPic = BackPic;
    }
}
