/*
 * Turns a guide section's JSON blocks into views and appends them in order to the given
 * LinearLayout, with each block's texts before its images. Nothing already in the container is
 * removed, so a second call with the same data adds the content again.
 */
package com.beldario.cityguides118.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Draws the "data" of a guide section into a container: each block's "text" entries as HTML with
 * links that can be tapped, then its "images" (their "url") full width, 240dp high.
 */
public class GuideViewHelper {
    private Context context;

    public GuideViewHelper(Context context) {
        this.context = context;
    }

    public void inflateContainer(JSONArray data, LinearLayout container, String pageTitle) {
        Helper helper = new Helper(context);
        // Sizes are converted from dp once per call, so padding and image height follow the screen
        // density.
        int dp16 = (int) helper.dipToPixel(16);
        int dp240 = (int) helper.dipToPixel(240);
        for (Object block : data) {
            JSONObject jsonObject = (JSONObject) block;
            Object texts = jsonObject.get("text");
            // Either key may be missing and is then skipped, but a key that is present must hold a
            // JSONArray or the cast throws.
            if (texts != null) {
                for (Object text : (JSONArray) texts) {
                    TextView textView = new TextView(context);
                    textView.setText(Html.fromHtml(text.toString()));
                    textView.setTextSize(18);
                    // Without LinkMovementMethod the links in the HTML would show but not respond
                    // to taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setPadding(dp16, dp16, dp16, 0);
                    textView.setTextColor(Color.BLACK);
                    container.addView(textView);
                }
            }
            Object images = jsonObject.get("images");
            if (images != null) {
                for (Object image : (JSONArray) images) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Every image gets the same accessibility description, the page title.
                    imageView.setContentDescription(pageTitle);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp240);
                    params.setMargins(0, dp16, 0, 0);
                    container.addView(imageView, params);
                    // Picasso fills each view asynchronously after it is already placed, so layout
                    // does not wait for the network; an image entry without a url makes toString
                    // throw on null.
                    Picasso.with(context).load(((JSONObject) image).get("url").toString()).into(imageView);
                }
            }
        }
    }
}
