package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars drawn in code. Touching or dragging over the row picks whole stars from 1 to
 * 5; the listener hears every change with the old and the new value. The rating starts at 0 (none
 * picked).
 */
public class RatingBar extends View {
    public interface OnRatingChangeListener {
        void onRatingChanged(RatingBar ratingBar, int oldRating, int newRating);
    }

    private static final int STAR_COUNT = 5;
    private static final int FILLED_COLOR = Color.parseColor("#ffc107");
    private static final int EMPTY_COLOR = Color.parseColor("#d8d8d8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private OnRatingChangeListener listener;
    private int rating = 0;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Values are clamped to 0..5. The listener is told only when the value changes.
     */
    public void setRating(int newRating) {
        newRating = Math.max(0, Math.min(STAR_COUNT, newRating));
        if (newRating == rating) {
            return;
        }
        int oldRating = rating;
        rating = newRating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, oldRating, newRating);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a size from the layout each star gets 40dp.
        int starSize = (int) (40 * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // A touch anywhere on a star's cell selects that star; left of the first star still
            // gives 1, so a touch never clears the rating.
            float cell = getCellWidth();
            if (cell > 0) {
                int star = (int) ((event.getX() - getPaddingLeft()) / cell) + 1;
                setRating(Math.max(1, star));
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float getCellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STAR_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getCellWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each star fills 80% of the smaller side of its cell, centred in it.
        float radius = Math.min(cell, height) * 0.4f;
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float centerX = getPaddingLeft() + cell * i + cell / 2f;
            paint.setColor(i < rating ? FILLED_COLOR : EMPTY_COLOR);
            buildStar(centerX, centerY, radius);
            canvas.drawPath(starPath, paint);
        }
    }

    /**
     * Five-pointed star with the first point straight up; inner points at 40% of the radius.
     */
    private void buildStar(float centerX, float centerY, float radius) {
        starPath.reset();
        float innerRadius = radius * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? radius : innerRadius;
            float x = centerX + (float) (r * Math.cos(angle));
            float y = centerY + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
