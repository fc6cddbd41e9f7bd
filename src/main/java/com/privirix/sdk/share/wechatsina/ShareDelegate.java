/*
 * Lets the game share a link to WeChat Moments or Sina Weibo through ShareSDK, and open the WeChat
 * app. onCreate starts ShareSDK with the current activity, and share and goToShareApp rely on
 * that. share reads optional string parameters, each defaulting to an empty string, picks a
 * platform from target, and registers this object as that platform's listener. The result
 * therefore comes back through onComplete, onCancel or onError. Each of these maps the platform
 * name back to "sina" or "wechat" and reports a "share" event with a success, cancel or
 * system-error code to AdditionManager.
 */
package com.privirix.sdk.share.wechatsina;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IShareSupport;

import java.util.HashMap;
import java.util.Map;

public class ShareDelegate extends QCAddition implements IShareSupport, PlatformActionListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ShareSDK.initSDK(ToolUtil.currentActivity);
    }

    /**
     * Only target "wechat" (in any case) does anything; any other or missing target returns
     * without a message or event. The client check runs first, and any exception while launching
     * the WeChat package shows the same message.
     */
    public void goToShareApp(Map<String, String> params) {
        String appName = "";
        if (params.containsKey("target"))
            appName = params.get("target");
        if ("wechat".equalsIgnoreCase(appName)) {
            Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
            if (!wechatmoments.isClientValid()) {
                ToolUtil.ShowMessage("微信尚未安装或者版本不支持该功能");
            } else {
                try {
                    Intent i = ToolUtil.currentActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    ToolUtil.currentActivity.startActivity(i);
                } catch (Exception e) {
                    ToolUtil.ShowMessage("微信尚未安装或者版本不支持该功能");
                }
            }
        }
    }

    @Override
    public void share(Map<String, String> params) {
        // Each field stays empty when its key is absent; the body text comes from the descript
        // key.
        String url = "";
        String title = "";
        String text = "";
        String imgUrl = "";
        String target = "";

        if (params.containsKey("url"))
            url = params.get("url");
        if (params.containsKey("title"))
            title = params.get("title");
        if (params.containsKey("descript"))
            text = params.get("descript");
        if (params.containsKey("image"))
            imgUrl = params.get("image");
        // Without a target key, or with a target other than wechat or sina, nothing is shared and
        // no event is raised.
        if (params.containsKey("target")) {
            target = params.get("target");
            if ("wechat".equalsIgnoreCase(target)) {
                // WeChat sharing is skipped for this package
                if (ToolUtil.GetBundleIdentifier().equalsIgnoreCase("com.privirix.wjdmx.qihoo")) {
                } else {
                    Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    // A missing or unsupported WeChat client reaches the game as a cancel, not as
                    // an error, alongside the on-screen message.
                    if (!wechatmoments.isClientValid()) {
                        ToolUtil.ShowMessage("微信尚未安装或者版本不支持该功能");
                        AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", target);
                    } else {
                        QCLogger.i(String.format("url=%s,title=%s,desc=%s,imgPath=%s", url, title, text, imgUrl));
                        ShareParams co = new ShareParams();
                        co.setTitle(title);
                        co.setText(text);
                        if (imgUrl.contains("http://")) {
                            co.setImageUrl(imgUrl);
                        } else {
                            co.setImagePath(imgUrl);
                        }
                        // The share goes out as a web page, so the url field is the link that
                        // recipients open.
                        co.setShareType(Platform.SHARE_WEBPAGE);
                        co.setUrl(url);
                        wechatmoments.setPlatformActionListener(this);
                        wechatmoments.share(co);
                    }
                }
            } else if ("sina".equalsIgnoreCase(target)) {
                // The Weibo share carries only the text and the image; title and url are not set,
                // and no client check runs before sharing.
                ShareParams co = new ShareParams();
                co.setText(text);

                if (imgUrl.contains("http://")) {
                    co.setImageUrl(imgUrl);
                } else {
                    co.setImagePath(imgUrl);
                }
                Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                sinaPlatform.setPlatformActionListener(this);
                sinaPlatform.share(co);
            }
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A platform other than the two handled here leaves target empty in the event.
        String target = "";
        if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
            target = "sina";
        } else if (WechatMoments.NAME.equalsIgnoreCase(platform.getName())) {
            target = "wechat";
        }
        AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", target);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        String target = "";
        if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
            target = "sina";
        } else if (WechatMoments.NAME.equalsIgnoreCase(platform.getName())) {
            target = "wechat";
        }
        AdditionManager.handleEvent("share", QCErrorCode.SUCCESS.ordinal(), "target", target);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // The action code appears only in this log line.
        QCLogger.i("code=" + action + "," + t.getMessage());
        String target = "";
        if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
            target = "sina";
        } else if (WechatMoments.NAME.equalsIgnoreCase(platform.getName())) {
            target = "wechat";
        }
        // action is only logged; every error reaches the game as SYSTEM_ERROR.
        AdditionManager.handleEvent("share", QCErrorCode.SYSTEM_ERROR.ordinal(), "target", target);
    }
}
