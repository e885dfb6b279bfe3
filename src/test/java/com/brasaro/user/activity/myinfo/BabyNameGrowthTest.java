/*
 * Robolectric tests for the child profile, the child editor, the nickname editor and the growth
 * scores. Sign-in is just a token stored in ACache: it is removed before each test and put back by
 * `signIn`. Screens are awaited with `TestServer.waitFor` on server-filled views. After a submit,
 * each test checks either that the screen finishes or that a toast appears. Saved changes are
 * confirmed by reading the server's `/__state` JSON through `user`.
 */
package com.brasaro.user.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's profile (show, add, edit), the nickname editor and the growth scores. */
@RunWith(RobolectricTestRunner.class)
public class BabyNameGrowthTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void setUp() {
        // Each test starts with no token and is signed out unless it calls signIn.
        ACache.get(RuntimeEnvironment.getApplication()).remove("token");
    }

    /**
     * The token picks the user. For example, tok-a-1001 acts as user 1001 and tok-b-1002 as user
     * 1002, as the state checks below show.
     */
    private static void signIn(String token) {
        ACache.get(RuntimeEnvironment.getApplication()).put("token", token);
    }

    private static JSONObject user(int bamasoId) throws Exception {
        // TestServer.start() gives the server's base address. The try-with-resources block closes
        // the stream even when no user matches.
        try (InputStream in = new URL(TestServer.start() + "/__state").openStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token, which is then
            // parsed as a single JSON object.
            JSONObject state = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < state.getJSONArray("users").length(); i++) {
                JSONObject u = state.getJSONArray("users").getJSONObject(i);
                if (u.getInt("bamaso_id") == bamasoId) {
                    return u;
                }
            }
        }
        // Reached only when no entry has that bamaso_id, so the test fails with a message naming
        // the id.
        throw new AssertionError("no user " + bamasoId);
    }

    @Test
    public void babyShowsTheFirstBabyAndOpensItsEditor() {
        signIn("tok-a-1001");
        BabyActivity_ baby = Robolectric.buildActivity(BabyActivity_.class).setup().get();
        // The option button is shown once the profile reply has been applied. 编辑 means the user
        // already has a child.
        assertTrue(TestServer.waitFor(() -> baby.addbaby_optbtn.getVisibility() == View.VISIBLE));
        assertEquals("编辑", baby.addbaby_optbtn.getText().toString());
        assertEquals("女孩", text(baby, R.id.myinfo_babysex));
        assertEquals("2012 年", text(baby, R.id.myinfo_babyyear));
        assertEquals("绘画,游泳", text(baby, R.id.myinfo_babytags));
        baby.addbaby_optbtn.performClick();
        Intent edit = shadowOf(baby).getNextStartedActivity();
        assertEquals(MyinfoBabyActivity_.class.getName(), edit.getComponent().getClassName());
        // Flag 2 opens the editor in edit mode for child 1. The next test shows that flag 1 opens
        // it in add mode.
        assertEquals("2", edit.getStringExtra("flag"));
        assertEquals("1", edit.getStringExtra("id"));
    }

    @Test
    public void babyAddedByAUserWithoutOneShowsOnTheProfile() throws Exception {
        signIn("tok-b-1002");
        BabyActivity_ baby = Robolectric.buildActivity(BabyActivity_.class).setup().get();
        assertTrue(TestServer.waitFor(() -> baby.addbaby_optbtn.getVisibility() == View.VISIBLE));
        assertEquals("添加", baby.addbaby_optbtn.getText().toString());
        // User 1002 has no child, so the button offers to add one and text_nall is shown.
        assertEquals(View.VISIBLE, baby.text_nall.getVisibility());
        baby.addbaby_optbtn.performClick();
        Intent add = shadowOf(baby).getNextStartedActivity();
        assertEquals("1", add.getStringExtra("flag"));

        MyinfoBabyActivity_ editor = Robolectric.buildActivity(MyinfoBabyActivity_.class, add).setup().get();
        // The four tag choices are loaded from the server before anything is picked.
        assertTrue(TestServer.waitFor(() -> editor.myinfo_levelc.getChildCount() == 4));
        editor.myinfo_babysex.setSelection(0);
        // Picks the third year from the end of the list. The saved year is checked against this
        // same item below.
        editor.myinfo_babyyear.setSelection(editor.myinfo_babyyear.getCount() - 3);
        editor.myinfo_levelc.getChildAt(1).performClick();
        editor.myinfo_levelc.getChildAt(1).performClick();   // a tag already chosen is not added twice
        editor.myinfo_levelc.getChildAt(3).performClick();
        // Children 1 and 3 were each picked once, giving two chosen tags.
        assertEquals(2, editor.myinfo_tags.getChildCount());
        // The condition is true at once, so this only runs the queued tasks once, including the
        // spinners' selection callbacks, before the submit.
        TestServer.waitFor(() -> true);   // the spinners report their selections
        editor.findViewById(R.id.myinfo_add_baby_submit).performClick();
        assertTrue(TestServer.waitFor(editor::isFinishing));

        // the profile screen reloads on the refresh the editor posts
        assertTrue(TestServer.waitFor(() -> "编辑".equals(baby.addbaby_optbtn.getText().toString())));
        // Sex position 0 shows as 男孩 once saved.
        assertEquals("男孩", text(baby, R.id.myinfo_babysex));
        assertEquals("书法,陶艺", text(baby, R.id.myinfo_babytags));
        JSONObject b = user(1002).getJSONArray("baby").getJSONObject(0);
        // The stored year plus " 年" must equal the spinner's label, for example 2012 and "2012 年".
        assertEquals(String.valueOf(editor.myinfo_babyyear.getSelectedItem()), b.getString("child_birth_year") + " 年");
    }

    @Test
    public void babyEditorPrefillsRemovesAndLimitsTags() throws Exception {
        signIn("tok-a-1001");
        // Aligns the shadow clock with real time, so the year list ends at the current year and
        // includes 2012.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // the year list ends at this year
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyinfoBabyActivity_.class)
                .putExtra("flag", "2").putExtra("id", "1")
                .putExtra("babyinfo", "{\"id\":1,\"sex\":\"女孩\",\"child_sex\":\"2\",\"child_birth_year\":\"2012\",\"tag\":\"绘画,游泳\"}");
        MyinfoBabyActivity_ editor = Robolectric.buildActivity(MyinfoBabyActivity_.class, intent).setup().get();
        assertTrue(TestServer.waitFor(() -> editor.myinfo_levelc.getChildCount() == 4));
        // child_sex "2" from the prefill selects position 1.
        assertEquals(1, editor.myinfo_babysex.getSelectedItemPosition());
        assertEquals("2012 年", editor.myinfo_babyyear.getSelectedItem());
        // The prefill "绘画,游泳" gives two chosen tags.
        assertEquals(2, editor.myinfo_tags.getChildCount());

        // Tapping removes 绘画 and leaves 游泳. Adding choices 1 to 3 then brings the total to four.
        editor.myinfo_tags.getChildAt(0).performClick();      // a chosen tag is removed by a tap
        for (int i = 1; i < 4; i++) {
            editor.myinfo_levelc.getChildAt(i).performClick();
        }
        editor.myinfo_levelb.setSelection(1);
        // Selecting another group in levelb reloads levelc. Its first choice becomes 钢琴, which is
        // awaited before it is tapped.
        assertTrue(TestServer.waitFor(() -> "钢琴".equals(((TextView) editor.myinfo_levelc.getChildAt(0)).getText().toString())));
        editor.myinfo_levelc.getChildAt(0).performClick();
        assertEquals(5, editor.myinfo_tags.getChildCount());
        // A sixth tag is refused with a toast, and the count stays at five.
        editor.myinfo_levelc.getChildAt(1).performClick();
        assertEquals("宝宝最多只能添加5个兴趣爱好", ShadowToast.getTextOfLatestToast());
        assertEquals(5, editor.myinfo_tags.getChildCount());

        editor.findViewById(R.id.myinfo_add_baby_submit).performClick();
        assertTrue(TestServer.waitFor(editor::isFinishing));
        JSONObject b = user(1001).getJSONArray("baby").getJSONObject(0);
        assertEquals("2", b.getString("child_sex"));
        assertEquals("2012", b.getString("child_birth_year"));
        // Tags are saved in the order they were chosen, joined with commas, after the removed 绘画.
        assertEquals("游泳,书法,手工,陶艺,钢琴", b.getString("tag"));
    }

    @Test
    public void babyEditorShowsTheServersRefusal() {
        // signed out: the server refuses and the editor stays open with its message
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyinfoBabyActivity_.class).putExtra("flag", "1");
        MyinfoBabyActivity_ editor = Robolectric.buildActivity(MyinfoBabyActivity_.class, intent).setup().get();
        assertTrue(TestServer.waitFor(() -> editor.myinfo_levelc.getChildCount() == 4));
        editor.findViewById(R.id.myinfo_add_baby_submit).performClick();
        // toasted waits for the server's refusal message to appear as a toast.
        assertTrue(TestServer.toasted("请先登录"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void nicknameIsPrefilledChangedAndRequired() throws Exception {
        signIn("tok-a-1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyinfoNameActivity_.class).putExtra("nickname", "小A");
        MyinfoNameActivity_ name = Robolectric.buildActivity(MyinfoNameActivity_.class, intent).setup().get();
        assertEquals("小A", name.nicknameTV.getText().toString());

        // An empty nickname is refused with a toast, and the screen stays open.
        name.nicknameTV.setText("");
        name.findViewById(R.id.myinfo_submit_name).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        name.nicknameTV.setText("乐乐妈妈");
        signIn("tok-gone"); // the session has ended: the server refuses
        name.findViewById(R.id.myinfo_submit_name).performClick();
        assertTrue(TestServer.toasted("请先登录"));
        assertFalse(name.isFinishing());
        // With a valid token, the same text submitted again is saved and the screen finishes.
        signIn("tok-a-1001");
        name.findViewById(R.id.myinfo_submit_name).performClick();
        assertTrue(TestServer.waitFor(name::isFinishing));
        assertEquals("乐乐妈妈", user(1001).getString("nickname"));
    }

    @Test
    public void growUpShowsTheSixScores() {
        signIn("tok-a-1001");
        GrowUpActivity_ growth = Robolectric.buildActivity(GrowUpActivity_.class).setup().get();
        // All six scores come from one reply and show with the 分 suffix, so waiting on the first
        // is enough.
        assertTrue(TestServer.waitFor(() -> "86分".equals(growth.growth_know.getText().toString())));
        assertEquals("82分", growth.growth_skill.getText().toString());
        assertEquals("75分", growth.growth_world.getText().toString());
        assertEquals("68分", growth.growth_aesthetic.getText().toString());
        assertEquals("90分", growth.growth_eye.getText().toString());
        assertEquals("71分", growth.growth_speciality.getText().toString());
    }

    @Test
    public void growUpSignedOutShowsNoScores() {
        GrowUpActivity_ growth = Robolectric.buildActivity(GrowUpActivity_.class).setup().get();
        // There is no success state to wait for, so the test waits 1.5 s of real time, ignores
        // waitFor's result, and then checks that the first score is still empty.
        long until = System.currentTimeMillis() + 1500;
        TestServer.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("", growth.growth_know.getText().toString());
    }
}
