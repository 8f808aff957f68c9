/*
 * Builds the same rounded, state-coloured box with a centred white label as EasyButton, but with a
 * text size the caller chooses and no click handling, so callers attach their own listener.
 */
package com.beldario.cityguides118.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.RoundedDrawble;

public class EasyButtonNoIntentInside extends RelativeLayout {
    final String LOG_TAG ="EasyButton";
    public EasyButtonNoIntentInside(final Context context, String text, int fillColor, int textsize) {
        super(context);
        StateListDrawable fon_bg = new StateListDrawable();
        // Pressed and focused are matched first and show gray. The empty state set is added last,
        // so fillColor applies only when neither of them holds.
        fon_bg.addState(new int[] {android.R.attr.state_pressed}, new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
        fon_bg.addState(new int[] {android.R.attr.state_focused}, new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
        fon_bg.addState(new int[] {}, new RoundedDrawble(Helper.dipToPixels(context, 7), fillColor));
        this.setBackgroundDrawable(fon_bg);
        TextView textView = new TextView(context);
        LayoutParams textViewlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewlayoutParams.addRule(CENTER_IN_PARENT);
        textView.setText(text);
        // setTextSize(float) takes scaled pixels, so a textsize of 14 gives 14 sp.
        textView.setTextSize(textsize);
        textView.setTextColor(Color.WHITE);
        this.addView(textView, textViewlayoutParams);
    }
}
