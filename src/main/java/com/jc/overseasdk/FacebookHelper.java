/*
 * Wraps the Facebook SDK for login, sharing, likes, invites and app events, and reports results
 * through the shared UserSession callback. init must run first. It stores the activity, creates
 * the CallbackManager and ShareDialog, and registers the share and login callbacks on that one
 * manager, so the host must pass activity results into handleActivityResult for any callback to
 * fire. login either reuses a live AccessToken or starts the SDK login, and both paths end in
 * fetchProfile, which fills UserSession, answers the stored loginCallback and saves login state.
 * Share and like outcomes become JCSpecialEntry strings passed to SpecialOnFinish.
 */
package com.jc.overseasdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.jc.overseasdk.activity.JCLoginAcivity;
import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.util.AccountStore;
import com.draritro.overseasdk.util.DeviceInfo;
import com.jc.overseasdk.util.LoginStateSaver;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.ResourceUtil;
import com.jc.overseasdk.dialog.CustomDialog;
import com.jc.overseasdk.entry.JCSdkFbShareInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.JCSpecialEntry;
import com.litesuits.common.assist.Toastor;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves the whole process, so the activity stored by init is the one later callbacks
 * use, even when a later method receives a different activity.
 */
public class FacebookHelper {

    /**
     * Built in init, and share uses it without checking, so share relies on init having run first.
     */
    private ShareDialog shareDialog;
    /**
     * One manager shared by the share and login callbacks. It stays null until init runs, and
     * until then handleActivityResult drops every result.
     */
    private CallbackManager callbackManager;
    /**
     * Set on each login call and read by the asynchronous login and profile callbacks, so a newer
     * login replaces the receiver of an earlier pending one.
     */
    private ApiCallback loginCallback;
    /**
     * Activity stored by init. Callbacks use it for the platform channel id, for error messages
     * and for saving login state.
     */
    private Activity activity;

    private static FacebookHelper instance;


    /**
     * Creates the instance on first use, and every later call returns the same object, so all
     * fields persist between calls.
     */
    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    private FacebookHelper() {}

    /**
     * A code of 0 gives isFinish true, and any other value gives false (the share callbacks pass
     * -1). The entry is tagged with event 100 and sent as a string to the host callback, so init
     * must have set activity and UserSession must hold a callback.
     */
    protected void sendSpecialFinish(int finish) {
        JCSpecialEntry special = new JCSpecialEntry();

        special.event = 100;
        if (finish == 0) {
            special.isFinish = true;
        } else {
            special.isFinish = false;
        }

        special.platformChanleId = DeviceInfo.getPlatformChannelId(activity);

        UserSession.getInstance().callback.SpecialOnFinish(special.toString());
    }

    /**
     * Must be called from the host activity's onActivityResult, because this is the only route by
     * which login and share results reach the callbacks registered in init.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ends the SDK session, resets the identity fields to empty strings and loginState to -1, then
     * opens the login screen so the user can pick another account.
     */
    public void logout(Activity activity) {
        Logger.log("切换Facebook账户");

        LoginManager.getInstance().logOut();

        UserSession.getInstance().userId = "";
        UserSession.getInstance().masterUserId = "";
        UserSession.getInstance().loginType = "";
        UserSession.getInstance().userName = "";
        UserSession.getInstance().email = "";
        UserSession.getInstance().loginState = -1;


        activity.startActivity(new Intent(activity, JCLoginAcivity.class));
    }

    public void login(Activity activity, ApiCallback callback) {

        Logger.log("登录Facebook账户");


        // Stored before either branch, so the cached-token path and the SDK login callbacks both
        // report to this caller.
        this.loginCallback = callback;


        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // A cached, unexpired token skips the login UI entirely. fetchProfile still runs, so the
        // caller is answered asynchronously on either path.
        if (accessToken != null && !accessToken.isExpired()) {
            // 已登录，直接使用当前token
            handleAccessToken(accessToken);

            return;
        }


        // The outcome arrives through the LoginManager callback registered in init, once the host
        // forwards the activity result.
        LoginManager.getInstance()
                .logInWithReadPermissions(activity,
                        Arrays.asList("public_profile", "user_friends", "email"));


    }

