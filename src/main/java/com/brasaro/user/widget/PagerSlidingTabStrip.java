/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps it in step
 * with the pager through a page listener. Page scrolls move the indicator and centre the current
 * tab, and page selection restyles the tabs. currentPosition and currentPositionOffset drive only
 * the drawing, while selectedPosition drives only the tab styles. Setters may be called before
 * setViewPager: updateTabStyles does nothing until a pager is set, and setViewPager applies the
 * stored values when it builds the tabs.
 */
package com.brasaro.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of a ViewPager: one tab a page with the page title, the number after it for a
 * {@link TitleLinProvider}, the image (the active one on the selected tab) for a
 * {@link ViewBadgeTextImageTableProvider}; a tap selects the page, the selected tab has the
 * selected text colour and an indicator line under it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface ViewBadgeTextImageTableProvider {
        int getCount(int position);

        int getImage(int position);

        int getImageActive(int position);
    }

    public interface TitleLinProvider {
        int getCount(int position);

        String getnumber(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int currentPosition;
    private int selectedPosition;
    /**
     * Holds how far the swipe has got toward the next page, from 0 up to 1, and is 0 when the
     * pager is settled.
     */
    private float currentPositionOffset;
    /**
     * When true, every tab gets equal weight and the tabs share the width; otherwise each tab
     * wraps its text.
     */
    private boolean shouldExpand;
    private int indicatorColor = 0xFFF94D00;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFFF94D00;
    private int tabBackgroundResId;
    private final int tabPadding;
    private final int dividerPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport makes the container at least as wide as the strip, which the equal
        // weights of shouldExpand need.
        setFillViewport(true);
        // Ensures onDraw runs, since onDraw paints the indicator and the dividers.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = dp(2);
        tabPadding = dp(16);
        dividerPadding = dp(12);
        // Kept in pixels because updateTabStyles applies it with COMPLEX_UNIT_PX; 14 sp is 28 px
        // at density 2 with the normal font scale.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    private int dp(int value) {
        // The int cast truncates: dp(2) is 3 at density 1.5 and 2 at density 1.33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // added beside the page listener the caller has set on the pager, which stays in force
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Keeps the current tab centred while the finger drags.
                scrollToChild(position);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                currentPosition = position;
                // Clearing the offset makes the indicator sit fully under the selected tab.
                currentPositionOffset = 0f;
                updateTabStyles();
            }
        });
        // The first tab styles follow the page the pager shows at this call.
        currentPosition = selectedPosition = pager.getCurrentItem();
        tabsContainer.removeAllViews();
        // The pager must have its adapter before this call. The tabs mirror its page count as it
        // is now, and calling setViewPager again rebuilds them.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            if (adapter instanceof TitleLinProvider) {
                // The number is appended directly, so title "Orders" and number "3" give
                // "Orders3"; a null page title becomes the text "null".
                title = title + ((TitleLinProvider) adapter).getnumber(i);
            }
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // New layout params are set on every restyle, so a change to shouldExpand takes
            // effect.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // A resource id of 0 means no background was set, and each tab keeps its current one.
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            if (adapter instanceof ViewBadgeTextImageTableProvider) {
                ViewBadgeTextImageTableProvider provider = (ViewBadgeTextImageTableProvider) adapter;
                int image = i == selectedPosition ? provider.getImageActive(i) : provider.getImage(i);
                // The image goes above the text, and an id of 0 means no image.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
            }
        }
        invalidate();
    }

    private void scrollToChild(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: left 500 and width 100 in a 400 px strip give x 350. Near the start
            // x is negative, and HorizontalScrollView.scrollTo clamps it to the scroll range.
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        View current = tabsContainer.getChildAt(currentPosition);
        // When there is no tab at currentPosition, for example before any tabs exist, nothing is
        // drawn.
        if (current == null) {
            return;
        }
        int height = getHeight();
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            // Both edges slide toward the next tab: current 0..100, next 100..250 and offset 0.5
            // give 50..175.
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        // The indicator lies along the bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Each divider is 1 px wide at a tab's right edge, inset dividerPadding from the top and
        // bottom; the last tab gets none.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Setters that change the tab views restyle them, while those that only affect the drawing
        // just invalidate.
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
