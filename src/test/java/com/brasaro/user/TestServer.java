/*
 * Runs one stub HTTP server per JVM for the Robolectric tests and keeps each test in step with the
 * app's background request and cache threads. start() resolves the server URL from the app's
 * string resource and binds the stub on that port once. reset() unhooks every event-bus
 * subscriber, waits through settle() for work still in flight, and only then reseeds the stub, so
 * stale replies find no handler. Screens from open() or track() go into OPENED, and closeAll(),
 * run by eachTest() after each test, destroys them. waitFor, settle and frames all poll the main
 * looper against a 10 s wall-clock limit.
 */
package com.brasaro.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasaro.stub.StubServer;
import com.brasaro.user.event.EventCenter;

import in.srain.cube.concurrent.SimpleExecutor;
import in.srain.cube.request.DefaultRequestProxy;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (stubs/server) once per test JVM on the port of the app's server setting, and lets a
 * test wait, idling the main looper, until the reply it waits for has been handled. Opens the screens a test uses
 * and closes them when it ends.
 */
public final class TestServer {

    /**
     * Null until the first start(). After that, every call returns it without touching the stub
     * again, for as long as this class loader lives.
     */
    private static String base;

    /**
     * Every controller handed out by open() or track() since the last closeAll(), which empties
     * it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private TestServer() {
    }

    /** The app's server address (R.string.server_base_url), with the stand-in listening on it. */
    public static synchronized String start() {
        if (base == null) {
            Context c = RuntimeEnvironment.getApplication();
            // Looks the string up by name at run time. If no such resource exists, getIdentifier
            // gives 0 and getString throws.
            String url = c.getString(c.getResources().getIdentifier("server_base_url", "string", c.getPackageName()));
            try {
                // Only the URL's port is used. A URL with no explicit port gives -1, which is
                // passed on unchanged.
                StubServer.start(URI.create(url).getPort());
            } catch (BindException e) {
                // already listening: started by another test class loader of this JVM
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set even after a BindException, so later calls assume that the listener already on
            // that port is the stub.
            base = url;
        }
        return base;
    }

    /**
     * Starts the stand-in if needed and puts its state back to the seed. Also unregisters the event handlers of the
     * screens earlier tests left open: the bus is static, so they would take this test's replies.
     */
    public static void reset() {
        try {
            // Reads the bus's private subscriber map by reflection. The field name must match
            // EventCenter's, or the lookup ends in IllegalStateException.
            Map<?, ?> subscribers = (Map<?, ?>) field(EventCenter.getInstance(), "typesBySubscriber");
            // Iterates over a copy of the keys, so unregistering cannot disturb the iteration over
            // the live key set.
            for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
                EventCenter.getInstance().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(); // requests earlier tests left in flight end here, and their replies find no handler
        // The reset request goes out only after settle(), so no earlier request can reach the stub
        // after its state is reseeded.
        try (InputStream in = new URL(start() + "/__reset").openStream()) {
            // The body is read to its end so the reset has completed before the test begins; its
            // content is ignored.
            while (in.read() >= 0) {
                // drain
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For a test class's rule: each test starts on the seed (reset()) and, when it ends, closes the screens it opened,
     * so their bus and SMS handlers leave as a closed screen's do.
     */
    public static TestRule eachTest() {
        // ExternalResource calls before() ahead of each test and after() once it ends, also when
        // it fails.
        return new ExternalResource() {
            @Override
            protected void before() {
                reset();
            }

            @Override
            protected void after() {
                closeAll();
            }
        };
    }

    /** Opens a screen as the app does: created, started, resumed and shown. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return track(Robolectric.buildActivity(screen, intent).setup()).get();
    }

    /** The screen {@code from} started next, after the main looper has run what was posted; it must be {@code screen}. */
    public static Intent started(Activity from, Class<?> screen) {
        // Idling first lets a startActivity posted by a click handler or a reply callback run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each call returns the next start. If no
        // screen was started, next is null and the following line fails with a
        // NullPointerException rather than an assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A screen the test builds itself, closed with the others. */
    public static <T extends Activity> ActivityController<T> track(ActivityController<T> screen) {
        OPENED.add(screen);
        return screen;
    }

    /** Closes the screens the test opened that are still open. */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            // Screens the test has already finished and destroyed are skipped.
            if (!c.get().isDestroyed()) {
                // Pause, stop and destroy run in the order Android uses to close a screen, so
                // handlers that a screen drops on its way out are dropped here too.
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    /** The text of the screen's TextView {@code id}. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast reads {@code text}. */
    public static boolean toasted(String text) {
        // Only the latest toast counts. An earlier toast with the same text, since replaced, does
        // not satisfy the wait.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until no request or cache read is in flight and the main looper, idled, has nothing left: every reply has
     * been handled, also one that a finished read handed on to the main looper to start the next request.
     */
    public static void settle() {
        try {
            // Reaches the request library's thread pool through two private fields; a renamed
            // field makes this throw.
            ThreadPoolExecutor requests = (ThreadPoolExecutor) field(field(DefaultRequestProxy.getInstance(),
                    "mSimpleExecutor"), "mThreadPool");
            ThreadPoolExecutor caches = (ThreadPoolExecutor) field(SimpleExecutor.getInstance(), "mThreadPool");
            // A worker that has just taken a task from the queue and not yet begun it counts as neither queued nor
            // active: all must be found quiet on a few polls in a row.
            int[] quietPolls = {0};
            // Each poll adds one while everything is quiet and drops to zero on any work. For
            // example, quiet, quiet, busy, quiet gives 1, 2, 0, 1. The wait ends after three quiet
            // polls in a row, about 20 ms apart given waitFor's sleep.
            waitFor(() -> (requests.getActiveCount() + requests.getQueue().size() + caches.getActiveCount()
                    + caches.getQueue().size() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                    ? ++quietPolls[0] : (quietPolls[0] = 0)) >= 3);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds only fields declared on the owner's runtime class itself, not inherited ones.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Like waitFor, but lets time pass frame by frame: a pulled header's scroller posts itself until its time is up,
     * which the paused clock of waitFor never lets pass.
     */
    public static boolean frames(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the shadow clock on by one 16 ms frame, so delayed posts such as a
            // scroller's next step come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 50 tasks per frame, so a task that keeps reposting itself cannot keep the
            // loop from the time check.
            for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Idles the main looper until the condition holds or 10 s pass; returns the condition's last value. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs only tasks that are due at the paused shadow time; delayed posts stay
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition that turns true during the last idle still
            // returns true.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, then reports the
                // wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
