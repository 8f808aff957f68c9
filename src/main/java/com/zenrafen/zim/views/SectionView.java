package com.zenrafen.zim.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

/**
 * A button of the section strip: the section's icon over its title, in titleColor while the
 * section is on screen.
 */
public class SectionView extends AppCompatTextView {
    private int titleColor;

    public SectionView(Context context, int iconRes, CharSequence title, int titleColor) {
        super(context);
        this.titleColor = titleColor;
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        setText(title);
        setGravity(Gravity.CENTER);
        setMaxLines(2);
        unCheck();
    }

    public void check() {
        setTextColor(titleColor);
    }

    public void unCheck() {
        setTextColor(Color.DKGRAY);
    }
}
