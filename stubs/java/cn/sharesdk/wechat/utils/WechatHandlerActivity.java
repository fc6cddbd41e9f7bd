/*
 * Small replacement for ShareSDK, which no registry serves: only what ShareDelegate and
 * WXEntryActivity call, written from those callers. Not the real ShareSDK.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity WeChat starts with a request. This replacement's request is carried in the intent
 * extras EXTRA_REQUEST (REQUEST_GET_MESSAGE or REQUEST_SHOW_MESSAGE) and EXTRA_EXT_INFO (the
 * extInfo of a show-message request).
 */
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "cn.sharesdk.wechat.request";
    public static final String EXTRA_EXT_INFO = "cn.sharesdk.wechat.extInfo";
    public static final int REQUEST_GET_MESSAGE = 3;
    public static final int REQUEST_SHOW_MESSAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int request = intent.getIntExtra(EXTRA_REQUEST, 0);
        WXMediaMessage msg = new WXMediaMessage();
        if (request == REQUEST_GET_MESSAGE) {
            onGetMessageFromWXReq(msg);
        } else if (request == REQUEST_SHOW_MESSAGE) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
