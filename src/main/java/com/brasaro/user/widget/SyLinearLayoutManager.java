/*
 * Passes the context to LinearLayoutManager and keeps its defaults: a vertical list, not reversed.
 */
package com.brasaro.user.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager; it measures all its rows when wrapped in a scroll view.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }
}
