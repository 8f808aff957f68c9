/*
 * A ListView that can paint one extra BitmapDrawable over its rows. dispatchDraw draws the
 * children first and then the drawable given to setBitmapDrawable, so the drawable appears on top.
 */
package com.evrotro.hotels.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class HotelListView extends ListView {

    static final String TAG = "HotelListView";

    /**
     * Null means nothing extra is drawn. Drawable.draw paints within the drawable's bounds, so the
     * caller must set those bounds.
     */
    private BitmapDrawable bitmapDrawable;

    public HotelListView(Context context) {
        super(context);
    }

    public HotelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    /**
     * The view isn't invalidated here, so the new drawable only shows on the next redraw.
     */
    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (bitmapDrawable != null) bitmapDrawable.draw(canvas);
    }

}
