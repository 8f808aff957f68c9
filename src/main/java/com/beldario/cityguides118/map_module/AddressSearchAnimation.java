/*
 * Moves an address-search box and the list below it with translate animations, then makes each end
 * position stick by rewriting their RelativeLayout margins. slideDown shifts the box down by its
 * own height and the list down by the box's height over 800 ms, storing those offsets as larger
 * top margins. slideUp animates both views upward by their own heights over 200 ms and resets the
 * margins to the compact values of 5 dp around the box and 5 dp above the list. Both views must
 * have RelativeLayout parents, since their layout params are cast to that type after each
 * animation.
 */
package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beldario.cityguides118.helper.Helper;

public class AddressSearchAnimation {
    LinearLayout linearLayout;
    ListView listView;
    Context context;
    /**
     * Pixel value Helper.dipToPixels gives for 5, computed once here and used as the unit for
     * every margin set after an animation.
     */
    int dp5;
    public AddressSearchAnimation(Context context, LinearLayout ll, ListView list){
        this.linearLayout = ll;
        this.listView = list;
        this.context = context;
        dp5 = (int) Helper.dipToPixels(this.context, 5);
    }

    /**
     * Counterpart of slideDown: both views rise and then take the compact margins, whatever
     * margins they had before.
     */
    protected void slideUp() {
        // Y goes from 0 to -1 times the box's own height, so it rises by its full height.
        Animation boxAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        boxAnimation.setDuration(200);
        // Fill-after keeps the box at the end offset until onAnimationEnd swaps that visual offset
        // for real margins; without it the view would snap back to its laid-out place when the
        // animation ends.
        boxAnimation.setFillAfter(true);
        boxAnimation.setFillEnabled(true);
        linearLayout.startAnimation(boxAnimation);

        boxAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing first keeps the retained translation from being added on top of the new
                // margins.
                linearLayout.clearAnimation();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                // Resting layout after the slide up: 5 dp on every side.
                rlp.setMargins(dp5,dp5,dp5,dp5);
                linearLayout.setLayoutParams(rlp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The list moves by its own height, not the box's, so the two views travel different
        // distances when their heights differ.
        Animation listAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        listAnimation.setDuration(200);
        listAnimation.setFillAfter(true);
        listAnimation.setFillEnabled(true);
        listView.startAnimation(listAnimation);

        listAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.clearAnimation();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                // Only the top margin is 5 dp; left, right and bottom become 0.
                rlp.setMargins(0, dp5,0,0);
                listView.setLayoutParams(rlp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shifts both views down by the box's height, four times slower than slideUp, and records that
     * shift in their margins.
     */
    public void slideDown(){
        final Animation boxAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        boxAnimation.setDuration(800);
        boxAnimation.setFillAfter(true);
        boxAnimation.setFillEnabled(true);
        linearLayout.startAnimation(boxAnimation);

        boxAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout.clearAnimation();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                // Top margin grows by the box height, the distance it was animated; e.g. a 100 px
                // box with dp5 of 10 px ends with a 110 px top margin.
                rlp.setMargins(dp5,dp5 + linearLayout.getHeight(),dp5,dp5);
                linearLayout.setLayoutParams(rlp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // ABSOLUTE mode makes the list travel exactly the box's height in pixels, read when the
        // animation is built, so both views move by the same amount.
        Animation listAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, linearLayout.getHeight());
        listAnimation.setDuration(800);
        listAnimation.setFillAfter(true);
        listAnimation.setFillEnabled(true);
        listView.startAnimation(listAnimation);

        listAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.clearAnimation();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                // dp5*11 is 55 dp; e.g. with dp5 of 10 px and a 100 px box the list's top margin
                // becomes 110 + 100 = 210 px.
                rlp.setMargins(0,dp5*11 + linearLayout.getHeight(),0,0);
                listView.setLayoutParams(rlp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
