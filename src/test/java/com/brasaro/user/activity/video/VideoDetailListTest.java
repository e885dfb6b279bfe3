/*
 * Tests the video course screen against the test server: its introduction and lesson tabs, the
 * full-description page, taps that arrive before the lesson data, a free course being taken, a
 * paid one being bought and a signed-out user signing in from it. open caches a token, starts the
 * screen and waits for the lesson list, and also for bamaso_id when signed in. playing reads,
 * through reflection, the vuid the player was last handed. owns asks the server's /__state
 * endpoint whether user 1001 has an order for a lesson. pay plays out the payment screen the
 * course starts for a result and passes its result back.
 */
package com.brasaro.user.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.good.DetailAllActivity_;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.EventCenterTest;
import com.brasaro.user.event.VideoPayDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.videoplayerutil.LetvSimplePlayBoard;
import com.letv.universal.iplay.ISplayer;
import com.pingplusplus.libone.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video course: introduction and lessons, the full description, a free course taken, a paid one bought, the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailListTest {

    /** Screens of this test, destroyed after it so that their handlers take no later test's replies. */
    @Rule
    public final TestRule server = TestServer.eachTest();

    private <T extends Activity> T start(Class<T> type, Intent i) {
        return TestServer.open(type, i);
    }

    private VideoDetailListActivity_ open(String lessonId, boolean signedIn) {
        // The cached token decides whether the screen asks the server as the user of tok-a-1001 or
        // as nobody.
        ACache.get(RuntimeEnvironment.getApplication()).put("token", signedIn ? "tok-a-1001" : "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailListActivity_.class)
                .putExtra("lesson_id", lessonId).putExtra("data", new Bundle());
        VideoDetailListActivity_ a = start(VideoDetailListActivity_.class, i);
        ListView lessons = a.findViewById(R.id.listview);
        // Signed out, bamaso_id is never expected, so waiting only for the adapter avoids timing
        // out.
        assertTrue(TestServer.waitFor(() -> lessons.getAdapter() != null && (!signedIn || ReflectionHelpers.getField(a, "bamaso_id") != null)));
        return a;
    }

    /** The video the player was last given, or null while there is no player. */
    static String playing(Activity a) {
        // playBoard and the player's parameter bundle are private, so both are read by reflection;
        // the vuid in that bundle names the video last given to the player.
        ISplayer player = ((LetvSimplePlayBoard) ReflectionHelpers.getField(a, "playBoard")).getPlayer();
        return player == null ? null : ((Bundle) ReflectionHelpers.getField(player, "parameter")).getString("vuid");
    }

    private static boolean owns(int lessonId) throws Exception {
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token, which is
            // then parsed as the server's state object.
            JSONArray a = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("video_orders");
            for (int i = 0; i < a.length(); i++) {
                // 1001 is the user number in the token open uses when signed in, so this finds
                // that user's order for the lesson.
                if (a.getJSONObject(i).getInt("user") == 1001 && a.getJSONObject(i).getInt("lesson_id") == lessonId) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void introductionLessonsAndFullDescription() {
        VideoDetailListActivity_ a = open("703", false);
        assertEquals("立即购买", text(a, R.id.btn_pay));
        // The count must be a whole number from 1 up, with no leading zero, such as 共12节课.
        assertTrue(text(a, R.id.video_content_num).matches("共[1-9]\\d*节课"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_detail).getVisibility());
        a.findViewById(R.id.btn_list).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_list).getVisibility());

        a.findViewById(R.id.btn_video_detail).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailAllActivity_.class.getName(), all.getComponent().getClassName());
        DetailAllActivity_ d = start(DetailAllActivity_.class, all);
        WebView page = (WebView) ((LinearLayout) d.findViewById(R.id.details_ll)).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The page must be built from the "stingpath" extra the course passed, and that extra must
        // not be empty.
        assertTrue(html.contains(all.getStringExtra("stingpath")) && all.getStringExtra("stingpath").length() > 0);
        // A missing field would be written into the page as the word null, so its absence means
        // every field was present.
        assertFalse(html.contains("null"));
        assertFalse(d.findViewById(R.id.btn_gopay).isShown());
    }

    @Test
    public void tapsBeforeTheLessonHasComeDoNothing() {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
        // The screen is stopped after postCreate, before resume, so the lesson reply has not been
        // handled when the taps below happen.
        VideoDetailListActivity_ a = TestServer.track(Robolectric.buildActivity(VideoDetailListActivity_.class,
                new Intent().putExtra("lesson_id", "703").putExtra("data", new Bundle())).create().start().postCreate(null)).get();
        a.onCreateOptionsMenu(a.toolbar.getMenu()); // the menu as it is shown
        // performIdentifierAction returning true shows the share item is handled, yet nothing is
        // started, as checked below.
        assertTrue(a.toolbar.getMenu().performIdentifierAction(R.id.action_share, 0));
        a.findViewById(R.id.btn_video_detail).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void freeCourseTakenThenPlayed() throws Exception {
        VideoDetailListActivity_ a = open("704", true);
        assertEquals("立即观看", text(a, R.id.btn_pay));
        assertNull(playing(a));
        a.findViewById(R.id.btn_pay).performClick();
        assertTrue(TestServer.waitFor(() -> playing(a) != null));
        assertEquals("vu70401", playing(a));
        assertTrue(owns(704));
        ListView lessons = a.findViewById(R.id.listview);
        // Position 1 is the second lesson, so the player must switch to its video, vu70402.
        lessons.performItemClick(null, 1, 1);
        assertEquals("vu70402", playing(a));
    }

    private static JSONObject pay(Activity a, boolean paid) throws Exception {
        ShadowActivity s = shadowOf(a);
        // The pay screen is started for a result only after the server returns the order, so the
        // test waits for it; peek leaves it in the queue for the get that follows.
        assertTrue(TestServer.waitFor(() -> s.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult pay = s.getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        JSONObject bill = new JSONObject(pay.intent.getStringExtra("bill"));
        // The paid flag is set before the pay screen is built, because the screen reads it when it
        // is created.
        PayActivity.setNextPaid(paid);
        PayActivity p = Robolectric.buildActivity(PayActivity.class, pay.intent).create().get();
        if (paid) {
            // Ping++ tells the server of the paid charge
            new URL(TestServer.start() + "/api/video/paid?order_no=" + bill.getString("order_no")).openStream().close();
        }
        // Feeding the pay screen's result code and intent back to the course screen is what makes
        // it react to a paid or unpaid charge.
        s.receiveResult(pay.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return bill;
    }

    @Test
    public void paidCourseUnpaidThenBought() throws Exception {
        VideoDetailListActivity_ a = open("703", true);
        assertEquals("立即购买", text(a, R.id.btn_pay));
        a.findViewById(R.id.btn_pay).performClick();
        // The unpaid attempt still creates a bill; for lesson 703 its amount is 1500 with no
        // tolerance allowed.
        assertEquals(1500.0, pay(a, false).getDouble("amount"), 0);
        assertFalse(owns(703));
        assertNull(playing(a));
        assertEquals("立即购买", text(a, R.id.btn_pay));

        a.findViewById(R.id.btn_pay).performClick();
        pay(a, true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The button changes only after the server confirms the order, so the test waits for the
        // new text.
        assertTrue(TestServer.waitFor(() -> "立即观看".equals(text(a, R.id.btn_pay))));
        assertEquals("vu70301", playing(a));
    }

    @Test
    public void aPriceInCentsIsOrderedAndBilledExactly() throws Exception {
        // A one-element array lets the anonymous handler record the amount for the assertion
        // below.
        int[] ordered = {0};
        // The handler is bound to a separate host screen and registered before the course opens,
        // so it already hears the order event when the pay button is tapped.
        EventCenter.bindContainerAndHandler(start(EventCenterTest.Host.class, new Intent()), new BmSimpleEventHandler() {
            public void onEvent(VideoPayDataEvent event) {
                ordered[0] = event.data.optJson("data").optInt("amount"); // the server's echo of the order
            }
        }).tryToRegisterIfNot();
        VideoDetailListActivity_ a = open("709", true);
        a.findViewById(R.id.btn_pay).performClick();
        JSONObject bill = pay(a, false);
        // Both the server's echo of the order and the bill must carry 1999 exactly, an amount in
        // cents with no rounding.
        assertEquals(1999, ordered[0]);
        assertEquals(1999, bill.get("amount"));
        assertEquals("商品 What's This 动物单词", bill.getJSONArray("display").getJSONObject(0).getString("name"));
    }

    @Test
    public void notSignedInSignsInFromTheCourse() {
        VideoDetailListActivity_ a = open("702", false);
        ListView lessons = a.findViewById(R.id.listview);
        // Signed out, tapping the first lesson must prompt and start login instead of playing.
        lessons.performItemClick(null, 0, 0);
        assertEquals("请先登录学习宝！", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());

        LoginActivity_ l = start(LoginActivity_.class, login);
        ((EditText) l.findViewById(R.id.me_login_username)).setText("13800000001");
        ((EditText) l.findViewById(R.id.me_login_password)).setText("abc12345");
        l.findViewById(R.id.me_login_submit).performClick();
        // A owns 702: once signed in, the course plays
        assertTrue(TestServer.waitFor(() -> "vu70201".equals(playing(a))));
        assertEquals("立即观看", text(a, R.id.btn_pay));
    }
}
