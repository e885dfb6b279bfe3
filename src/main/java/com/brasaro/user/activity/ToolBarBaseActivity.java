/*
 * Base activity that routes content view, menu inflater, title and action bar calls to an
 * AppCompatDelegate created on first use, so a Toolbar can act as the action bar on a cube
 * XActivity. It also watches every touch and closes the screen on a swipe from the left edge. The
 * delegate is installed before super.onCreate and destroyed after super.onDestroy. Subclasses turn
 * the swipe off with setSwipeBackEnable(false).
 */
package com.brasaro.user.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MotionEvent;

import in.srain.cube.app.XActivity;

/**
 * Base of all screens: a cube XActivity (hosts CubeFragments and lifecycle components) with a
 * Toolbar action bar through AppCompatDelegate, and a swipe from the left edge that closes the
 * screen unless the screen turns it off.
 */
public abstract class ToolBarBaseActivity extends XActivity {

    private AppCompatDelegate delegate;
    private boolean swipeBackEnable = true;
    private float swipeStartX = -1;

    /**
     * Created on first use and kept for the activity's life; every delegated call goes through
     * here, so none of them sees a null delegate.
     */
    private AppCompatDelegate delegate() {
        if (delegate == null) delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    public void setSupportActionBar(Toolbar toolbar) { delegate().setSupportActionBar(toolbar); }

    public ActionBar getSupportActionBar() { return delegate().getSupportActionBar(); }

    public void setSwipeBackEnable(boolean enable) { swipeBackEnable = enable; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat needs its view factory installed before super.onCreate, so this order must
        // stay.
        delegate().installViewFactory();
        delegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) { delegate().setContentView(layoutResID); }

    @Override
    public MenuInflater getMenuInflater() { return delegate().getMenuInflater(); }

    @Override
    public void invalidateOptionsMenu() { delegate().invalidateOptionsMenu(); }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        delegate().setTitle(title);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A down within 20dp of the left edge records its x, and any other down resets it
                // to -1. An up then closes the screen when it lands more than a third of the
                // window width to the right. For example, on a 1080px-wide window, a swipe that
                // starts at x=30 closes the screen when the finger lifts past x=390. That closing
                // up event is consumed and not passed on.
                swipeStartX = ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() { super.onDestroy(); delegate().onDestroy(); }

    /**
     * Gives XActivity no close warning text.
     */
    @Override
    protected String getCloseWarning() { return null; }

    /**
     * Gives XActivity no container id; MainActivity places its fragments in R.id.main_container
     * itself.
     */
    @Override
    protected int getFragmentContainerId() { return 0; }
}
