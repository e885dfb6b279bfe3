/*
 * Exercises startup. The welcome screen picks the guide on a first launch and the main screen
 * later. The guide's last page has a start button that opens main, and main's six tabs each show
 * one fragment. setUp calls TestServer.start before each test in place of a rule. welcomeMovesOn
 * is shared by both launch tests: it drives the welcome screen until it starts something and
 * returns that intent. The launch choice is driven by the "FIRST" flag in the "phone" preferences.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: welcome screen, guide on the first launch, main screen and its six tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * The start is reached by delayed work, so each poll advances the paused main looper's clock
     * by 100 ms to let due tasks run.
     */
    private Intent welcomeMovesOn() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        final ShadowActivity shadow = shadowOf(welcome);
        assertTrue(TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadow.peekNextStartedActivity() != null;
        }));
        assertTrue(welcome.isFinishing());
        // the location reply (an error here: no network) leaves a usable position for the lists
        assertTrue(Double.valueOf(ACache.get(welcome).getAsString("latitude")) != 0);
        // The loop only peeks, so this call takes the recorded intent.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenMain() {
        Intent next = welcomeMovesOn();
        // Nothing has marked a previous launch, so the guide is chosen.
        assertEquals(SliderBannerActivity_.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(SliderBannerActivity_.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.slider_banner_pager);
        // Index 2 is the third page.
        pager.setCurrentItem(2);
        TestServer.waitFor(() -> true);
        // ViewPager keeps neighbouring pages as children, so the helper searches them all for a
        // visible start button.
        View start = visibleStartButton(pager);
        assertNotNull(start);
        start.performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesToMain() {
        // commit writes synchronously, so the flag is in place before the welcome screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE)
                .edit().putBoolean("FIRST", false).commit();
        assertEquals(MainActivity_.class.getName(), welcomeMovesOn().getComponent().getClassName());
    }

    @Test
    public void mainShowsEachTab() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_data_recyclerView);
        // The home list must have loaded before tab switching starts.
        assertTrue(TestServer.waitFor(() -> goods.getAdapter().getItemCount() > 2));
        int[] tabs = {R.id.tab_learn, R.id.tab_play, R.id.tab_video, R.id.tab_message, R.id.tab_me, R.id.tab_main};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Gives each tab about one second of wall time to attach its fragment.
            long until = System.currentTimeMillis() + 1000;
            TestServer.waitFor(() -> System.currentTimeMillis() > until);
            List<Fragment> tabFragments = new ArrayList<>();
            List<Fragment> shown = new ArrayList<>();
            // Only fragments in main_container count as tab fragments, and exactly one of them may
            // be visible.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.main_container) {
                    tabFragments.add(f);
                    if (f.isVisible()) {
                        shown.add(f);
                    }
                }
            }
            assertEquals(1, shown.size());
            // Fragments are created on first visit and kept. Main's own fragment exists from the
            // start, so after the i-th of the first five clicks there are i+2. The last click
            // returns to tab_main, which already exists, so the count stays at 6.
            assertEquals(i < 5 ? i + 2 : 6, tabFragments.size());
        }
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first visible start_button among the pager's children, or null if none is shown.
     */
    private static View visibleStartButton(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.start_button);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                return b;
            }
        }
        return null;
    }
}
