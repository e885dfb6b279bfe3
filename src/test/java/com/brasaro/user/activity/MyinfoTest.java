/*
 * Exercises the profile screen reached from the me tab: renaming, adding a baby with interest
 * tags, and logging out. signIn writes a token and phone straight into the application's ACache,
 * so screens open as a signed-in user without the login flow. follow taps a view, checks which
 * activity its intent names, and opens that activity with the recorded intent. Robolectric only
 * records started intents, so every hop between screens goes through follow or TestServer.open.
 * State passes between screens through the server: the info screen must show edits made on the
 * name and baby screens after those finish.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.TestServer;
import com.brasaro.user.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.brasaro.user.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the me tab (flat MyinfoActivity): nickname, baby, log out. */
@RunWith(RobolectricTestRunner.class)
public class MyinfoTest {

    @Rule
    public final TestRule server = TestServer.eachTest();

    /**
     * Uses the application context, the same cache every activity's ACache.get reads.
     */
    private static void signIn(String token, String tel) {
        Context app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("token", token);
        ACache.get(app).put("tel", tel);
    }

    /** Taps a view and opens the screen it starts. */
    private static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestServer.open(type, next);
    }

    @Test
    public void renameFromMeTabThenLogOut() {
        signIn("tok-a-1001", "13800000001");
        // This controller is only created, never started or resumed, so the nickname button is
        // tapped before any profile reply.
        ActivityController<MyinfoActivity_> early = Robolectric.buildActivity(MyinfoActivity_.class).create();
        early.get().findViewById(R.id.myinfo_btn_nickname).performClick(); // before the profile is in
        // Even without a profile, the button still starts the name screen.
        assertEquals(MyinfoNameActivity_.class.getName(), shadowOf(early.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroyed so this early screen plays no part in the rest of the test.
        early.destroy();
        Activity main = TestServer.open(MainActivity_.class, null);
        main.findViewById(R.id.tab_me).performClick();
        // The masked phone on the me tab shows the signed-in state has loaded.
        assertTrue(TestServer.waitFor(() -> "138****0001".equals(text(main, R.id.my_tel))));
        Activity info = follow(main, R.id.my_info, MyinfoActivity_.class);
        // This waits for the profile reply before reading fields.
        assertTrue(TestServer.waitFor(() -> "小雨妈妈".equals(text(info, R.id.myinfo_nickname))));
        assertEquals("女孩", text(info, R.id.myinfo_babysex));

        Activity name = follow(info, R.id.myinfo_btn_nickname, MyinfoNameActivity_.class);
        assertEquals("小雨妈妈", text(name, R.id.nicknameTV));
        ((TextView) name.findViewById(R.id.nicknameTV)).setText("");
        name.findViewById(R.id.nickname_finish).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((TextView) name.findViewById(R.id.nicknameTV)).setText("新昵称");
        name.findViewById(R.id.nickname_finish).performClick();
        // The name screen closes after the server accepts, and the info screen then shows the new
        // name without being reopened.
        assertTrue(TestServer.waitFor(name::isFinishing));
        assertTrue(TestServer.waitFor(() -> "新昵称".equals(text(info, R.id.myinfo_nickname))));

        info.findViewById(R.id.myinfo_btn_logout).performClick();
        // Logging out finishes the screen and clears the token synchronously, so no wait is
        // needed.
        assertTrue(info.isFinishing());
        assertNull(ACache.get(info).getAsString("token"));
        // The me tab switches to its signed-out views only after some asynchronous step, hence the
        // wait.
        assertTrue(TestServer.waitFor(() -> main.findViewById(R.id.no_login).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, main.findViewById(R.id.ok_login).getVisibility());
    }

    @Test
    public void addBabyWithTagsShowsOnProfile() {
        signIn("tok-b-1002", "13900000002");
        Activity info = TestServer.open(MyinfoActivity_.class, null);
        // The add-baby button is used only after fourth_ll turns visible, which follows the
        // profile reply.
        assertTrue(TestServer.waitFor(() -> info.findViewById(R.id.fourth_ll).getVisibility() == View.VISIBLE));
        Activity baby = follow(info, R.id.myinfo_btn_addbaby, MyinfoBabyActivity_.class);
        ViewGroup chips = (ViewGroup) baby.findViewById(R.id.myinfo_levelc);
        ViewGroup tags = (ViewGroup) baby.findViewById(R.id.myinfo_tags);
        // The interest chips arrive from the server; four are expected for the first level.
        assertTrue(TestServer.waitFor(() -> chips.getChildCount() == 4));
        ((Spinner) baby.findViewById(R.id.myinfo_babysex)).setSelection(1);
        Spinner years = (Spinner) baby.findViewById(R.id.myinfo_babyyear);
        // Chooses the third-to-last year in the list.
        years.setSelection(years.getCount() - 3);
        // Tapping all four chips adds four tags.
        for (int i = 0; i < 4; i++) {
            chips.getChildAt(i).performClick();
        }
        // Removing tag 1 leaves three.
        tags.getChildAt(1).performClick(); // a chosen tag is taken off by tapping it
        assertEquals(3, tags.getChildCount());
        ((Spinner) baby.findViewById(R.id.myinfo_levelb)).setSelection(1);
        // Changing the level reloads the chips; the new set is recognised by its first chip's
        // text.
        assertTrue(TestServer.waitFor(() -> "钢琴".equals(((TextView) chips.getChildAt(0)).getText().toString())));
        // Three more taps would make six, so the third is refused with the limit toast and the
        // count stays at five.
        for (int i = 0; i < 3; i++) {
            chips.getChildAt(i).performClick();
        }
        assertEquals("宝宝最多只能添加5个兴趣爱好", ShadowToast.getTextOfLatestToast());
        assertEquals(5, tags.getChildCount());

        baby.findViewById(R.id.myinfo_baby_add).performClick();
        assertTrue(TestServer.waitFor(baby::isFinishing));
        assertTrue(TestServer.waitFor(() -> info.findViewById(R.id.third_rl).getVisibility() == View.VISIBLE));
        assertEquals("女孩", text(info, R.id.myinfo_babysex));
        // The expected year is item 0's number plus the selected position. This only holds if the
        // items are consecutive years in ascending order. For example, with item 0 "2010 年" and
        // position 7, the profile shows "2017 年".
        assertEquals((years.getCount() - 3 + Integer.parseInt(years.getItemAtPosition(0).toString().replace(" 年", ""))) + " 年",
                text(info, R.id.myinfo_babyyear));
        // Tags keep the order they were added, with the removed one gone.
        assertEquals("绘画,手工,陶艺,钢琴,小提琴", text(info, R.id.myinfo_babytags));
    }
}
