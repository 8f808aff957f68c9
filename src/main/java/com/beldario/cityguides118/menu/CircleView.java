/*
 * Draws a filled circle of the given radius with a default Paint, centred on the view's top-left
 * corner.
 */
package com.beldario.cityguides118.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CircleView extends View {
    Paint paint;
    float radius;

    CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, float radius) {
        super(context);
        paint = new Paint();
        this.radius = radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // The centre is (0, 0), so only the quarter of the disc that lies right of and below that
        // corner falls inside the view; a radius of 40 shows a quarter disc reaching 40 pixels
        // right and 40 pixels down.
        canvas.drawCircle(0, 0, radius, paint);
    }

}
