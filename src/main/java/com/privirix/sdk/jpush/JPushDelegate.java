/*
 * Connects the host's push calls to JPush. onCreate turns on JPush debug mode and starts JPush
 * against the current activity. The two local-notification methods then schedule or remove JPush
 * local notifications, each keyed by a numeric notify_id taken from the caller's parameter map.
 * Both methods read ToolUtil.currentActivity, so they depend on onCreate having run first.
 */
package com.privirix.sdk.jpush;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IPushSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JPushDelegate extends QCAddition implements  IPushSupport
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QCLogger.i("Jpush oncreate");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(ToolUtil.currentActivity);
    }

    @Override
    public void push(Map<String, String> params) {

    }

    /**
     * notify_id must be a decimal long; a missing or non-numeric value makes Long.parseLong throw,
     * and nothing here catches it.
     */
    public void cancelLocalNotify(Map<String, String> params) {
        String key = params.get("notify_id");
        long notifyId = Long.parseLong(key);
        JPushInterface.removeLocalNotification(ToolUtil.currentActivity, notifyId);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void localNotify(Map<String, String> params) {
        String key = params.get("notify_id");
        String delay = params.get("delay");
        String title = params.get("title");
        String desc = params.get("desc");

        // notify_id and delay must both be decimal strings or parseLong throws. The notification
        // fires delay seconds from now; for example, delay "60" gives currentTimeMillis() + 60000.
        JPushLocalNotification ln = new JPushLocalNotification();

        ln.setBuilderId(0);
        ln.setContent(desc);
        ln.setTitle(title);
        ln.setNotificationId(Long.parseLong(key));
        // delay is given in seconds
        ln.setBroadcastTime(System.currentTimeMillis() + Long.parseLong(delay) * 1000);

        // The extras are a fixed map serialised as a JSON string and are the same for every
        // notification; no caller parameter reaches them.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("name", "jpush");
        paramsMap.put("test", "111");
        JSONObject json = new JSONObject(paramsMap);
        ln.setExtras(json.toString());

        JPushInterface.addLocalNotification(ToolUtil.currentActivity, ln);
    }
}
