/*
 * SurfaceView gauge that draws a dial picture and a pointer rotated by bigDialDegrees on its own
 * render thread. surfaceCreated decodes both bitmaps, places the dial centred at the top and the
 * pointer centred on it, then starts the thread. run redraws about every 50 ms while flag is true.
 * surfaceDestroyed clears flag and waits for the thread to end, so no frame goes to a released
 * surface. Other threads change the angle through setBigDialDegrees, and the next frame shows it.
 */
package com.ralralor.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralralor.battery.R;

class DialView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;

    private volatile boolean flag;

    private Thread thread;

    private Canvas canvas;

    private Bitmap bigDialBmp;

    private Bitmap bigPointerBmp;

    private int bigDialX;

    private int bigDialY;

    private int bigPointerX;

    private int bigPointerY;

    /**
     * Written by callers and read every frame by the render thread, hence volatile.
     */
    private volatile int bigDialDegrees;
    private int bgPicId;

    public DialView(Context context, AttributeSet attr) {
        super(context, attr);

        TypedArray mTypedArray = context.obtainStyledAttributes(attr, R.styleable.DialView);
        bgPicId = mTypedArray.getResourceId(R.styleable.DialView_BgPic, R.mipmap.ic_launcher);
        mTypedArray.recycle();
        holder = this.getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setColor(Color.argb(255, 0, 204, 204));
        paint.setTextSize(22f);
    }

    private Rect bgRect;
    private Paint paint;

    public void myDraw() {
        try {
            // The canvas is posted in finally even if drawing throws, so the surface is not left
            // locked.
            canvas = holder.lockCanvas(bgRect);
            if (canvas != null) {
                canvas.drawColor(Color.argb(255, 0, 204, 204));// 设置背景色
                drawBigDial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }
    public void drawBigDial() {

        canvas.drawBitmap(bigDialBmp, bigDialX, bigDialY, paint);

        canvas.save();
        // Rotates about the pointer's own centre by the angle modulo 200, e.g. 250 draws as 50
        // degrees.
        canvas.rotate(bigDialDegrees % 200, bigPointerX + bigPointerBmp.getWidth() / 2,
                bigPointerY + bigPointerBmp.getHeight() / 2);
        canvas.drawBitmap(bigPointerBmp, bigPointerX, bigPointerY, paint);
        canvas.restore();
    }

    @Override
    public void run() {
        while (flag) {
            long startTime = System.currentTimeMillis();
            myDraw();
            long endTime = System.currentTimeMillis();
            // Pads each frame to 50 ms, about 20 frames a second; a slower frame is followed at
            // once by the next.
            if (endTime - startTime < 50) {// 若是绘制速度较快则sleep
                try {
                    Thread.sleep(50 - (endTime - startTime));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        bigDialBmp = BitmapFactory.decodeResource(getResources(), bgPicId);
        bigPointerBmp = BitmapFactory
                .decodeResource(getResources(), R.mipmap.signsec_pointer_01);

        // Uses the view width, known once the surface exists; the pointer x centres it over the
        // dial.
        bigDialX = (getWidth() - bigDialBmp.getWidth()) / 2;
        bigDialY = 0;
        bigPointerX = bigDialBmp.getWidth() / 2 - bigPointerBmp.getWidth() / 2 + bigDialX;
        bigPointerY = 0;

        flag = true;

        thread = new Thread(this);

        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        flag = false;
        try {
            // Blocks until run sees flag false and finishes its current frame.
            thread.join();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public int getBigDialDegrees() {
        return bigDialDegrees;
    }

    public void setBigDialDegrees(int bigDialDegrees) {
        if(bigDialDegrees < 0) bigDialDegrees = 0;
        this.bigDialDegrees = bigDialDegrees;
    }

}
