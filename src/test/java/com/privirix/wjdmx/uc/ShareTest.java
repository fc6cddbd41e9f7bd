/*
 * Checks sharing, opening WeChat, and WeChat's callback, while Robolectric's package manager
 * decides which apps exist. install registers an app that launches and accepts ACTION_SEND. share
 * sends a full share request and waits for the share event that follows it. The last test drives
 * WXEntryActivity with WechatHandlerActivity's request extras.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.privirix.sdk.AdditionManager;
import com.privirix.wjdmx.uc.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Sharing, opening WeChat, and WeChat's callback. */
public class ShareTest extends GameTest {
    /**
     * The toast text expected whenever the WeChat package is absent.
     */
    private static final String MISSING = "微信尚未安装或者版本不支持该功能";



    /** Installs an app of that package that launches and takes shares. */
    private void install(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(game.activity.getPackageManager());
        // The activity name is arbitrary. Only the package, the launcher filter and a send filter
        // accepting any MIME type matter when intents are resolved.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
        pm.addIntentFilterForActivity(activity, IntentFilter.create(Intent.ACTION_SEND, "*/*"));
    }

    private GameHost.Event share(String target) throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        args.put("target", target);
        args.put("url", "http://127.0.0.1/game");
        args.put("title", "Play");
        args.put("descript", "Come and play");
        args.put("image", "http://127.0.0.1/a.png");
        // The count is read before sharing, so await skips share events from an earlier share in
        // the same test.
        int n = game.events.size();
        AdditionManager.evalShare(args);
        return game.await("share", n);
    }

    @Test
    public void shareToWechatReachesItsApp() throws Exception {
        install("com.tencent.mm");
        GameHost.Event done = share("wechat");
        // Code 0 is SUCCESS, and the event echoes the target. The started intent must be an
        // ACTION_SEND aimed at the WeChat package, with the title as its subject and the url
        // somewhere in its text.
        assertEquals(0, done.code);
        assertEquals("wechat", done.data.get("target"));
        Intent sent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Play", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/game"));
    }

    @Test
    public void shareWithoutTheAppFails() throws Exception {
        GameHost.Event cancelled = share("wechat");
        // With WeChat absent, the share ends with code 2, CanelOperation's ordinal, and shows a
        // toast.
        assertEquals(2, cancelled.code);
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());

        GameHost.Event failed = share("sina");
        // The sina target fails with code 1, SYSTEM_ERROR, and still reports its target.
        assertEquals(1, failed.code);
        assertEquals("sina", failed.data.get("target"));
    }

    @Test
    public void goToShareAppLaunchesWechatOrSaysItIsMissing() throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        args.put("target", "wechat");
        AdditionManager.evalAdditions("goToShareApp", args);
        // Drains the main looper so any work the addition posted has run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        AdditionManager.evalAdditions("goToShareApp", args);
        // Once the package is installed, goToShareApp must start an activity inside it.
        assertEquals("com.tencent.mm", shadowOf(game.activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void wechatRequestsOpenTheAppOrShowExtInfo() {
        // A get-message request must make WXEntryActivity start MainActivity and then finish
        // itself.
        Intent get = new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET_MESSAGE);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // A show-message request carrying ext info must show that text as a toast.
        Intent show = new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW_MESSAGE)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "room=42");
        Robolectric.buildActivity(WXEntryActivity.class, show).setup();
        assertEquals("room=42", ShadowToast.getTextOfLatestToast());
    }
}
