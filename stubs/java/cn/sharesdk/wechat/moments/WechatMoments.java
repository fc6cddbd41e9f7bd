/*
 * Small replacement for ShareSDK, which no registry serves: only what ShareDelegate and
 * WXEntryActivity call, written from those callers. Not the real ShareSDK.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context, NAME, "com.tencent.mm");
    }
}
