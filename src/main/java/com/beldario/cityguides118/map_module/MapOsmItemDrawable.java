/*
 * Draws a single fixed red filled rectangle with barely rounded corners, ignoring its bounds,
 * alpha and color filter.
 */
package com.beldario.cityguides118.map_module;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MapOsmItemDrawable extends Drawable {
	private final Paint mPaint;
	private final RectF mRect;
	String title;

	public MapOsmItemDrawable(String title) {

		this.title = title;

		mPaint = new Paint();
		mRect = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
		mPaint.setARGB(255, 255, 0, 0); // Red
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		// Define new Rect
		mRect.left = 15;
		mRect.top = 50;
		// The fixed coordinates give a box from (15, 50) to (55, 75), 40 by 25 pixels.
		mRect.right = 3 * 18 + 1;
		mRect.bottom = 25 * 3;
		
		// Draw the bubble
		canvas.drawRoundRect(mRect, 0.5f, 0.5f, mPaint);
		

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

}
