/*
 * Drives the "my videos" screen for a signed-in user against the test server rule. It waits for
 * the course list to load and lays it out, then checks the first row's name and that the rows
 * stack. Tapping that row must start the course screen with the lesson id and a data bundle. The
 * test then builds that course screen from the captured intent and waits until its player exists.
 * Both screens are torn down in reverse order of opening.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.video.VideoDetailListActivity_;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My videos: the signed-in user's courses, each opening its course, which plays. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoListTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Test
    public void myCoursesOpenAndPlay() {
        // The cached token is written before the screen is built, because the screen reads it when
        // it first requests the user's courses.
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
        ActivityController<MyVideoListActivity_> mine = Robolectric.buildActivity(MyVideoListActivity_.class).setup();
        MyVideoListActivity_ a = mine.get();
        RecyclerView list = a.findViewById(R.id.myinfo_video_recyclerView);
        // The list fills in only after the server replies, so the test waits rather than asserting
        // at once; two rows is the least the rest of the test relies on.
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        // A RecyclerView in a test has no window size, so it is measured and laid out by hand;
        // 4000 pixels is tall enough that every row gets a view holder and
        // findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("简笔画入门", ((TextView) first.findViewById(R.id.video_name)).getText().toString());
        // every owned course shows, one row under the other
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        // With a linear layout, the second row starting exactly where the first ends shows the
        // rows are stacked with no overlap or gap.
        assertEquals(first.getBottom(), list.getChildAt(1).getTop());

        first.performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so it can be
        // read only once.
        Intent course = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailListActivity_.class.getName(), course.getComponent().getClassName());
        assertEquals("701", course.getStringExtra("lesson_id"));
        assertNotNull(course.getBundleExtra("data"));
        // The course screen is built from the very intent the row started, so it sees the same
        // lesson_id and bundle extras.
        ActivityController<VideoDetailListActivity_> opened = Robolectric.buildActivity(VideoDetailListActivity_.class, course).setup();
        VideoDetailListActivity_ v = opened.get();
        // playBoard and its player are created only after the lesson data arrives, so both reads
        // sit inside the wait; reflection is needed because neither is public.
        assertTrue(TestServer.waitFor(() -> ReflectionHelpers.getField(v, "playBoard") != null
                && ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(v, "playBoard"), "getPlayer") != null));
        assertEquals("立即观看", ((TextView) v.findViewById(R.id.btn_pay)).getText().toString());
        // their handlers take no later test's replies
        opened.pause().stop().destroy();
        mine.pause().stop().destroy();
    }
}
