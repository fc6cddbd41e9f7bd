/*
 * Small replacement for ShareSDK, which no registry serves: only what ShareDelegate and
 * WXEntryActivity call, written from those callers. Not the real ShareSDK.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

/**
 * A platform whose app takes what is shared: share hands it over with an ACTION_SEND intent for
 * the app's package.
 */
public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String packageName) {
        this.context = context;
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether the platform's app is installed. */
    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName);
        if (params.title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String text = params.text == null ? "" : params.text;
        if (params.url != null) {
            text = text + " " + params.url;
        }
        if (params.imageUrl != null) {
            text = text + " " + params.imageUrl;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.trim());
        if (params.imagePath != null && params.imagePath.length() != 0) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        } else {
            intent.setType("text/plain");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new IllegalStateException(packageName + " cannot take the share");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        // onComplete follows as soon as the intent starts, with an empty map, and onCancel is
        // never called; ShareSDK reports the result the platform sends back.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        String title;
        String text;
        String imageUrl;
        String imagePath;
        String url;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * The share type is never read here; ShareSDK uses it to choose the kind of share, such as
         * SHARE_WEBPAGE.
         */
        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
