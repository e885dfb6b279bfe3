package com.brasaro.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.activity.SliderBannerActivity_;
import com.brasaro.user.activity.WelcomeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (`mvn -q test -Dtest=AppStart`): starts the server stand-in, launches the app as a first
 * and as a later launch would go (welcome, guide, main screen), prints the texts on each screen and saves a PNG of
 * each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.reset();
        // first launch: welcome, the three-page guide, its start button, the main screen
        Activity welcome = show("1-welcome", Robolectric.buildActivity(WelcomeActivity_.class).setup().get());
        Activity guide = show("2-guide", Robolectric.buildActivity(SliderBannerActivity_.class, next(welcome)).setup().get());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.slider_banner_pager);
        // Jumps to the last guide page, where the start button is looked for.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestServer.waitFor(() -> true);
        // The pager's children are its loaded pages, so each one is searched, and only a start
        // button that is shown gets clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.start_button);
            if (b != null && b.isShown()) {
                b.performClick();
            }
        }
        show("3-main", open(next(guide)));
        // a later launch: welcome goes straight to the main screen
        welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        show("4-main-later-launch", open(next(welcome)));
    }

    private static Intent next(Activity from) {
        assertTrue(TestServer.waitFor(() -> {
            // Each poll lets 100 ms of main-looper time pass, so posted and delayed messages can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the started intent in place; getNextStartedActivity then takes it.
            return shadowOf(from).peekNextStartedActivity() != null;
        }));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the main screen and waits for the home tab's goods. */
    private static Activity open(Intent main) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, main).setup().get();
        RecyclerView goods = (RecyclerView) a.findViewById(R.id.goods_data_recyclerView);
        // Fails the test unless the goods list ends up with more than two items and more than two
        // attached rows.
        assertTrue(TestServer.waitFor(() -> goods.getAdapter().getItemCount() > 2 && goods.getChildCount() > 2));
        return a;
    }

    private static Activity show(String name, Activity a) throws Exception {
        TestServer.waitFor(() -> true);
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")" + texts);
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // into memory first: Bitmap.compress straight to a file stream fails on Java 17 under Robolectric
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Path file = Paths.get("target", "screens", name + ".png");
        // createDirectories also succeeds when target/screens already exists, so later runs
        // overwrite the PNGs.
        Files.createDirectories(file.getParent());
        Files.write(file, png.toByteArray());
        System.out.println("   saved " + file);
        return a;
    }

    private static void texts(View v, StringBuilder out) {
        // isShown also checks the ancestors, so a hidden view and everything under it is skipped.
        if (!v.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses count too. A TextView is not a ViewGroup, so the
        // branch ends at its text, and an empty one adds nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n   ").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
