/*
 * Drives the login, registration, number-change and contact data models against the per-test
 * server, and checks the JSON replies their events carry and what ends up in ACache. A handler
 * bound before each test collects every BmSimpleJsonDataEvent into events in arrival order. next()
 * blocks until one more event arrives and returns it, so each request call must be followed by
 * exactly one next() to keep replies paired with their requests. The reply code is read from
 * meta.code, where "200" means accepted.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.TestServer;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.BmSimpleJsonDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.EventCenterTest;
import com.brasaro.user.util.ACache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Data models against the server stand-in: their requests, the replies their events carry, the cached token. */
@RunWith(RobolectricTestRunner.class)
public class DataModelsTest {

    /**
     * Filled by the handler's onEvent and read by next(). It is only ever appended to, so index
     * count is the first event that arrived after a call.
     */
    private final List<BmSimpleJsonDataEvent> events = new ArrayList<>();

    @Rule
    public final TestRule server = TestServer.eachTest();

    @Before
    public void bindAHandlerAsTheScreensDo() {
        // Binding to a built activity ties the handler to that screen's lifecycle, and
        // tryToRegisterIfNot subscribes it to the bus.
        EventCenter.bindContainerAndHandler(Robolectric.buildActivity(EventCenterTest.Host.class).setup().get(),
                new BmSimpleEventHandler() {
                    // the bus hands each model's own event type to a handler of their common type
                    public void onEvent(BmSimpleJsonDataEvent event) {
                        events.add(event);
                    }
                }).tryToRegisterIfNot();
    }

    private BmSimpleJsonDataEvent next() {
        // The size is taken before waiting so the returned event is the one that arrived after the
        // current request. For example, with 2 events collected it waits for a third and returns
        // events.get(2).
        final int count = events.size();
        assertTrue(TestServer.waitFor(() -> events.size() > count));
        return events.get(count);
    }

    private static String code(BmSimpleJsonDataEvent event) {
        // optJson and optString give an empty code for a reply without meta, rather than throwing,
        // and an empty code still fails an equals "200" check.
        return event.data.optJson("meta").optString("code");
    }

    private static ACache cache() {
        return ACache.get(BrasaroApplication.getInstance());
    }

    @Test
    public void loginWithTheRightPasswordCachesTheTokenAndAWrongOneIsRefused() {
        LoginDataModel.getLogin("13800000001", "wrong-pass");
        BmSimpleJsonDataEvent refused = next();
        assertNotEquals("200", code(refused));
        assertTrue(refused.data.optJson("meta").optString("message").length() > 0);
        // A refused login must leave no token behind.
        assertNull(cache().getAsString("token"));

        LoginDataModel.getLogin("13800000001", "abc12345");
        BmSimpleJsonDataEvent accepted = next();
        assertEquals("200", code(accepted));
        // The cached token must equal the one in the accepted reply's data, and the phone number
        // is cached alongside it.
        assertEquals(accepted.data.optJson("data").optString("token"), cache().getAsString("token"));
        assertEquals("13800000001", cache().getAsString("tel"));
    }

    @Test
    public void refusedPhoneLoginRegistrationAndNumberChangeKeepTheCachedSession() {
        // Seeds a signed-in session so the three refused calls can be checked for neither
        // overwriting nor clearing it.
        cache().put("token", "tok-a-1001");
        cache().put("tel", "13800000001");
        LoginTellDataModel.getLogin("123");
        assertNotEquals("200", code(next()));
        RegistDataModel.getRegist("13900000002", "abc12345"); // registered already
        assertNotEquals("200", code(next()));
        SecuritySetMessageDataModel.getChangetel("13900000002", "tok-a-1001"); // another user's number
        assertNotEquals("200", code(next()));
        assertEquals("tok-a-1001", cache().getAsString("token"));
        assertEquals("13800000001", cache().getAsString("tel"));
    }

    @Test
    public void theCachedTokenIsAnsweredForItsUserAndAnEmptyOneIsRefused() {
        LoginDataModel.getLogin("13800000001", "abc12345");
        // Consumes the login reply so it is not mistaken for the contact reply that follows.
        next();
        String token = cache().getAsString("token");
        HashMap<String, Object> contact = new HashMap<>();
        contact.put("token", token);
        contact.put("name", "王小明");
        contact.put("tel", "13711112222");
        contact.put("default", "0");

        ContactDataModel.getContactadd(contact);
        assertEquals("200", code(next()));
        ContactDataModel.getContact(token);
        BmSimpleJsonDataEvent list = next();
        // The list reply is searched as text for the added phone number rather than parsed row by
        // row.
        assertTrue(list.data.optJson("data").toString().contains("13711112222"));

        // An empty token must be refused even though the same user's real token succeeded just
        // before.
        ContactDataModel.getContact("");
        assertNotEquals("200", code(next()));
    }
}
