/*
 * Passes the context and orientation straight to the support library's DividerItemDecoration,
 * which keeps its default divider drawable.
 */
package com.brasaro.user.widget;

import android.content.Context;

/**
 * The support library's list divider; orientation is LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
