/*
 * Builds two clickable titles side by side, centred, in code rather than from a layout. Callers
 * set their texts and use the returned views for click listeners and enabled state. The colour
 * list turns whichever title is disabled into the highlighted one.
 */
package com.brasaro.user.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar with a left and a right title; a disabled title marks the tab shown.
 */
public class TitleBarView extends LinearLayout {

    private TextView titleLeft;
    private TextView titleRight;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The left title is added first, so it sits to the left of the right one.
        titleLeft = addTitle(context);
        titleRight = addTitle(context);
    }

    private TextView addTitle(Context context) {
        TextView title = new TextView(context);
        // This is 12 dp in pixels: at density 2 it is 24 px, giving 24 px on the sides and 12 px
        // at top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        title.setPadding(padding, padding / 2, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The first matching state set wins: a disabled title takes 0xFFF94D00, and the empty set
        // catches every other state with 0xFF666666. With the rows swapped, every title would be
        // 0xFF666666.
        title.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{0xFFF94D00, 0xFF666666}));
        title.setClickable(true);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return title;
    }

    public void setTitleLeft(int resId) {
        titleLeft.setText(resId);
    }

    public void setTitleRight(int resId) {
        titleRight.setText(resId);
    }

    public View getTitleLeft() {
        return titleLeft;
    }

    public View getTitleRight() {
        return titleRight;
    }
}
