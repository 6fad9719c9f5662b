/*
 * Instances are made only through builder().buildRect. ShapeDrawable fills the bounds with the
 * given colour, and each draw then puts the text over it, sized from the bounds at that moment.
 */
package com.weldabex.saver.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A coloured rectangle with its text centred in white.
 */
public class TulisanDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TulisanDrawable(String text, int color) {
        super(new RectShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // When the text is empty, only the coloured rectangle is drawn.
        if (!text.isEmpty()) {
            Rect bounds = getBounds();
            // The text size is half the shorter side: a 96x64 box gives 32 px.
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            // ascent is negative and descent positive, so subtracting half their sum lowers the
            // baseline until the glyphs sit centred vertically. CENTER alignment handles the
            // horizontal centre.
            canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    public static class Builder {
        public TulisanDrawable buildRect(String text, int color) {
            return new TulisanDrawable(text, color);
        }
    }
}
