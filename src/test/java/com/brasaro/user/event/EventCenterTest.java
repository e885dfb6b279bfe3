/*
 * Checks that a handler bound to a screen through EventCenter gets each posted event once, even
 * when registered twice. It also checks that the handler gets no more events after the screen is
 * destroyed. Posted events are delivered through the main looper, so the test idles it before each
 * count.
 */
package com.brasaro.user.event;

import android.os.Looper;

import com.brasaro.user.activity.ToolBarBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    /**
     * An empty ToolBarBaseActivity subclass that gives handlers a screen to bind to;
     * DataModelsTest binds to it as well.
     */
    public static class Host extends ToolBarBaseActivity {
    }

    @Test
    public void anEventReachesTheBoundHandlerOnceAndNotAfterItsScreenIsDestroyed() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        final List<Object> seen = new ArrayList<>();
        BmSimpleEventHandler handler = EventCenter.bindContainerAndHandler(host.get(), new BmSimpleEventHandler() {
            public void onEvent(LoginDataEvent event) {
                seen.add(event);
            }
        });
        handler.tryToRegisterIfNot();
        // The second call must not add a second subscription, which would make the count 2.
        handler.tryToRegisterIfNot();

        EventCenter.getInstance().post(new LoginDataEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());

        // Running the screen through pause, stop and destroy lets the binding drop the handler
        // along with the screen.
        host.pause().stop().destroy();
        EventCenter.getInstance().post(new LoginDataEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
    }
}
