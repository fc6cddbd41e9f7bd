/*
 * Checks the localNotify and cancelLocalNotify additions against Robolectric's notification
 * manager, advancing the main looper's clock instead of really waiting. notify schedules
 * notification 7 to be due 60 s later. The tests check that it appears only after the delay,
 * carries the title and text, and is gone, or never appears, once cancelled.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.privirix.sdk.AdditionManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications. */
public class JPushTest extends GameTest {
    private ShadowNotificationManager notifications;

    @Before
    public void notificationManager() {
        // The shadow shows what the app posted to the activity's notification service.
        notifications = shadowOf((NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }


    /**
     * Every value is a string. notify_id 7 becomes the id that getNotification looks up, and delay
     * counts seconds, as the 59 s and 61 s checks show.
     */
    private Map<String, String> notify(String delay) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("notify_id", "7");
        args.put("delay", delay);
        args.put("title", "Energy");
        args.put("desc", "Your energy is full");
        AdditionManager.evalAdditions("localNotify", args);
        return args;
    }

    private void waitSeconds(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs whatever falls due, so a
        // 60 s delay passes at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void notificationShowsAfterTheDelayUntilCancelled() {
        Map<String, String> args = notify("60");
        // 59 s is one second short of the 60 s delay, so nothing may show yet; 2 s more reaches 61
        // s, past the due time.
        waitSeconds(59);
        assertNull(notifications.getNotification(7));
        waitSeconds(2);
        Notification shown = notifications.getNotification(7);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));

        AdditionManager.evalAdditions("cancelLocalNotify", args);
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void notificationCancelledBeforeItsTimeNeverShows() {
        Map<String, String> args = notify("60");
        // Cancelled straight away; then 120 s, twice the delay, pass, and the manager must hold no
        // notification at all.
        AdditionManager.evalAdditions("cancelLocalNotify", args);
        waitSeconds(120);
        assertEquals(0, notifications.size());
    }
}
