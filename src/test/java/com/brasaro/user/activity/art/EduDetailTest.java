/*
 * Exercises the article detail screen: content, favourite toggling, comments and replies, related
 * articles, share, and being signed out. open builds the screen with an article_id extra and waits
 * until both lists have adapters. state and count read the server's tables at "/__state", so the
 * tests check server rows as well as the UI. signIn and send prepare each action. A token in
 * ACache decides whether favouriting and commenting go to the server or to the login screen.
 */
package com.brasaro.user.activity.art;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.util.ACache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article: its content, favourite, comments and replies, related articles, share. */
@RunWith(RobolectricTestRunner.class)
public class EduDetailTest {

    /**
     * The controller from the latest open call.
     */
    private ActivityController<EduDetailActivity_> screen;

    @Rule
    public final TestRule server = TestServer.eachTest();

    private EduDetailActivity_ open(String articleId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EduDetailActivity_.class).putExtra("article_id", articleId);
        // TestServer.track receives the controller and returns it.
        screen = TestServer.track(Robolectric.buildActivity(EduDetailActivity_.class, i).setup());
        EduDetailActivity_ a = screen.get();
        ListView comments = a.findViewById(R.id.comment_list);
        ListView related = a.findViewById(R.id.some_art);
        // Both lists get adapters only after their replies, and the tests read the lists right
        // after open.
        assertTrue(TestServer.waitFor(() -> comments.getAdapter() != null && related.getAdapter() != null));
        return a;
    }

    private static void signIn() {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", "tok-a-1001");
    }

    /**
     * TestServer.start() is concatenated into the state URL. The "\\A" delimiter makes Scanner
     * return the whole body as one token, and try-with-resources closes the stream.
     */
    static JSONArray state(String table) throws Exception {
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray(table);
        }
    }

    /**
     * Both sides go through String.valueOf, so a value of 504 matches a stored "504" too. A
     * missing key gives "null" and matches nothing but the value null.
     */
    private static int count(String table, String key, Object value) throws Exception {
        JSONArray a = state(table);
        int n = 0;
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(a.getJSONObject(i).opt(key)))) {
                n++;
            }
        }
        return n;
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_comment)).setText(text);
        a.findViewById(R.id.send_comment).performClick();
    }

    @Test
    public void readFavouriteShareAndOpenRelated() throws Exception {
        signIn();
        // Only created, so the favourite tap comes before the article info arrives.
        ActivityController<EduDetailActivity_> early = Robolectric.buildActivity(EduDetailActivity_.class,
                new Intent().putExtra("article_id", "501")).create();
        early.get().findViewById(R.id.btn_shoucang).performClick(); // before the article's info is in: nothing yet
        early.destroy();
        EduDetailActivity_ a = open("501");
        assertEquals("如何培养孩子的专注力", ((TextView) a.findViewById(R.id.article_detail_name)).getText().toString());
        // Article 501 starts with three comments.
        assertEquals(3, ((ListView) a.findViewById(R.id.comment_list)).getAdapter().getCount());
        ListView related = a.findViewById(R.id.some_art);
        assertTrue(related.getAdapter().getCount() > 0);

        // A's favourite: off, then on again
        a.findViewById(R.id.btn_shoucang).performClick();
        assertTrue(TestServer.toasted("取消收藏"));
        // Removing 501 leaves this user's other favourite, 504, untouched.
        assertEquals(1, count("art_favs", "article_id", 504));
        assertEquals(0, count("art_favs", "article_id", 501));
        a.findViewById(R.id.btn_shoucang).performClick();
        assertTrue(TestServer.toasted("收藏成功"));
        assertEquals(1, count("art_favs", "article_id", 501));

        a.findViewById(R.id.btn_share).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share dialog's message carries the article's share path.
        assertTrue(shadowOf(share).getMessage().toString().contains("/share/article/501"));

        related.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EduDetailActivity_.class.getName(), next.getComponent().getClassName());
        // The related article is any id from 502 to 512. Opening it also finishes this screen.
        assertTrue(next.getStringExtra("article_id").matches("50[2-9]|51[0-2]"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentThenReplyThenCommentAgain() throws Exception {
        signIn();
        EduDetailActivity_ a = open("501");
        ListView comments = a.findViewById(R.id.comment_list);
        send(a, "写得好");
        // The new comment shows as a fourth entry.
        assertTrue(TestServer.waitFor(() -> comments.getAdapter().getCount() == 4));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Tapping a comment enters reply mode; the hint names the author.
        comments.performItemClick(null, 0, 0);
        assertEquals("回复:小雨妈妈", ((EditText) a.findViewById(R.id.edit_comment)).getHint().toString());
        send(a, "谢谢分享");
        assertTrue(TestServer.waitFor(() -> comments.getAdapter().getCount() == 5));
        // a later comment is not a reply any more (C-36)
        send(a, "再说一句");
        assertTrue(TestServer.waitFor(() -> comments.getAdapter().getCount() == 6));
        JSONArray all = state("art_comments");
        // The reply is stored with pid 601, the tapped comment, and the next comment with pid 0.
        assertEquals(601, all.getJSONObject(all.length() - 2).getInt("pid"));
        assertEquals(0, all.getJSONObject(all.length() - 1).getInt("pid"));
    }

    @Test
    public void emptyCommentAndNotSignedIn() throws Exception {
        signIn();
        EduDetailActivity_ a = open("502");
        send(a, "");
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

        // An empty token counts as signed out.
        ACache.get(a).put("token", "");
        // A snapshot, so the later assertion can show the signed-out tap added no favourite.
        int favs = state("art_favs").length();
        a.findViewById(R.id.btn_shoucang).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        send(a, "未登录的评论");
        assertEquals("请先登录爸妈搜", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(favs, state("art_favs").length());
        // The comments table stays the same size, so the signed-out comment was never stored.
        assertEquals(4, state("art_comments").length());

        // signed in from there, the same screen sends with the new token
        signIn();
        ListView comments = a.findViewById(R.id.comment_list);
        send(a, "登录后的评论");
        // Article 502's list grows from one entry to two, so the new token was used.
        assertTrue(TestServer.waitFor(() -> comments.getAdapter().getCount() == 2));
    }
}
