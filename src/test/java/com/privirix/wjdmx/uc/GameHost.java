/*
 * Starts MainActivity under Robolectric the way the game engine would, registering itself first as
 * AdditionManager's event handler so that events raised during start are already recorded. Events
 * go into a synchronized list; await and awaitDialog poll through until, which drains the main
 * looper between checks so that posted work runs. The server is a static singleton shared by every
 * test in the JVM, while each GameHost is one app run, ended by stop.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.addition.IAdditionEventHandle;

import gameserver.GameServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the game engine: hands in its event handler, then starts the app from its launcher intent.
 */
public class GameHost implements IAdditionEventHandle {
    /**
     * One recorded event. data is stored exactly as the sender passed it.
     */
    public static class Event {
        public final String type;
        public final int code;
        public final Map<String, String> data;

        Event(String type, int code, Map<String, String> data) {
            this.type = type;
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Created lazily by server() and never stopped here, so it runs for the whole test JVM.
     */
    private static GameServer server;

    /**
     * Every add goes through the list's lock, but iterating needs that same lock held explicitly,
     * which await does.
     */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** The game server stand-in, started once for the test JVM. */
    public static GameServer server() throws IOException {
        // Only the first call creates and starts the server; later calls return the one already
        // running.
        if (server == null) {
            server = new GameServer(GameServer.FOLDER.resolve("version.properties"));
            server.start();
        }
        return server;
    }

    public static GameHost start() {
        GameHost host = new GameHost();
        // Registered before the activity is built, so events raised in MainActivity.onCreate, such
        // as init, reach this host.
        AdditionManager.RegEventHandle(host);
        // The package manager resolves the app's own launch intent, so the activity starts the way
        // the manifest's launcher entry would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privirix.wjdmx.uc");
        // setup runs the activity through create, start, resume and visible, so the additions'
        // onCreate has finished by the time start returns.
        host.controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        host.activity = host.controller.get();
        return host;
    }

    public void stop() {
        // The handler is unregistered first so that teardown events do not land in a finished
        // test's list. Destroying the activity then forwards onDestroy to the additions.
        AdditionManager.UnregEventHandle(this);
        controller.pause().stop().destroy();
    }

    @Override
    public void handleEvent(String event, int err, Map<String, String> data) {
        events.add(new Event(event, err, data));
    }

    /** The first event of that type after the given count of events, waiting for it. */
    public Event await(final String type, final int after) throws Exception {
        return until(new Callable<Event>() {
            public Event call() {
                synchronized (events) {
                    // The list only grows, so a count read earlier by the caller is never past the
                    // end. An event added after that read has an index of at least after, so
                    // earlier events of the same type are skipped.
                    for (Event e : events.subList(after, events.size())) {
                        if (e.type.equals(type)) {
                            return e;
                        }
                    }
                }
                return null;
            }
        });
    }

    public static AlertDialog awaitDialog() throws Exception {
        return until(new Callable<AlertDialog>() {
            public AlertDialog call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The latest dialog may already have been dismissed, hence the isShowing check.
                return dialog != null && dialog.isShowing() ? dialog : null;
            }
        });
    }

    /** Presses a dialog's button; its listener runs on the main looper. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the looper runs the click listener's posted work before click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition gives a value, for 10 s at most. */
    public static <T> T until(Callable<T> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give about 10 s, plus the time spent running the looper.
        for (int i = 0; i < 500; i++) {
            // The looper is drained before each check, so work posted to the main thread gets run.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so the return null is never reached.
        fail("timed out");
        return null;
    }
}
