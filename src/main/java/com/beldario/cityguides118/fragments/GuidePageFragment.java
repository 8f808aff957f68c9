/*
 * Renders one guide page from its fragment arguments: the "json" string is parsed as an array,
 * "position" picks one element, and that element's "data" array is inflated by GuideViewHelper
 * into a layout inside a scroll view. An image placeholder is shown or hidden by
 * isContentHaveImage; when hidden, the second placeholder is pushed down by the toolbar height
 * instead. Scroll changes can be forwarded as pixel offsets to a GuideFragmentScrollListener,
 * either when the "add_listener" argument is true at view creation or when addListener is called
 * later. The page title, image flag and toolbar height are read during onCreateView and must be
 * set before it.
 */
package com.beldario.cityguides118.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.GuideViewHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.listeners.GuideFragmentScrollListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GuidePageFragment extends Fragment {
    static final String TAG = "GuidePageFragment";

    private LinearLayout containerLL;
    /**
     * Read only in onCreateView to pick which placeholder layout applies.
     */
    private boolean isContentHaveImage;
    private int toolBarHeight = 0;
    private ScrollView scrollView;
    /**
     * Handed to GuideViewHelper together with the page content.
     */
    private String pageTitle = "";
    private GuideFragmentScrollListener guideFragmentScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.guide_detail_view, container, false);

        containerLL = (LinearLayout)root.findViewById(R.id.guide_detail_view_ll);
        scrollView = (ScrollView)root.findViewById(R.id.guide_detail_view_scroll);

        FrameLayout placeholder = (FrameLayout)root.findViewById(R.id.guide_detail_view_placeholder);
        FrameLayout placeholder1 = (FrameLayout)root.findViewById(R.id.guide_detail_view_placeholder2);

        if(isContentHaveImage) {
            placeholder.setVisibility(View.VISIBLE);
        }
        else {
            ((LinearLayout.LayoutParams)placeholder1.getLayoutParams()).setMargins(0,toolBarHeight,0,0);
            placeholder.setVisibility(View.GONE);
        }

        // A missing "add_listener" key reads as false, so no scroll listener is attached.
        if((getArguments()!=null) && getArguments().getBoolean("add_listener")){
            addListener();
        }

        // Must follow the findViewById calls above, because updateView writes into containerLL.
        updateView();

        return root;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setToolBarHeight(int toolBarHeight) {
        this.toolBarHeight = toolBarHeight;
    }

    public void addListener(){
        // scrollView is null until onCreateView runs, so calling this earlier does nothing.
        if ((onScrollChangedListener != null) && (scrollView != null)){
            scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }
    }

    public void removeListener(){
        if ((onScrollChangedListener != null) && (scrollView != null)){
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        }
    }


    public void clearScroll() {
        if (scrollView == null) return;
        // Resets the scroll to the top; versions below API 7 use fullScroll, newer ones set the
        // offset directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
        else {
            scrollView.setScrollY(0);
        }
    }


    /**
     * Sends the current vertical scroll offset in pixels on every scroll change, and does nothing
     * while no listener has been set.
     */
    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener(){
        @Override
        public void onScrollChanged() {
                if (guideFragmentScrollListener !=null) {
                    guideFragmentScrollListener.onScroll(scrollView.getScrollY());
                }
        }
    };

    public void setIsContentHaveImage(boolean isContentHaveImage) {
        this.isContentHaveImage = isContentHaveImage;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    public void setGuideFragmentScrollListener(GuideFragmentScrollListener guideFragmentScrollListener) {
        this.guideFragmentScrollListener = guideFragmentScrollListener;
    }

    public void updateView(){
        // Without arguments, nothing is rendered and containerLL keeps whatever it already shows.
        if (getArguments()!=null) {
            Bundle args = getArguments();
            // A missing "position" key reads as 0, so the first element is shown.
            int position = args.getInt("position");
            String json = args.getString("json");

            JSONParser parser = new JSONParser();
            JSONArray jsonArray = null;
            try{
                // A parse error, or a missing "json" string that triggers a NullPointerException,
                // returns early and leaves the current content unchanged.
                jsonArray = (JSONArray)parser.parse(json);
            }
            catch (ParseException pe) {
                return;
            }
            catch (NullPointerException npe) {
                return;
            }
            if (jsonArray != null) {
                View view = getInfoView(position, jsonArray);
                // Old content is removed first, so repeated updateView calls replace the page
                // rather than stacking it.
                containerLL.removeAllViews();
                containerLL.addView(view);
            }
        }
    }

    public View getInfoView(int position, JSONArray jsonArray){

        Helper helper = new Helper(getContext());
        int dp16 = (int)helper.dipToPixel(16);
        int dp240h = (int) helper.dipToPixel(240);

        LinearLayout container = new LinearLayout(getContext());
        // 16dp of bottom padding under the inflated page content.
        container.setPadding(0, 0, 0, dp16);
        container.setOrientation(LinearLayout.VERTICAL);

        GuideViewHelper guideViewHelper = new GuideViewHelper(getContext());
        if(jsonArray!=null) {
            // position must be within the array; an out-of-range value throws from the list
            // lookup.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            // A null element gives an empty, padded container.
            if (jsonObject == null) return container;

            // An element without "data" also yields an empty container.
            Object object_content = jsonObject.get("data");
            if (object_content != null) {
                JSONArray jsonArray_content = (JSONArray) object_content;
                guideViewHelper.inflateContainer(jsonArray_content, container, pageTitle);
            }
        }
        return container;
    }
}
