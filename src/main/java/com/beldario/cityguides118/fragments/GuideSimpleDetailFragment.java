/*
 * Builds a detail page from the host's flat JSON array, returned by OnGuideManager.getJsonArray,
 * starting at the stored position. The page runs through the following entries whose "level" is
 * deeper than the start entry. Each sub-entry's title becomes a 24sp heading, each "text" string
 * in its "data" items becomes an 18sp HTML text view with tappable links, and each "images" URL is
 * loaded by Picasso into a full-width, 240dp-high, centre-cropped image. The page is rebuilt from
 * scratch on every updateView call, so call setPosition before onCreateView, or call updateView
 * afterwards.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.interfaces.OnGuideManager;
import com.squareup.picasso.Picasso;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GuideSimpleDetailFragment extends Fragment {
    static final String TAG = "GuideDetailFragment";
    OnGuideManager onGuideManager;
    /**
     * Index into the host's array where the page starts; 0 unless setPosition is called.
     */
    private int position;
    private LinearLayout containerLL;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        try {
            onGuideManager = (OnGuideManager) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGuideManager");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.guide_detail_view, container, false);

        containerLL = (LinearLayout)root.findViewById(R.id.guide_detail_view_ll);

        updateView();

        return root;
    }

    public void setPosition(int pos){
        this.position = pos;
    }

    public void updateView(){
        // Needs containerLL, so it works only once onCreateView has run; the host array is fetched
        // again on each call.
        JSONArray jsonArray = onGuideManager.getJsonArray();
        View view = getInfoView(position, jsonArray);
        containerLL.removeAllViews();
        containerLL.addView(view);
    }

    private void updateData (long level){
    }

    public View getInfoView(int position, JSONArray jsonArray){

        Helper helper = new Helper(getContext());
        int dp16 = (int)helper.dipToPixel(16);
        int dp240h = (int) helper.dipToPixel(240);

        LinearLayout container = new LinearLayout(getContext());
        container.setPadding(0, 0, 0, dp16);
        container.setOrientation(LinearLayout.VERTICAL);

        if(jsonArray!=null) {
            // Level of the start entry; later entries are compared against it.
            long last_level = 0;

            // Show the entry at position and its deeper sub-entries, stopping at the next entry of the same or a higher level
            for (int i=position;i<jsonArray.size();i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // A null entry ends the page early with whatever has been built so far.
                if(jsonObject == null) return container;

                long level = 0;
                Object object_level = jsonObject.get("level");
                // A missing level counts as 0; json-simple parses whole numbers as Long, which
                // this cast relies on.
                if(object_level != null) {
                    level = (Long) object_level;
                }
                if (i==position){
                    last_level = level;
                }
                else
                {
                    // For example, with levels [1, 2, 3, 2, 1] and position 0, entries 1 to 3 are
                    // shown and index 4 stops the page; with position 1, only index 2 is shown
                    // before index 3 (level 2) stops it.
                    if (last_level >= level) return container;
                }
                Object object_title = jsonObject.get("title");
                // The start entry's own title is skipped; only sub-entries get headings.
                if((object_title != null) && (i!=position)) {
                    String s = object_title.toString();
                    TextView text = new TextView(getContext());
                    text.setText(s);
                    text.setTextSize(24);
                    text.setPadding(dp16, dp16, dp16, dp16);
                    text.setTextColor(Color.BLACK);
                    container.addView(text);
                }

                Object object_content = jsonObject.get("data");
                if (object_content != null) {
                    JSONArray jsonArray_content = (JSONArray) object_content;
                    for (int k = 0; k < jsonArray_content.size(); k++) {
                        JSONObject content_jsonObject = (JSONObject) jsonArray_content.get(k);
                        Object object_text = content_jsonObject.get("text");
                        if (object_text != null) {
                            JSONArray jsonArray_text = (JSONArray) object_text;
                            for (int l = 0; l < jsonArray_text.size(); l++) {
                                Object object_text_value = jsonArray_text.get(l);
                                if(object_text_value != null) {
                                    String s = object_text_value.toString();
                                    TextView text = new TextView(getContext());
                                    // Text is parsed as HTML, and LinkMovementMethod below makes
                                    // any links in it respond to taps.
                                    Spanned source = Html.fromHtml(s);
                                    text.setText(source);
                                    text.setTextSize(18);
                                    text.setMovementMethod(LinkMovementMethod.getInstance());
                                    // No bottom padding, so consecutive text blocks are spaced
                                    // only by their 16dp top padding.
                                    text.setPadding(dp16, dp16, dp16, 0);
                                    text.setTextColor(Color.BLACK);
                                    container.addView(text);
                                }
                            }
                        }
                        Object object_images = content_jsonObject.get("images");
                        if(object_images != null) {
                            JSONArray jsonArray_images = (JSONArray) object_images;
                            for (int n = 0; n < jsonArray_images.size(); n++) {

                                JSONObject image_jsonObject = (JSONObject) jsonArray_images.get(n);
                                Object object_url = image_jsonObject.get("url");
                                if(object_url != null) {
                                    ImageView imageView = new ImageView(getContext());
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Every image gets the full width and a fixed 240dp height
                                    // with a 16dp top margin, whatever its source size.
                                    LinearLayout.LayoutParams centerCropParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp240h);
                                    centerCropParam.setMargins(0, dp16, 0, 0);
                                    // The view is added before loading starts, so images keep
                                    // their JSON order while Picasso fills each one
                                    // asynchronously.
                                    container.addView(imageView, centerCropParam);


                                    String url = object_url.toString();
                                    Picasso.with(getContext()).load(url).into(imageView);
                                }
                            }
                        }
                    }
                }

                }
        }
        return container;
    }
}
