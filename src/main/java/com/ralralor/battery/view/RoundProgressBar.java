/*
 * Draws a circular gauge: a light gray full ring, a green arc over it sized by progress over max,
 * and the percentage in black. setProgress clamps the value and schedules a redraw, and onDraw
 * recomputes every size from the current view size.
 */
package com.ralralor.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to the progress share of max, with the percentage in its centre.
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the width, and the oval is inset by half of it so the stroke
        // stays inside the view: 200 px wide gives a 20 px ring on an oval from 10 to 190.
        float ringWidth = getWidth() / 10f;
        RectF oval = new RectF(ringWidth / 2, ringWidth / 2, getWidth() - ringWidth / 2, getHeight() - ringWidth / 2);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.GREEN);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 80 of 100 sweeps 288
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half a text size below the centre, less the descent; height 200 gives
        // size 40 and a baseline of 120 minus the descent.
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() + paint.getTextSize()) / 2 - paint.descent(), paint);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 shows 0% and 150 shows 100%.
        if (progress < 0) progress = 0;
        if (progress > max) progress = max;
        this.progress = progress;
        // Unlike invalidate, postInvalidate may be called off the UI thread.
        postInvalidate();
    }
}
