/*
 * Small replacement for ShareSDK, which no registry serves: only what ShareDelegate and
 * WXEntryActivity call, written from those callers. Not the real ShareSDK.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
