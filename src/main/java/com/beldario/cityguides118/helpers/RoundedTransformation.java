/*
 * Makes a new bitmap the size of the source: the source, used as a shader, fills a rounded
 * rectangle inset by margin, and the same rectangle is then outlined. The source is recycled once
 * it is copied. key builds Picasso's cache key from all three settings, so instances with
 * different settings do not share cached results.
 */
package com.beldario.cityguides118.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the picture with corners rounded by radius (a large radius gives a
 * circle), inset by margin, outlined in color.
 */
public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;
    private final int color;

    public RoundedTransformation(int radius, int margin, int color) {
        this.radius = radius;
        this.margin = margin;
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Margin is taken off each side, e.g. a 100x100 picture with margin 5 gives the rect from
        // 5 to 95.
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        // The stroke is a twentieth of the source width, e.g. 5px for a 100px picture, with half
        // of it falling outside the rect.
        border.setStrokeWidth(source.getWidth() / 20f);
        border.setColor(color);
        canvas.drawRoundRect(rect, radius, radius, border);

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(" + radius + "," + margin + "," + color + ")";
    }
}
