/*
 * Draws a horizontal line with evenly spaced labels and dots; the selected one is red and larger,
 * and a tap chooses the closest dot. xOf places each index between 24dp margins on both sides.
 * When the finger lifts, onTouchEvent inverts that mapping, clamps the result, redraws and calls
 * the listener. setProgress redraws without calling it.
 */
package com.pellevia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A line with evenly spaced labels and a marker at the selected index; lifting the finger selects
 * the nearest index and reports it.
 */
public class CustomSeekBar extends View {

    private ArrayList<String> labels = new ArrayList<>();
    private int progress;
    private ResponseOnTouch responseOnTouch;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        paint.setStrokeWidth(2 * density);
    }

    public interface ResponseOnTouch {
        void onTouchResponse(int index);
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    public void initData(ArrayList<String> labels) {
        this.labels = labels;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private float left() {
        return 24 * density;
    }

    private float xOf(int index) {
        int n = labels.size();
        // Index 0 sits at the left margin and the last index at the width minus that margin. At
        // density 2, width 548 and 5 labels, index 2 lands at 48 + 452 * 2 / 4 = 274. With fewer
        // than two labels every index maps to the margin.
        return n < 2 ? left() : left() + (getWidth() - 2 * left()) * index / (n - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 60dp unless the parent imposes a size; the width takes what the
        // parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (60 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 2 / 3f;
        paint.setColor(Color.GRAY);
        // With no labels both ends fall on the left margin, so nothing visible is drawn.
        canvas.drawLine(xOf(0), y, xOf(labels.size() - 1), y, paint);
        for (int i = 0; i < labels.size(); i++) {
            // A progress outside the label range highlights no label.
            paint.setColor(i == progress ? Color.RED : Color.DKGRAY);
            canvas.drawText(labels.get(i), xOf(i), y - 14 * density, paint);
            canvas.drawCircle(xOf(i), y, (i == progress ? 8 : 3) * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acting only on ACTION_UP means dragging changes nothing until the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP && labels.size() > 0) {
            float step = labels.size() < 2 ? 1 : (getWidth() - 2 * left()) / (labels.size() - 1);
            // Inverse of xOf: with the figures above the step is 113, so x = 160 gives round(112 /
            // 113) = 1. The clamp keeps taps past either end on the first or last index.
            int index = Math.round((event.getX() - left()) / step);
            index = Math.max(0, Math.min(labels.size() - 1, index));
            setProgress(index);
            if (responseOnTouch != null) {
                responseOnTouch.onTouchResponse(index);
            }
        }
        // Returning true for every event, including ACTION_DOWN, is what makes the view receive
        // the later ACTION_UP.
        return true;
    }
}
