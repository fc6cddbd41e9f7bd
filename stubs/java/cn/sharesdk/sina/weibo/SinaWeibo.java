/*
 * Small replacement for ShareSDK, which no registry serves: only what ShareDelegate and
 * WXEntryActivity call, written from those callers. Not the real ShareSDK.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, NAME, "com.sina.weibo");
    }
}
