/*
 * ImageView whose background is a circle that changes when pressed. setPressedBackground builds a
 * StateListDrawable that uses the circle_pressed drawable for the pressed state and the circle
 * drawable, tinted to the given color, for every other state.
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

public class SmallCircleView extends ImageView {
    final String LOG_TAG = "SmallCircleView";
    Context context;

    public SmallCircleView(Context context) {
        super(context);
        init(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SmallCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void setPressedBackground(int color) {
        // Drawables from getDrawable share state with other users, so the color is set on a
        // mutated copy, or it would recolor other circles too.
        GradientDrawable shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.circle);
        // If the resource yields nothing, the background is left as it was.
        if (shapeDrawable != null) {
            shapeDrawable.mutate();
            shapeDrawable.setColor(color);

            GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);

            // Order matters here: a StateListDrawable uses the first state that matches, and
            // WILD_CARD matches every state, so adding it first would hide the pressed circle.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            sld.addState(StateSet.WILD_CARD, shapeDrawable);

            // setBackground exists only from Jelly Bean on; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                setBackground(sld);
            else
                setBackgroundDrawable(sld);
        }
    }
}
