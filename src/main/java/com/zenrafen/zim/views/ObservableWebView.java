/*
 * A WebView that reports each scroll to its listeners, in the order they were added, with the old
 * and new vertical offsets. Touch events keep a flag telling whether a finger is down, and each
 * report reads that flag at the moment of the scroll.
 */
package com.zenrafen.zim.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that tells its listeners when it scrolls, and whether a finger was on it then.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangeListener {
        void onScrollChanged(int oldScrollY, int scrollY, boolean isHumanScroll);
    }

    private List<OnScrollChangeListener> onScrollChangeListeners = new ArrayList<>();
    /**
     * This is true between a finger going down and its UP or CANCEL.
     */
    private boolean isTouched;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A fling that goes on after the finger lifts is therefore reported as not human.
        isTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangeListener listener : onScrollChangeListeners) {
            // Only vertical offsets are passed on, the old one first; horizontal scrolling is
            // dropped.
            listener.onScrollChanged(oldt, t, isTouched);
        }
    }
}
