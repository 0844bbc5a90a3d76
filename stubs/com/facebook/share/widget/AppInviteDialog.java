package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog (social services are not rebuilt): show starts
 * the invite screen, an intent carrying the app link and preview image.
 */
public class AppInviteDialog {

    public static boolean canShow() {
        // Always true here, whether or not an invite screen exists.
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        activity.startActivity(new Intent("com.facebook.APP_INVITE")
                .putExtra("applink_url", content.getApplinkUrl())
                .putExtra("preview_image_url", content.getPreviewImageUrl()));
    }
}
