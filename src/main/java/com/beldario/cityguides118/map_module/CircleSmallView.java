/*
 * Compound view that inflates the circle_small layout, an icon on a circle drawable, and moves
 * itself by changing its own bottom margin. XML attributes set the icon and the circle color, with
 * blue when the color is absent; setCircleBackGround builds a state list that turns the circle
 * LightBlue while pressed. The show and hide methods run 500 ms custom animations on the inner
 * layout that raise or lower this view by 80 dp from its current bottom margin, with hide setting
 * it GONE at the end. startVibration and the rotate helpers play animations loaded from resources
 * on the same inner layout.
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
import android.util.Log;
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;

/**
 * Animating circle for markers and categories
 */
public class CircleSmallView extends RelativeLayout{
    final String LOG_TAG = "CircleSmallView";

    /**
     * Root RelativeLayout from circle_small; it receives the background and runs every animation.
     */
    RelativeLayout linearLayout;
    ImageView icon;
    Context context;
    public CircleSmallView(Context context) {
        this(context, null);
    }

    public CircleSmallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here; init must run before setAttrs, because setAttrs calls
     * setIcon and setCircleBackGround, which use icon, context and linearLayout.
     */
    public CircleSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        setAttrs(attrs);
    }

    private void init(Context _context) {
        context = _context;
        // Inflating with this as root adds the layout's views as children of this view, so the
        // findViewById calls below search them.
        inflate(context, R.layout.circle_small, this);
        icon = (ImageView) findViewById(R.id.circle_small_icon);

        linearLayout = (RelativeLayout) findViewById(R.id.circle_small_main);
    }

    public void showCircleWithAnimate(){
        Log.d(LOG_TAG, "showCircleWithAnimate");

        setVisibility(VISIBLE);

        // dp80 and the starting margin are captured once, so each frame sets the margin from the
        // start value instead of adding to the last frame's.
        final int dp80 = (int) Helper.dipToPixels(context, 80);
        // The cast needs RelativeLayout.LayoutParams, so this view must sit in a RelativeLayout
        // parent.
        final int startBottomMargin = ((LayoutParams)this.getLayoutParams()).bottomMargin;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                LayoutParams layoutParams = (LayoutParams)CircleSmallView.this.getLayoutParams();
                // E.g. with a start margin of 0, dp80 of 160 px and interpolatedTime 0.5,
                // bottomMargin becomes 80 px.
                layoutParams.bottomMargin = startBottomMargin + (int)(dp80*interpolatedTime);
                CircleSmallView.this.setLayoutParams(layoutParams);
            }
        };
        a.setDuration(500);
        linearLayout.startAnimation(a);
    }
    /**
     * Mirror of showCircleWithAnimate that lowers the bottom margin by 80 dp over 500 ms; it
     * forces VISIBLE first so the motion is seen.
     */
    public void hideCircleWithAnimate(){
        Log.d(LOG_TAG, "showCircleWithAnimate");

        setVisibility(VISIBLE);

        final int dp80 = (int) Helper.dipToPixels(context, 80);
        final int startBottomMargin = ((LayoutParams)this.getLayoutParams()).bottomMargin;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                LayoutParams layoutParams = (LayoutParams)CircleSmallView.this.getLayoutParams();
                layoutParams.bottomMargin = startBottomMargin - (int)(dp80*interpolatedTime);
                CircleSmallView.this.setLayoutParams(layoutParams);
                // GONE is applied only when interpolatedTime equals exactly 1.
                if(interpolatedTime == 1f)
                    setVisibility(GONE);
            }
        };
        a.setDuration(500);
        linearLayout.startAnimation(a);
    }

    private void setAttrs(AttributeSet attrs){
        // Without attributes, as when built from code, no icon or color is set, so the layout's
        // own values remain.
        if(attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleSmallView, 0, 0);
            setIcon(a.getDrawable(R.styleable.CircleSmallView_circleSmallViewIcon));
            setCircleBackGround(a.getColor(R.styleable.CircleSmallView_circleSmallViewBackground, Color.BLUE));
            // The TypedArray is recycled once both values have been read.
            a.recycle();
        }
    }

    public void setCircleBackGround(int color){
        GradientDrawable bgShape;

        // mutate() gives this view its own drawable state, so setColor does not change the circle
        // drawable that other users of that resource share.
        bgShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (bgShape != null) {
            bgShape.setColor(color);
            // The pressed state gets its own mutated copy, so setting LightBlue leaves bgShape's
            // color unchanged.
            GradientDrawable gd_pressed = (GradientDrawable) bgShape.getConstantState().newDrawable().mutate();
            gd_pressed.setColor(context.getResources().getColor(R.color.LightBlue));

            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable picks the first matching state set, so pressed must be added
            // before the wildcard, which matches every state.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gd_pressed);
            stateListDrawable.addState(StateSet.WILD_CARD, bgShape);

            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                linearLayout.setBackground(stateListDrawable);
            else
                linearLayout.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Starting this on the inner layout replaces any show or hide animation running there.
     */
    public void startVibration(){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.vibrate);
        linearLayout.startAnimation(animation);
    }

    private void startRotateTo180() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
        linearLayout.startAnimation(animation);
    }

    private void startRotateTo360() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
        linearLayout.startAnimation(animation);
    }

    /**
     * Sets the drawable on the inner ImageView; a null drawable clears it.
     */
    public void setIcon(Drawable d){
        icon.setImageDrawable(d);
    }
}
