/*
 * A text span that draws its characters twice at the same spot: first a stroke in the outline
 * color, then a fill in the paint's own color on top, so a ring shows around each glyph.
 */
package com.tp.inappbilling.billing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import kotlin.math.MathKt;

/**
 * Custom attach for Text in android with outline with {@link #outlineWidth} and {@link #outlineColor}
 */
public final class OutlinedTextSpan extends ReplacementSpan {

    private final float outlineWidth;
    private final int outlineColor;

    public OutlinedTextSpan(int outlineColor, float outlineWidth) {
        this.outlineColor = outlineColor;
        this.outlineWidth = outlineWidth;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        // Draw outline
        int textColor = paint.getColor();

        paint.setColor(outlineColor);
        // A stroke is centered on the glyph edge, so the fill pass covers its inner half and about
        // half of outlineWidth stays visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineWidth);
        canvas.drawText(text, start, end, x, y, paint);

        // Draw text
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, start, end, x, y, paint);

    }

    @SuppressWarnings("NullableProblems")
    @Override
    public int getSize(@NonNull Paint paint, @NonNull CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            fm.top = fontMetricsInt.top;
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            // With a bottom of 12 the span reports 24, which adds room below the baseline.
            fm.bottom = fontMetricsInt.bottom * 2; // make it 2x bigger
        }
        // The width is measured without the stroke, so the outline's outer edge is not counted in
        // it.
        return MathKt.roundToInt(paint.measureText(text,start,end));
    }
}
