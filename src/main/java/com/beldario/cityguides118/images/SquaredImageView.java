/*
 * Lets the parent measure the width normally, then sets the height to that width, so a cell 240
 * pixels wide becomes 240 by 240 whatever the picture's proportions.
 */
package com.beldario.cityguides118.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A {@link android.widget.ImageView} that maintains a square aspect ratio.
 */
final class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getMeasuredWidth is only valid after super.onMeasure has run.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        setMeasuredDimension(width, width);
    }
}
