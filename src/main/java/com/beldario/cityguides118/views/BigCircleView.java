/*
 * An ImageView whose background is a circle shape drawable recolored at runtime, which shows a
 * second circle drawable while the view is pressed.
 */
package com.beldario.cityguides118.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.beldario.cityguides118.R;

public class BigCircleView extends ImageView {
    public BigCircleView(Context context) {
        super(context);
    }

    public BigCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPressedBackground(int color) {
        // The circle resource must be a shape (GradientDrawable), or this cast throws.
        GradientDrawable bgShape = (GradientDrawable) getResources().getDrawable(R.drawable.circle);
        if (bgShape != null) {
            // Its own copy, or the color would change every user of the resource.
            bgShape.mutate();
            bgShape.setColor(color);
            GradientDrawable bgShape2 = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The pressed entry must come before the wildcard. StateListDrawable uses the first
            // entry that matches, and the wildcard matches every state, so the reverse order would
            // never show the pressed circle.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bgShape2);
            stateListDrawable.addState(StateSet.WILD_CARD, bgShape);
            // setBackground exists from API 16, and older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(stateListDrawable);
            } else {
                setBackgroundDrawable(stateListDrawable);
            }
        }
    }
}
