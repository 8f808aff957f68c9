/*
 * Drives the sign-in screen's widgets. setUpAuthScreen must run first, because it stores the
 * sign-in button, the privacy and agree texts, two containers and the progress bar, and every
 * other method uses these. It styles the button as wide and dark and fills the privacy text with a
 * tappable link. hideAll and showAll swap the containers with the progress bar. checkPrivacy and
 * uncheckPrivacy redraw the privacy text as a ticked or empty box, but the class itself keeps no
 * checked state.
 */
package com.beldario.cityguides118.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.beldario.cityguides118.R;

public class SplashView {
    private Context context;
    private SignInButton signInButton;
    private TextView privacyTv;
    private TextView agreeTv;
    private LinearLayout container1, container2;
    private ProgressBar pb;

    public SplashView(Context context) {
        this.context = context;
    }

    public void setUpAuthScreen(SignInButton signInButton, TextView privacyTv,
                                TextView agreeTv, LinearLayout container1,
                                LinearLayout container2, ProgressBar progressBar) {
        this.signInButton = signInButton;
        this.privacyTv = privacyTv;
        this.agreeTv = agreeTv;
        this.container1 = container1;
        this.container2 = container2;
        this.pb = progressBar;
        setUpSignIn();
        setUpPrivacy();
    }

    public void hideAll() {
        container1.setVisibility(View.GONE);
        container2.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
    }

    public void showAll() {
        container1.setVisibility(View.VISIBLE);
        container2.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
    }

    private void setUpPrivacy() {
        // The two string resources are joined with a space, and the anchor is then parsed as HTML
        // so that only the more-info text becomes a link.
        String start = context.getString(R.string.privacy_start) + " " + context.getString(R.string.privacy_end);
        String end = "<a href='http://policy.example/ru/site/privacy'>" + context.getString(R.string.more_info) + "</a>";
        privacyTv.setText(Html.fromHtml(start + " " + end));
        // Without LinkMovementMethod the link would show, but tapping it would do nothing.
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setUpSignIn() {
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //"Check box" used as update view only
    public void checkPrivacy() {
        // INVISIBLE rather than GONE keeps the text's space in the layout, so nothing shifts
        // between the two states.
        agreeTv.setVisibility(View.INVISIBLE);
        // Context.getDrawable exists from API 21, and older versions load the drawable through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            privacyTv.setCompoundDrawablesWithIntrinsicBounds(
                    context.getDrawable(R.drawable.ic_check_box_black_24dp), null, null, null);

        } else {
            privacyTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    R.drawable.ic_check_box_black_24dp), null, null, null);
        }

        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        // Index 0 is the left drawable set just above. SRC_ATOP tints its shape black to match the
        // text.
        privacyTv.getCompoundDrawables()[0].setColorFilter(porterDuffColorFilter);
        privacyTv.setTextColor(Color.BLACK);
    }

    //"Uncheck box" used as update view only
    public void uncheckPrivacy(int buttonColor) {
        // The agree text is shown only when the color is exactly Color.RED; any other value, even
        // another shade of red, hides it.
        if (buttonColor == Color.RED) {
            agreeTv.setVisibility(View.VISIBLE);
        }else {
            agreeTv.setVisibility(View.INVISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            privacyTv.setCompoundDrawablesWithIntrinsicBounds(
                    context.getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp), null, null, null);

        } else {
            privacyTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    R.drawable.ic_check_box_outline_blank_black_24dp), null, null, null);
        }

        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                buttonColor, PorterDuff.Mode.SRC_ATOP);

        // The empty box and the text are tinted with the same color, so they read as one state.
        privacyTv.getCompoundDrawables()[0].setColorFilter(porterDuffColorFilter);
        privacyTv.setTextColor(buttonColor);
    }
}
