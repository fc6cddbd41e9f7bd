/*
 * Small replacement for the JPush Android SDK, which no registry serves: only what JPushDelegate
 * calls, showing local notifications through Android's own NotificationManager. Not the real SDK.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static final String CHANNEL_ID = "jpush_local";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Long, Runnable> waiting = new HashMap<Long, Runnable>();
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only writes a debug log here; the JPush SDK's init starts its push service.
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /** Shows the notification when its broadcast time comes; one of the same id replaces it. */
    public static synchronized void addLocalNotification(Context context, final JPushLocalNotification ln) {
        final Context app = context.getApplicationContext();
        final long id = ln.getNotificationId();
        removeLocalNotification(app, id);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (JPushInterface.class) {
                    waiting.remove(id);
                }
                show(app, ln);
            }
        };
        waiting.put(id, show);
        handler.postDelayed(show, Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Cancels the notification of that id, whether still waiting or shown. */
    public static synchronized void removeLocalNotification(Context context, long id) {
        Runnable show = waiting.remove(id);
        if (show != null) {
            handler.removeCallbacks(show);
        }
        manager(context).cancel((int) id);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressWarnings("deprecation")
    private static void show(Context context, JPushLocalNotification ln) {
        NotificationManager nm = manager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(ln.getTitle())
                .setContentText(ln.getContent())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        nm.notify((int) ln.getNotificationId(), builder.build());
    }
}
