/*
 * A round badge that inflates R.layout.circle into itself and keeps handles to its icon, its text
 * and the RelativeLayout with id circle_main, which takes the background and every animation. The
 * two XML constructors read the CircleView styled attributes after inflating, because the setters
 * write into the inflated views. setCircleBackGround builds a state list, so the circle shows the
 * given color normally and LightBlue while pressed. The text can be set directly or between two
 * rotation animations, and the circle can be made to vibrate.
 */
package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;

public class CircleView extends LinearLayout {

    Context context;
    TextView textView;
    /**
     * Despite its name, this holds the RelativeLayout circle_main; the background and all
     * animations are applied to it.
     */
    RelativeLayout linearLayout;
    ImageView icon;

    public CircleView(Context context) {
        super(context);
        init(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // The attributes must be applied after init, since the setters use the views that init
        // looks up.
        setAttrs(attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttrs(attrs);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.circle, this);
        icon = (ImageView) findViewById(R.id.circle_icon);
        linearLayout = (RelativeLayout) findViewById(R.id.circle_main);
        textView = (TextView) findViewById(R.id.circle_text);
    }

    private void setAttrs(AttributeSet attrs) {
        // Without attributes the views keep what the layout gave them.
        if (attrs == null) return;
        TypedArray appearance = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, 0, 0);
        // A missing icon attribute yields null here, which clears any icon the layout set.
        setIcon(appearance.getDrawable(R.styleable.CircleView_circleViewIcon));
        // Missing attributes fall back to blue for the background and white for the text.
        setCircleBackGround(appearance.getColor(R.styleable.CircleView_circleViewBackground, Color.BLUE));
        setCircleTextColor(appearance.getColor(R.styleable.CircleView_circleViewTextColor, Color.WHITE));
        // The TypedArray is recycled only after all three values are read.
        appearance.recycle();
    }

    public void setCircleBackGround(int ColorInt) {
        // The resource drawable is mutated before its color is changed, so the circle drawable in
        // resources keeps its color.
        GradientDrawable normal = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (normal != null) {
            normal.setColor(ColorInt);
            // The pressed copy comes from the same shape and then gets its own color, so both
            // states share the circle outline. Both are mutated, so neither color reaches the
            // other state or the other circles.
            GradientDrawable pressedShape = (GradientDrawable) normal.getConstantState().newDrawable().mutate();
            pressedShape.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
            // The wildcard entry must be added after the pressed entry, since a StateListDrawable
            // uses the first state that matches; in the other order, the pressed color would never
            // show.
            states.addState(StateSet.WILD_CARD, normal);
            // setBackground needs API 16; older versions take the same drawable through
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) linearLayout.setBackground(states);
            else linearLayout.setBackgroundDrawable(states);
        }
    }

    public void setCircleTextColor(int ColorInt) {
        textView.setTextColor(ColorInt);
    }

    public void setCircleText(String s) {
        textView.setText(s);
    }

    /**
     * The text changes at once; only the circle container rotates, first with the 180 animation
     * and then with the 360 one started on the same view.
     */
    public void setCircleTextWithAnimate(String s) {
        startRotateTo180();
        textView.setText(s);
        startRotateTo360();
    }

    public void startVibration() {
        // The animation is loaded again on each call, so every call starts it from the beginning.
        Animation vibration = AnimationUtils.loadAnimation(context, R.anim.vibrate);
        linearLayout.startAnimation(vibration);
    }

    private void startRotateTo180() {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
        linearLayout.startAnimation(rotate);
    }

    private void startRotateTo360() {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
        linearLayout.startAnimation(rotate);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
