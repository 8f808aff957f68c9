/*
 * Rounded, coloured RelativeLayout with a centred white 12-point label. On click it hands its
 * type, url and title to IntentChooser.
 */
package com.beldario.cityguides118.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.IntentChooser;
import com.beldario.cityguides118.helper.RoundedDrawble;

public class EasyButton extends RelativeLayout {
    final String LOG_TAG ="EasyButton";
    /**
     * Unless type is "send", a click creates an IntentChooser with this context, type, url and
     * title. For "send" no listener is set here, so clicks do nothing unless the caller adds one.
     */
    public EasyButton(final Context context, final String title, int fillColor, final String type,final String url) {
        super(context);
        StateListDrawable fon_bg = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so pressed and focused both show gray.
        // The empty state set is listed last and catches every other state with fillColor. The
        // gray entries are built from Helper.dipToPixels of 10 and the normal entry from
        // Helper.dipToPixels of 7.
        fon_bg.addState(new int[] {android.R.attr.state_pressed}, new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
        fon_bg.addState(new int[] {android.R.attr.state_focused}, new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
        fon_bg.addState(new int[] {}, new RoundedDrawble(Helper.dipToPixels(context, 7), fillColor));
        this.setBackgroundDrawable(fon_bg);
        TextView textView = new TextView(context);
        LayoutParams textViewlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewlayoutParams.addRule(CENTER_IN_PARENT);
        textView.setText(title);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        this.addView(textView, textViewlayoutParams);

        if(!type.equals("send")){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(LOG_TAG, "EasyButton");
                    new IntentChooser(context, type, url, title);
                }
            });
        }
    }
}
