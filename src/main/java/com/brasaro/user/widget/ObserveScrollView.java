/*
 * Forwards every scroll change to one optional listener, after the ScrollView has handled the
 * change itself.
 */
package com.brasaro.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class ObserveScrollView extends ScrollView {

    public interface ScrollListener {
        void scrollOritention(int l, int t, int oldl, int oldt);
    }

    /**
     * Holds at most one listener: setting another replaces it, and null stops the reports.
     */
    private ScrollListener scrollListener;

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the ScrollView has already updated when the listener is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // l and t are the new horizontal and vertical offsets, oldl and oldt the previous
            // ones; a scroll down from 0 to 120 reports (0, 120, 0, 0).
            scrollListener.scrollOritention(l, t, oldl, oldt);
        }
    }
}
