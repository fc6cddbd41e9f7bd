/*
 * Checks, through AdditionManager's static API, what the app's start leaves behind: the current
 * activity, the method names the additions answer to, an init event with code 0, event delivery to
 * registered handlers only, prepared-data storage and dispatch by name. GameTest gives each test a
 * freshly started app whose GameHost is the registered handler and records every event.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The app's start, and AdditionManager's calls as the game makes them. */
public class AppStartTest extends GameTest {

    @Test
    public void startLoadsEveryAdditionAndInitsUc() throws Exception {
        assertSame(game.activity, ToolUtil.currentActivity);
        // onCreate passes because every addition inherits it from QCAddition; each of the other
        // names has to come from at least one registered addition.
        for (String method : new String[] {"auth", "purchase", "share", "goToShareApp", "localNotify", "onCreate"}) {
            assertEquals(method, 1, AdditionManager.IsMethodSupport(method));
        }
        // Scanning from index 0 means an init event raised while the app was starting still
        // counts.
        assertEquals(0, game.await("init", 0).code);
        assertTrue(AdditionManager.initAdditions(new HashMap<String, String>()));
    }

    @Test
    public void eventsReachRegisteredHandlersOnly() {
        // The values after the code are read as key/value pairs. The test expects target to wechat
        // to be kept, while the pair with a null value and the unpaired trailing odd must both be
        // left out of the data map.
        AdditionManager.handleEvent("share", 2, "target", "wechat", "dropped", null, "odd");
        GameHost.Event e = game.events.get(game.events.size() - 1);
        assertEquals("share", e.type);
        assertEquals(2, e.code);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("target", "wechat");
        assertEquals(expected, e.data);

        expected.put("x", "y");
        // A Map argument is passed through as the event's data; it is compared by equality.
        AdditionManager.handleEvent("auth", 0, expected);
        assertEquals(expected, game.events.get(game.events.size() - 1).data);

        // Once the handler is unregistered, handleEvent must reach nobody, so the event count must
        // not change.
        AdditionManager.UnregEventHandle(game);
        int count = game.events.size();
        AdditionManager.handleEvent("auth", 0, "a", "b");
        assertEquals(count, game.events.size());
    }

    @Test
    public void preparedDataStaysUntilRemoved() {
        byte[] data = {1, 2, 3};
        AdditionManager.RegPrepareData("k", data);
        assertArrayEquals(data, AdditionManager.GetPrepareData("k"));
        AdditionManager.RemovePrepareData("k");
        assertNull(AdditionManager.GetPrepareData("k"));
    }

    @Test
    public void dispatchByNameRunsOnlyMatchingMethods() {
        Map<String, String> args = new HashMap<String, String>();
        int count = game.events.size();
        // Arguments are passed as given and matched by count. With no argument, autoAuth matches
        // no one-parameter method and does nothing; only the call with one map runs it and
        // produces an auth event.
        AdditionManager.evalAdditions("noSuchMethod", args);
        AdditionManager.evalAdditions("autoAuth");
        assertEquals(count, game.events.size());
        AdditionManager.evalAdditions("autoAuth", args);
        assertEquals("auth", game.events.get(count).type);

        assertEquals(0, AdditionManager.IsMethodSupport("noSuchMethod"));
        // When no addition answers, the int result is 0. Asking IsMethodSupport about evalMethod
        // gives 1, because every QCAddition has that public method.
        assertEquals(0, AdditionManager.evalReturnIntAdditions("noSuchMethod"));
        assertEquals(1, AdditionManager.evalReturnIntAdditions("IsMethodSupport", "evalMethod"));
        try {
            // An empty map leaves localNotify without the numbers it parses. The
            // NumberFormatException reaches this catch unwrapped because evalMethod rethrows the
            // cause.
            AdditionManager.evalAdditions("localNotify", args);
            fail("the addition's exception reaches the caller");
        } catch (NumberFormatException expectedFailure) {
        }
    }
}
