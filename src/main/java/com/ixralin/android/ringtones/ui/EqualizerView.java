package com.ixralin.android.ringtones.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Bars rising from the bottom edge that move while the ringtone plays. Bar width is in pixels;
 * with no bar count set, as many bars as fit the width are drawn. start() and stop() run and halt
 * the animation, and the bars stay as they were when it stopped.
 */
public class EqualizerView extends View {
    /**
     * Delay between two animation steps, in milliseconds.
     */
    private static final long FRAME_DELAY = 60;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private int barWidth = 5;
    private int barCount = 0;
    /**
     * Current and target heights of each bar, as fractions of the view height (0..1).
     */
    private float[] heights = new float[0];
    private float[] targets = new float[0];
    private boolean animating = false;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            step();
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.parseColor("#66ffffff"));
    }

    /**
     * Values below 1 are raised to 1.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = Math.max(1, barWidth);
        resizeBars();
        invalidate();
    }

    /**
     * A count of 0 or less falls back to as many bars as fit the width.
     */
    public void setBarCount(int barCount) {
        this.barCount = barCount;
        resizeBars();
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Calling start() while running changes nothing.
     */
    public void start() {
        if (animating) {
            return;
        }
        animating = true;
        removeCallbacks(frameRunnable);
        post(frameRunnable);
    }

    public void stop() {
        animating = false;
        removeCallbacks(frameRunnable);
    }

    private int getEffectiveBarCount() {
        if (barCount > 0) {
            return barCount;
        }
        return getWidth() / barWidth;
    }

    private void resizeBars() {
        int count = Math.max(0, getEffectiveBarCount());
        if (count == heights.length) {
            return;
        }
        float[] newHeights = new float[count];
        float[] newTargets = new float[count];
        // Bars that already existed keep their heights, so a resize does not make them jump.
        for (int i = 0; i < count; i++) {
            newHeights[i] = i < heights.length ? heights[i] : random.nextFloat() * 0.3f;
            newTargets[i] = i < targets.length ? targets[i] : random.nextFloat();
        }
        heights = newHeights;
        targets = newTargets;
    }

    /**
     * Moves every bar a third of the way to its target; a bar close to its target gets a new one.
     */
    private void step() {
        resizeBars();
        for (int i = 0; i < heights.length; i++) {
            heights[i] += (targets[i] - heights[i]) / 3f;
            if (Math.abs(targets[i] - heights[i]) < 0.05f) {
                targets[i] = 0.1f + random.nextFloat() * 0.9f;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeBars();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The posted frames hold this view, so they are dropped with the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // One pixel between bars when they are wide enough to spare it.
        int gap = barWidth > 2 ? 1 : 0;
        for (int i = 0; i < heights.length; i++) {
            float left = i * barWidth;
            if (left >= getWidth()) {
                break;
            }
            float top = height - heights[i] * height;
            canvas.drawRect(left, top, left + barWidth - gap, height, barPaint);
        }
    }
}
