/*
 * An ImageView that strokes a rectangle along its edges in a chosen color. setBorderWidth sets the
 * stroke width and an equal padding together, and both setters redraw the view at once.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 带边框的ImageView，图片画在边框以内
 */
public class BorderImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public BorderImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // This replaces any padding set before; a later setPadding call could let the image run
        // under the stroke.
        setPadding(width, width, width, width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the image, so it paints on top.
        super.onDraw(canvas);
        if (borderWidth > 0) {
            // The stroke is centred on the rectangle, so it is inset by half its width.
            final float half = borderWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
