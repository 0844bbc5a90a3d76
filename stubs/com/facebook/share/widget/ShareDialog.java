package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (social services are not rebuilt): show starts the
 * share screen, an intent naming the content's kind, link and number of media, for a result that
 * the host hands back through the CallbackManager (RESULT_OK: shared).
 */
public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback,
                new CallbackManager.Registry.ResultFactory() {
                    @Override
                    public Object create(Intent data) {
                        // The result is always empty here; the SDK's Sharer.Result carries the
                        // post id.
                        return new Sharer.Result();
                    }
                });
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent("com.facebook.SHARE")
                .putExtra("kind", content.getClass().getSimpleName())
                .putExtra("url", String.valueOf(content.getContentUrl()))
                .putExtra("media", content.getMedia().size())
                .putExtra("mode", mode.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
