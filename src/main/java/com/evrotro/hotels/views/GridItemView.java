/*
 * An ImageView that passes its width measure spec in place of the height spec, so its height is
 * measured from the same constraint as its width.
 */
package com.evrotro.hotels.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridItemView extends ImageView {

    public GridItemView(Context context) {
        super(context);
    }

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent's height constraint is discarded here, so layout height settings don't limit this
     * view's measured height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // делаем высоту элемента равной его ширине
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }

}
