/*
 * Draws its whole bounds as one rounded rectangle each time draw runs. It uses a single
 * anti-aliased paint that setAlpha and setColorFilter change, so those settings apply to every
 * later draw.
 */
package com.beldario.cityguides118.helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rectangle filled with one colour, its corners rounded by the given radius in pixels.
 */
public class RoundedDrawble extends Drawable {
    private float radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedDrawble(float radius, int color) {
        this.radius = radius;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(new RectF(getBounds()), radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave pixels of the bounds undrawn,
        // whatever the colour's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
