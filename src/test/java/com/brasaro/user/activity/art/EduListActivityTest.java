/*
 * Drives the article list screen under Robolectric against the test server. The first test waits
 * for the pager adapter, which is set only after the categories load, and checks the tab titles.
 * It then finds the first tab's list fragment by its title, lays the list out by hand and taps a
 * row to read the intent that opens the article. The second test recreates the screen and counts
 * EduArtFragment instances, so that restoring the screen does not add the fragment twice.
 */
package com.brasaro.user.activity.art;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.fragment.EduArtFragment;
import com.brasaro.user.fragment.RecyclerViewListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "爸妈必读" screen: one tab per article category, each a paged list that opens an article. */
@RunWith(RobolectricTestRunner.class)
public class EduListActivityTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Test
    public void categoryTabsListTheirArticlesAndOpenOne() {
        EduListActivity activity = Robolectric.buildActivity(EduListActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter is still null right after setup, because it arrives with the category reply;
        // reading it before this wait would fail with a NullPointerException.
        assertTrue(TestServer.waitFor(() -> pager.getAdapter() != null));
        // one tab per category of the seed, none blank
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("育儿心得", pager.getAdapter().getPageTitle(0));
        assertEquals("兴趣培养", pager.getAdapter().getPageTitle(2));

        // Each page in the child fragment manager of artFragment is tagged with the title its tab
        // shows, so the same title finds it.
        Fragment page = activity.artFragment.getChildFragmentManager().findFragmentByTag("育儿心得"); // the tab's own page
        assertTrue(page instanceof RecyclerViewListFragment);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4));
        // Robolectric does no layout pass here; measure and layout give the list a 480×4000 area,
        // so getChildAt(0) returns a bound row instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EduDetailActivity_.class.getName(), next.getComponent().getClassName());
        // newest article of category 1 first
        assertEquals("510", next.getStringExtra("article_id"));
    }

    @Test
    public void recreatedScreenKeepsOneArticleList() {
        ActivityController<EduListActivity> screen = TestServer.track(Robolectric.buildActivity(EduListActivity.class).setup());
        // recreate destroys and rebuilds the activity from its saved state; a restored fragment
        // plus a freshly added one would count as 2 here.
        screen.recreate();
        int lists = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof EduArtFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
