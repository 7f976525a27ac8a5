/*
 * A text span that draws its characters shifted up by a fixed pixel offset, while keeping the
 * normal width and line metrics.
 */
package com.tp.inappbilling.billing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/**
 * Custom attach for Text in android with position with {@link #offset}
 */
public final class BottomOffsetSpan extends ReplacementSpan {
    private float offset;
    public BottomOffsetSpan(float offset) {
        this.offset = offset;
    }
    @Override public void draw(@NonNull Canvas canvas, CharSequence text,
                               int start, int end, float x, int top, int y, int bottom,
                               @NonNull Paint paint) {
        // y is the baseline, so a positive offset raises the text and a negative one lowers it: y
        // 100 with offset 8 draws at 92.
        canvas.drawText(text, start, end, x, y - offset, paint);
    }

    @Override public int getSize(@NonNull Paint paint, CharSequence text,
                                 int start, int end,
                                 Paint.FontMetricsInt fm) {
        // fm is null when only the width is asked for; copying the paint's own metrics keeps the
        // line height unaffected by the shift.
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            fm.top = fontMetricsInt.top;
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.bottom = fontMetricsInt.bottom;
        }
        return Math.round(paint.measureText(text, start, end));
    }
}
