/*
 * Base class of the Robolectric tests. Before each test it makes sure the shared game server is
 * running and starts a fresh app with a new GameHost; after each test it stops that app and
 * unregisters its handler.
 */
package com.privirix.wjdmx.uc;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the app, with the game server stand-in up, as the game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameHost game;

    @Before
    public void startApp() throws Exception {
        // The server comes first, so anything the app asks of it during start finds it running.
        GameHost.server();
        game = GameHost.start();
    }

    @After
    public void stopApp() {
        game.stop();
    }
}
