/*
 * Main screen that swaps six tab fragments in one container. A tab click finds the tapped view's
 * index in the tabs list and passes it to showTab. showTab hides the current fragment, adds the
 * chosen one on its first visit through newTab or shows it again otherwise, commits, then
 * recolours the tab labels. The fragments array and the current index are the shared state, and
 * afterViews opens tab 0 once the views are bound.
 */
package com.brasaro.user.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.fragment.LearnFragment_;
import com.brasaro.user.fragment.MainFragment_;
import com.brasaro.user.fragment.MeFragment_;
import com.brasaro.user.fragment.MessageFragment_;
import com.brasaro.user.fragment.PlayFragment_;
import com.brasaro.user.fragment.VideoFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewsById;

import java.util.List;

/**
 * The main screen: six tabs (home, learn, play, video, messages, me) in a bottom bar. Each tab's
 * fragment is created on its first visit and afterwards only hidden and shown.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends ToolBarBaseActivity {

    @ViewsById({R.id.tab_main, R.id.tab_learn, R.id.tab_play, R.id.tab_video, R.id.tab_message, R.id.tab_me})
    List<TextView> tabs;

    /**
     * One slot per tab in the same order as tabs; a slot stays null until that tab is first shown.
     */
    private Fragment[] fragments = new Fragment[6];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @AfterViews
    public void afterViews() {
        setSwipeBackEnable(false);
        showTab(0);
    }

    @Click({R.id.tab_main, R.id.tab_learn, R.id.tab_play, R.id.tab_video, R.id.tab_message, R.id.tab_me})
    public void tabClick(View v) {
        // The tabs list follows the @ViewsById order, so index 0 is tab_main and 5 is tab_me,
        // which matches the cases in newTab.
        showTab(tabs.indexOf(v));
    }

    public void showTab(int index) {
        // Tapping the tab already shown does nothing, so no empty transaction is committed.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
        }
        // A hidden fragment stays in the array and keeps its state, so each tab's fragment is
        // created and added only once and is shown again afterwards.
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            ft.add(R.id.main_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commit();
        current = index;
        // Only the chosen tab gets maincolor and every other tab gets hui; for example, showTab(2)
        // colours only the play label.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(getResources().getColor(i == index ? R.color.maincolor : R.color.hui));
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new MainFragment_();
            case 1:
                return new LearnFragment_();
            case 2:
                return new PlayFragment_();
            case 3:
                return new VideoFragment_();
            case 4:
                return new MessageFragment_();
            default:
                // Index 5, the me tab, and any index not listed above give the me screen.
                return new MeFragment_();
        }
    }
}
