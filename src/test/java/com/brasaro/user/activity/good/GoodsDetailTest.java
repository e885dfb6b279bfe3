/*
 * Tests GoodsDetailActivity_ and DetailAllActivity_ against the test server. detail() waits until
 * the bottom button has text and the loading view is hidden, so later taps act on loaded data. The
 * helpers read the server's /__state JSON, turn the next started intent into a class and sign in
 * through the cached token. CommentsTest reuses them. Chat sign-in goes through EMChatManager and
 * is undone after every test, so no test inherits a chat login.
 */
package com.brasaro.user.activity.good;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.buyflow.BuyFlowActivity_;
import com.brasaro.user.util.ACache;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.brasaro.user.TestServer.open;
import static com.brasaro.user.TestServer.text;
import static com.brasaro.user.activity.good.GoodsSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail and its full detail page: prices, links, favourite, share, chat, buy or comment. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @After
    public void signOutOfChat() {
        EMChatManager.getInstance().logout();
    }

    /**
     * Package-visible so CommentsTest can sign in the same way; the token belongs to user 1001.
     */
    static void signIn() {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
    }

    static String state() {
        // Returns the whole body through the "\\A" delimiter and rethrows I/O errors unchecked, so
        // it can be used inside wait lambdas.
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Consumes the next started intent; null means nothing was started since the last read.
     */
    static Class<?> started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    /**
     * Turning the component name into a Class lets assertEquals compare classes directly.
     */
    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GoodsDetailActivity_ detail(String goodId) {
        GoodsDetailActivity_ d = open(GoodsDetailActivity_.class, new Intent().putExtra("good_id", goodId));
        // A label alone can appear before the load finishes, so the hidden rel_gif view is
        // required too.
        assertTrue(waitFor(() -> ((TextView) d.findViewById(R.id.btn_gopay)).getText().length() > 0
                && d.findViewById(R.id.rel_gif).getVisibility() != android.view.View.VISIBLE));
        return d;
    }

    @Test
    public void detailShowsGoodsAndLeadsToBuyOrgShareAndChat() {
        signIn();
        GoodsDetailActivity_ d = detail("101");
        assertEquals("少儿创意美术课", text(d, R.id.name));
        assertEquals("￥120.00", text(d, R.id.goods_singleprice));
        assertEquals("立即购买", text(d, R.id.btn_gopay));
        // heart is true because user 1001 already holds good 101 as a favourite.
        assertTrue(d.heart); // a favourite of user A

        d.findViewById(R.id.btn_gopay).performClick();
        Intent buy = shadowOf(d).getNextStartedActivity();
        assertEquals(BuyFlowActivity_.class, classOf(buy));
        assertEquals("101", buy.getStringExtra("good_id"));
        // Good 101 starts the buy flow with submit_type 1.
        assertEquals(1, buy.getIntExtra("submit_type", -1));

        d.findViewById(R.id.org_rl).performClick();
        Intent org = shadowOf(d).getNextStartedActivity();
        assertEquals(OrgDetailActivity_.class, classOf(org));
        assertEquals("2001", org.getStringExtra("org_id"));

        ((Toolbar) d.findViewById(R.id.detail_toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        d.findViewById(R.id.btn_chat).performClick(); // not in the chat service yet
        assertEquals(LoginActivity_.class, started(d));
        // Login without a callback; the wait below polls until the current user is set.
        EMChatManager.getInstance().login("1001", "pw", null);
        assertTrue(waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null));
        d.findViewById(R.id.btn_chat).performClick();
        assertTrue(waitFor(() -> shadowOf(d).peekNextStartedActivity() != null));
        Intent chat = shadowOf(d).getNextStartedActivity();
        assertEquals(ChatActivity.class, classOf(chat));
        // The chat opens with the seller's id, the same 2001 as the organisation.
        assertEquals("2001", chat.getStringExtra("userId"));
    }

    @Test
    public void tapsBeforeTheDetailHasComeDoNothing() {
        signIn();
        // Only create is run, so the detail reply has not yet been handled when the taps come.
        GoodsDetailActivity_ d = TestServer.track(Robolectric.buildActivity(GoodsDetailActivity_.class,
                new Intent().putExtra("good_id", "101")).create()).get();
        for (int id : new int[] {R.id.btn_gopay, R.id.btn_shoucang, R.id.btn_chat, R.id.org_rl, R.id.text_godetail}) {
            d.findViewById(id).performClick();
        }
        assertEquals(null, started(d));
        TestServer.settle(); // its reply comes to this screen, not to the next test's
    }

    @Test
    public void sellerRowWithoutASellerTypeLeadsNowhere() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device, refuse an intent without a target
        GoodsDetailActivity_ d = detail("113");
        d.findViewById(R.id.org_rl).performClick();
        // Good 113's seller row starts nothing at all.
        assertEquals(null, started(d));
    }

    @Test
    public void favouriteOffAndOnNeedsSignIn() {
        GoodsDetailActivity_ guest = detail("101");
        assertFalse(guest.heart);
        guest.findViewById(R.id.btn_shoucang).performClick();
        // As a guest the favourite tap shows a toast and opens login, and heart stays false.
        assertEquals("请先登录爸妈搜", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class, started(guest));

        signIn();
        GoodsDetailActivity_ d = detail("101");
        // The heart flips on the tap itself; the server catches up later, which favOnServer polls
        // for.
        d.findViewById(R.id.btn_shoucang).performClick();
        assertFalse(d.heart);
        assertTrue(waitFor(() -> !favOnServer("101")));
        d.findViewById(R.id.btn_shoucang).performClick();
        assertTrue(d.heart);
        assertTrue(waitFor(() -> favOnServer("101")));
    }

    /**
     * True when any favourite of user 1001 has type "1" and the given good as target; JSON errors
     * become unchecked.
     */
    private static boolean favOnServer(String goodId) {
        org.json.JSONObject s;
        try {
            s = new org.json.JSONObject(state());
            org.json.JSONArray favs = s.getJSONArray("favs");
            for (int i = 0; i < favs.length(); i++) {
                org.json.JSONObject f = favs.getJSONObject(i);
                if (f.optInt("user") == 1001 && "1".equals(f.optString("type")) && goodId.equals(f.optString("target"))) {
                    return true;
                }
            }
            return false;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void fullDetailPageBuysCommentsAndChats() {
        // Starts as a guest, so the full page's buy button first leads to login.
        GoodsDetailActivity_ d = detail("101");
        d.findViewById(R.id.text_godetail).performClick();
        Intent all = shadowOf(d).getNextStartedActivity();
        assertEquals(DetailAllActivity_.class, classOf(all));
        DetailAllActivity_ page = open(DetailAllActivity_.class, all);
        assertEquals("立即购买", text(page, R.id.btn_gopay));
        page.findViewById(R.id.btn_gopay).performClick(); // not signed in
        assertEquals(LoginActivity_.class, started(page));
        signIn();
        page.findViewById(R.id.btn_gopay).performClick();
        assertEquals(BuyFlowActivity_.class, started(page));

        // chat from the full page: the detail screen beneath opens it
        EMChatManager.getInstance().login("1001", "pw", null);
        assertTrue(waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null));
        page.findViewById(R.id.btn_chat).performClick();
        assertTrue(waitFor(() -> shadowOf(d).peekNextStartedActivity() != null));
        assertEquals(ChatActivity.class, started(d));

        // a goods to comment on (submit_type 2), opened before signing in, then signed in on the way
        ACache.get(RuntimeEnvironment.getApplication()).remove("token");
        GoodsDetailActivity_ free = detail("111");
        assertEquals("我要评论", text(free, R.id.btn_gopay));
        free.findViewById(R.id.text_godetail).performClick();
        DetailAllActivity_ freePage = open(DetailAllActivity_.class, shadowOf(free).getNextStartedActivity());
        signIn();
        free.findViewById(R.id.btn_gopay).performClick(); // the detail beneath too, without the comment state
        assertEquals(CommentEditActivity_.class, started(free));
        freePage.findViewById(R.id.btn_gopay).performClick();
        Intent edit = shadowOf(freePage).getNextStartedActivity();
        assertEquals(CommentEditActivity_.class, classOf(edit));
        // The editor receives good 111 in its bundle.
        assertEquals("111", edit.getBundleExtra("bundle").getString("good_id"));
    }

    @Test
    public void commentGoodsAsksTheCommentStateAndRefusalsShow() {
        signIn();
        GoodsDetailActivity_ d = detail("111");
        assertTrue(waitFor(() -> text(d, R.id.btn_gopay).equals("我要评论")));
        d.findViewById(R.id.btn_gopay).performClick();
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals(CommentEditActivity_.class, classOf(edit));
        assertEquals("goods_comment", edit.getBundleExtra("bundle").getString("type"));

        // a second detail screen above does not change the first one
        GoodsDetailActivity_ other = detail("102");
        assertEquals("儿童水彩画周末班", text(other, R.id.name));
        assertEquals("趣味数学思维", text(d, R.id.name));

        // the server refuses an unknown goods
        open(GoodsDetailActivity_.class, new Intent().putExtra("good_id", "999"));
        // Good 999 is unknown, and the server's refusal shows as a toast.
        assertTrue(waitFor(() -> "获取错误".equals(ShadowToast.getTextOfLatestToast())));
    }
}