    /**
     * Picks one kind of content by flags: images first, else video, else media and/or link. Only
     * the last branch can show two dialogs, when isShareMedia and isShareLink are both true.
     * Results come back through the share callback registered in init.
     */
    public void share(Activity activity, JCSdkFbShareInfo shareInfo) {
        Logger.log("Facebook分享");

        // Fetched before branching because both the image branch and the media branch use the
        // bitmaps.
        List<Bitmap> bitmaps = shareInfo.getImageBitmaps();

        if (shareInfo.isShareImage()) {
            Logger.log("Facebook图片分享");
            SharePhotoContent.Builder photoBuilder = new SharePhotoContent.Builder();
            for (Bitmap bitmap : bitmaps) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                photoBuilder.addPhoto(photo);
            }

            photoBuilder.setContentUrl(Uri.parse(shareInfo.getContentURL()));

            shareDialog.show(photoBuilder.build());
        } else {
            List<Uri> videoUris = shareInfo.getVideoFileUris();

            if (shareInfo.isShareVideo()) {
                Logger.log("Facebook视频分享");
                ShareVideoContent.Builder videoBuilder = new ShareVideoContent.Builder();

                for (Uri videoUri : videoUris) {
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
                    videoBuilder.setVideo(video);
                }

                videoBuilder.setContentUrl(Uri.parse(shareInfo.getContentURL()));
                videoBuilder.setContentTitle(shareInfo.getContentTitle());
                videoBuilder.setContentDescription(shareInfo.getContentDescription());

                shareDialog.show(videoBuilder.build());
            } else {
                if (shareInfo.isShareMedia()) {
                    Logger.log("Facebook多媒体分享");
                    ShareMediaContent.Builder mediaBuilder = new ShareMediaContent.Builder();

                    for (Bitmap bitmap : bitmaps) {
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                        mediaBuilder.addMedium(photo);
                    }

                    for (Uri videoUri : videoUris) {
                        ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
                        mediaBuilder.addMedium(video);
                    }

                    // AUTOMATIC lets the dialog choose how to present mixed photos and videos. The
                    // other branches use the default show overload.
                    shareDialog.show(mediaBuilder.build(), ShareDialog.Mode.AUTOMATIC);
                }

                if (shareInfo.isShareLink()) {
                    Logger.log("Facebook链接分享");
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(shareInfo.getContentTitle())
                            .setContentDescription(shareInfo.getContentDescription())
                            .setContentUrl(Uri.parse(shareInfo.getContentURL()))
                            .setImageUrl(Uri.parse(shareInfo.getImageURL()))
                            .build();

                    shareDialog.show(content);
                }
            }

        }
    }

    /**
     * The SDK is initialized before app events are activated and before any manager or dialog is
     * created. The activity is stored before the callbacks that read it exist. Google Play billing
     * is also set up here with the same init info, so this one call prepares both.
     */
    public void init(Activity activity, JCSdkInitInfo info) {
        Logger.log("Facebook初始化");

        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        AppEventsLogger.activateApp(activity.getApplication());

        this.activity = activity;

        GooglePayHelper.getInstance().init(activity, info);


        // Created anew on every init, and both registrations below attach to this new manager, so
        // a repeated init replaces the old wiring.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            @Override
            public void onCancel() {
                Logger.log("Facebook分享取消");

                // Cancel and error both report isFinish false through the -1 code, and only
                // onSuccess reports 0.
                sendSpecialFinish(-1);
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log("Facebook分享失败:" + error.getMessage());

                // Shows the SDK's localized error text to the user before reporting the failure to
                // the host.
                Toastor toastor = new Toastor(activity);
                toastor.showToast(error.getLocalizedMessage());

                sendSpecialFinish(-1);
            }

            // The share result itself is not inspected, so any success counts as finished.
            void handleShareResult(Sharer.Result result) {
                Logger.log("Facebook分享成功");

                sendSpecialFinish(0);
            }
        });

        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("Facebook登录取消");

                        // Clears saved login state and answers with an empty string, the same
                        // value fetchProfile passes on success.
                        LoginStateSaver.clear();
                        if (loginCallback != null) {
                            loginCallback.onResult("");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.log("Facebook登录失败:" + exception.getMessage());

                        // Uses the activity stored by init to show the SDK error message.
                        AccountStore.showMessage(FacebookHelper.this.activity, exception.getMessage());

                        LoginStateSaver.clear();
                        if (loginCallback != null) {
                            loginCallback.onResult("");
                        }
                    }

                    void handleLoginResult(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();

                        // The profile fetch and session update run asynchronously, so the log line
                        // below runs before they finish.
                        handleAccessToken(accessToken);

                        Logger.log("Facebook登录请求UserId:" + loginResult.getAccessToken().getUserId());

                    }

                });
    }

    /**
     * Created from the application context on the first logEvent and reused afterwards.
     */
    private AppEventsLogger eventLogger;

    public void logEvent(Activity activity, String eventName) {
        if (eventLogger == null) {
            eventLogger = AppEventsLogger.newLogger(activity.getApplicationContext());
        }

        eventLogger.logEvent(eventName);
    }

    /**
     * Does nothing when the invite dialog cannot be shown, and no result is reported to the
     * caller.
     */
    public void invite(Activity activity, String applinkUrl, String previewImageUrl) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(applinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();

            AppInviteDialog.show(activity, content);
        }
    }

    /**
     * The shared step for both login paths; all the work happens in fetchProfile.
     */
    protected void handleAccessToken(AccessToken accessToken) {

        fetchProfile(accessToken);

    }

    /**
     * Clears only userId and loginType and logs out of the SDK. Unlike logout, it leaves the other
     * session fields as they are and does not open the login screen.
     */
    public void unbind() {
        Logger.log("解绑Facebook账户");

        UserSession.getInstance().userId = "";
        UserSession.getInstance().loginType = "";

        LoginManager.getInstance().logOut();
    }

    /**
     * Shows a custom dialog built from the layout resource kkk_dialog_fb_like, then points its
     * LikeView at the given URL as an Open Graph object. Each update callback sends event 101 with
     * isFinish equal to the success flag.
     */
    public void like(Activity activity, String objectUrl) {
        Logger.log("Facebook赞");

        View likeDialogView = activity.getLayoutInflater()
                .inflate(ResourceUtil.getId(activity, "layout", "kkk_dialog_fb_like"), null);

        CustomDialog dialog = new CustomDialog(activity, likeDialogView);

        dialog.show();

        // The cast requires the view with id kkk_like_page in that layout to be a LikeView; any
        // other type throws ClassCastException.
        LikeView likeView = (LikeView) likeDialogView.findViewById(ResourceUtil.getId(activity, "id", "kkk_like_page"));
        likeView.setObjectIdAndType(objectUrl, LikeView.ObjectType.OPEN_GRAPH);
        likeView.setOnUpdateCallBackListener(new LikeView.OnUpdateCallBackListener() {
            @Override
            public void callback(boolean isSuccess) {
                Logger.log("Facebook赞回调:" + isSuccess);

                JCSpecialEntry special = new JCSpecialEntry();

                special.event = 101;

                special.isFinish = isSuccess;

                special.platformChanleId = DeviceInfo.getPlatformChannelId(activity);

                UserSession.getInstance().callback.SpecialOnFinish(special.toString());

            }
        });

    }

    /**
     * Requests the current user's profile asynchronously and reads only email from the reply. A
     * null reply still completes login with an empty email, because the user id and token come
     * from the AccessToken, not the response.
     */
    public void fetchProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String email = "";
                if (object != null) {
                    email = object.optString("email");
                }

                UserSession.getInstance().loginType = "facebook";
                UserSession.getInstance().userId = accessToken.getUserId();
                UserSession.getInstance().token = accessToken.getToken();

                UserSession.getInstance().email = email;

                // The caller is answered before LoginStateSaver records the session.
                FacebookHelper.this.loginCallback.onResult("");

                LoginStateSaver.save(FacebookHelper.this.activity);
            }
        });

        // The fields string controls what the reply contains. The callback above reads only email
        // from it.
        Bundle parameters = new Bundle();
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

}
