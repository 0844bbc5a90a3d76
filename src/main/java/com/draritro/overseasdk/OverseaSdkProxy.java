/*
 * Routes a game's SDK calls to one of three channel adapters, chosen by the platform channel id
 * that DeviceInfo reports. init must run first. It saves the activity, picks the PlatformSdk
 * adapter and starts doInit, which fetches the advertising id, requests init data from the server,
 * parses it and then calls the adapter's init. Login, charging and role reports go through that
 * adapter and ApiClient. Lifecycle, share and event calls check the channel id again and call the
 * matching vendor class directly. The saved activity, the adapter and the initSuccess flag are
 * shared by all these methods, and every channel-id check outside init reads the saved activity,
 * not any activity passed in.
 */
package com.draritro.overseasdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.deepsea.constant.UploadType;
import com.deepsea.sdk.SDKEntry;
import com.efun.sdk.entrance.EfunSDK;
import com.draritro.overseasdk.api.ApiClient;
import com.draritro.overseasdk.api.CommonSdkCallBack;
import com.draritro.overseasdk.api.GameConfig;
import com.draritro.overseasdk.api.PlatformSdk;
import com.draritro.overseasdk.api.ResultCallback2;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.channel.EfunSdkAdapter;
import com.draritro.overseasdk.channel.JcSdkAdapter;
import com.draritro.overseasdk.channel.TapfunsChannel;
import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.draritro.overseasdk.entry.CommonSdkShareInfo;
import com.draritro.overseasdk.entry.parser.InitInfoParser;
import com.draritro.overseasdk.util.DeviceInfo;
import com.draritro.overseasdk.util.FileUtil;
import com.draritro.overseasdk.util.LogUtils;
import com.draritro.overseasdk.util.NoticeDialogs;
import com.draritro.overseasdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;


public class OverseaSdkProxy {

    /**
     * Adapter chosen by init from the channel id. It stays null on the first init if the id
     * matches no case, and login then does nothing.
     */
    private PlatformSdk channelHandler;
    /**
     * Activity saved by init. Channel-id checks and error dialogs use it, so those methods depend
     * on init having run.
     */
    private Activity activity;


    /**
     * Time in seconds of the last charge that passed the throttle in charge. Its starting value of
     * 0 lets the first charge through.
     */
    private long lastChargeTime = 0;


    /**
     * Becomes true only when the server's init reply has code 0. Until then login shows a failure
     * toast instead of logging in.
     */
    private Boolean initSuccess = false;

    /**
     * Loading dialog shown while a pay order is requested. While it is showing, charge refuses to
     * start a second request.
     */
    private Dialog loadingDialog;

    /**
     * Runs the server side of init. The advertising id request goes first and its result is
     * ignored; the init request is sent from its callback. An empty reply shows a toast and calls
     * initOnFinish with -1. A nonzero code or bad JSON calls initOnFinish with -1 and shows no
     * toast. On code 0 this method does not call initOnFinish itself; it passes the callback on to
     * the channel's init.
     */
    private void doInit(final Activity activity, final CommonSdkInitInfo info, final CommonSdkCallBack callback) {

        ApiClient.getInstance().fetchAdvertisingId(activity, new ResultCallback2() {
            @Override
            public void onResult(String data) {

                ApiClient.getInstance().requestInit(activity, new ResultCallback2() {
                    @Override
                    public void onResult(String data) {
                        if (TextUtils.isEmpty(data)) {
                            FileUtil.showMessage(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_init_failure")));
                            callback.initOnFinish(activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_init_failure")), -1);

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.getInt("code") != 0) {
                                    callback.initOnFinish(jsonObject.getString("msg"), -1);
                                } else {
                                    // 解析init数据
                                    initSuccess = true;
                                    // The parsed init data is stored before the channel's own init
                                    // runs, so the channel sees it.
                                    InitInfoParser.getInstance().parse(jsonObject);

                                    channelHandler.init(activity, info, callback);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.initOnFinish(activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_init_failure")), -1);
                            }
                        }
                    }
                });
            }
        });
    }







    /**
     * Does nothing when no loading dialog was ever created or the dialog is already closed.
     */
    protected void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
    }


    public void checkLoginState(Activity activity) {
        channelHandler.showExitView(this.activity);
    }

    public void onApplicationCreate(Application application) {

    }


    public void onConfigurationChanged(Configuration configuration) {

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }


    /**
     * The context argument is not used. The result is true only when the saved activity's channel
     * id is 1000 or 1002.
     */
    public boolean isFeatureSupported(Context context) {
        if (DeviceInfo.getPlatformChannelId(activity) == 1000 || DeviceInfo.getPlatformChannelId(activity) == 1002) {

            return true;
        } else {

            return false;
        }
    }


    public void onNewIntent(Intent intent) {

    }

    /**
     * Only channel 1001 has a restart hook here; every other channel does nothing.
     */
    public void onRestart() {

        /**
         * 调用Sdk  Restart() 接口
         */
        if (DeviceInfo.getPlatformChannelId(activity) == 1001) {
            EfunSDK.getInstance().onRestart(activity);
        }
    }


    /**
     * Channel 1001 goes to EfunSDK and 1002 to SDKEntry. Channel 1000 has no resume hook, and
     * onPause, onStop and onStart below dispatch the same way.
     */
    public void onResume() {
        /**
         * 调用Sdk  onResume() 接口
         */
        if (DeviceInfo.getPlatformChannelId(activity) == 1001) {
            EfunSDK.getInstance().onResume(activity);
        } else if (DeviceInfo.getPlatformChannelId(activity) == 1002) {
            SDKEntry.getInstance(activity).sdkOnResume(activity);
        }
    }


    public void onPause() {
        /**
         * 调用Sdk  onPause() 接口
         */
        if (DeviceInfo.getPlatformChannelId(activity) == 1001) {
            EfunSDK.getInstance().onPause(activity);
        } else if (DeviceInfo.getPlatformChannelId(activity) == 1002) {
            SDKEntry.getInstance(activity).sdkOnPause(activity);
        }

    }


    public void onStop() {
        /**
         * 调用Sdk  onStop() 接口
         */
        if (DeviceInfo.getPlatformChannelId(activity) == 1001) {
            EfunSDK.getInstance().onStop(activity);
        } else if (DeviceInfo.getPlatformChannelId(activity) == 1002) {
            SDKEntry.getInstance(activity).sdkOnStop(activity);
        }
    }


    public void exit() {
        channelHandler.exit(activity);
    }


    public void onDestroy() {

    }

    public void onStart() {

        /**
         * 调用Sdk  onStart() 接口
         */
        if (DeviceInfo.getPlatformChannelId(activity) == 1001) {
            EfunSDK.getInstance().onStart(activity);
        } else if (DeviceInfo.getPlatformChannelId(activity) == 1002) {
            SDKEntry.getInstance(activity).sdkOnStart(activity);
        }
    }

    /**
     * Returns whatever the adapter's logout reports. It needs init to have set channelHandler.
     */
    public boolean isExitSupported(Activity activity) {
        return channelHandler.logout(activity);
    }

    /**
     * Each channel id sends the result to its own handler: JcSdkAdapter statically, EfunSDK with
     * the saved activity, and SDKEntry through handleResult. Any other id drops the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DeviceInfo.getPlatformChannelId(activity) == 1000) {
            JcSdkAdapter.onActivityResult(requestCode, resultCode, data);
        } else if (DeviceInfo.getPlatformChannelId(activity) == 1001) {
            EfunSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        } else if (DeviceInfo.getPlatformChannelId(activity) == 1002) {
            SDKEntry.getInstance(activity).handleResult(requestCode, resultCode, data);
        }
    }

    public void onRequestCode(int requestCode) {

    }

    /**
     * Only channel 1002 is notified. The user name is read from UserSession as it stands at call
     * time.
     */
    public void roleLoginFeedback(int serverId, boolean isNewRole) {
        /**
         * 调用Sdk  进入服务器 接口
         */
        if (DeviceInfo.getPlatformChannelId(activity) == 1002) {
            LogUtils.log("tapfuns role login feedback, userName:" + UserSession.getInstance().userName + ", serverId:" + serverId + ", bstatus:" + isNewRole);
            SDKEntry.getInstance(activity).role_login_feedback(UserSession.getInstance().userName, serverId, isNewRole);
        }
    }

    public void attachBaseContext(Context context) {

    }


    public void switchAccount(Activity activity, CommonSdkLoginInfo info) {
        channelHandler.switchAccount(activity, info);
    }

    /**
     * 角色创建统计
     */
    public void onRoleCreate(Activity activity, CommonSdkExtendData data) {
        LogUtils.log("****角色创建统计**");
        // The role id is stored in UserSession.extra before the server report, because that report
        // receives the whole session.
        UserSession.getInstance().extra = data.getRoleId();

        ApiClient.getInstance().requestRoleCreate(UserSession.getInstance(), data);
        // Channel 1002 also gets a create-role upload. The SDKEntry instance is looked up with the
        // saved activity, while the upload itself gets the activity passed in.
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1002) {
            SDKEntry.getInstance(this.activity).uploadUserInfo(UploadType.CREATEROLE, activity,
                    data.getRoleId(), data.getRoleName(),
                    data.getRoleLevel(), data.getServerId(),
                    data.getServceName(),
                    data.getUserMoney(),
                    data.getVipLevel());
        }

    }


    public void logout(Activity activity) {
        channelHandler.openAccountCenter(activity);
    }


    public void submitExtendData(Activity activity, CommonSdkExtendData data) {

        // Channel 1001 passes the data to EfunSdkAdapter.openPlatform. Channel 1002 uploads it
        // using data.getExtendType(), unlike the fixed CREATEROLE type in onRoleCreate. Channel
        // 1000 ignores it.
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1001) {
            EfunSdkAdapter.openPlatform(activity, data);
        } else if (DeviceInfo.getPlatformChannelId(this.activity) == 1002) {
            SDKEntry.getInstance(this.activity).uploadUserInfo(data.getExtendType(), activity,
                    data.getRoleId(), data.getRoleName(),
                    data.getRoleLevel(), data.getServerId(),
                    data.getServceName(),
                    data.getUserMoney(),
                    data.getVipLevel());
        }
    }


    public void openCustomerService(Activity activity) {
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1001) {
            EfunSdkAdapter.openCustomerService(activity);
        }
    }


    public void onRoleLogin(Activity activity, CommonSdkExtendData data) {

        LogUtils.log("****角色登录统计**");
        // Same session update and server report as onRoleCreate, but the channel step goes through
        // the adapter's submitExtendData for every channel.
        UserSession.getInstance().extra = data.getRoleId();

        ApiClient.getInstance().requestRoleLogin(UserSession.getInstance(), data);
        channelHandler.submitExtendData(activity, data);

    }

    /**
     * 支付接口
     *
     * @param activity 用户上下文
     * @param info     支付信息
     */
    public void charge(final Activity activity, final CommonSdkChargeInfo info) {
        LogUtils.log("充值操作");

        // Whole seconds, so the throttle below counts in whole seconds.
        long currentTime = System.currentTimeMillis() / 1000;// 以秒为单位

        // A charge needs more than 3 seconds since the last accepted one. With lastChargeTime at
        // 100, a call at 103 is dropped without any message and a call at 104 goes ahead.
        if (currentTime - lastChargeTime > 3) { // 避免短时间内重复支付

            // The time is recorded before the dialog check. A call that then returns because a
            // dialog is still showing still restarts the 3-second window.
            lastChargeTime = currentTime;

            // A new loading dialog is shown when none exists or the old one has closed. If one is
            // still showing, no order request is made.
            if (loadingDialog == null) {
                loadingDialog = NoticeDialogs.showContentDialog(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_charge_get_info")), false, false);
            } else if (!loadingDialog.isShowing()) {
                loadingDialog = NoticeDialogs.showContentDialog(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_charge_get_info")), false, false);
            } else {
                return;
            }
            // Every reply, empty or not, closes the loading dialog first and is then handled.
            ApiClient.getInstance().requestPayOrder(info, new ResultCallback2() {
                @Override
                public void onResult(String data) {
                    cancelLoadingDialog();
                    handleOrderResult(info, data);
                }
            });
        }

    }

    /**
     * Any failure shows an error dialog and pay is not called: an empty body, a nonzero code, bad
     * JSON, or no order_id.
     */
    protected void handleOrderResult(final CommonSdkChargeInfo chargeInfo, String data) {
        // On success, the order id and charge info are stored in GameConfig before the adapter's
        // pay is called.
        try {
            if (!TextUtils.isEmpty(data)) {
                LogUtils.log("order result:" + data);
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") != 0) {
                    showError(activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_charge_get_info_error")));
                } else {
                    // 请求订单成功
                    String jsonStr = InitInfoParser.decodeData(jsonObject.getJSONObject("data"));
                    // jsonStr is the reply's data object after InitInfoParser.decodeData; it is
                    // parsed again to read order_id.
                    JSONObject orderJson = new JSONObject(jsonStr);
                    LogUtils.log("result:" + jsonStr);
                    if (orderJson.has("order_id")) {

                        // Order id and charge info go into GameConfig before pay, so the channel
                        // can read them during payment.
                        GameConfig.getInstance().orderId = orderJson.getString("order_id");
                        GameConfig.getInstance().chargeInfo = chargeInfo;
                        channelHandler.pay(activity, chargeInfo);
                    } else {
                        // The message is taken from the outer reply. If that reply has no msg,
                        // getString throws and the catch shows the generic charge error instead.
                        showError(jsonObject.getString("msg"));
                    }

                }


            } else {
                showError(activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_charge_get_info_error")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError(activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_charge_get_info_error")));
        }
    }

    /**
     * Logs the message and shows it in a dialog on the saved activity, not on any activity passed
     * to the caller.
     */
    void showError(String message) {
        LogUtils.log("**** TrivialDrive Error: " + message);
        NoticeDialogs.showContentDialog(activity, message, true, false);
    }


    public void login(Activity activity, CommonSdkLoginInfo info) {
        // Before a successful init, only a failure toast is shown. After init, a null adapter
        // means nothing happens.
        if (!initSuccess) {
            FileUtil.showMessage(activity, activity.getResources().getString(ResourceUtil.getResId(activity, "string", "kkk_common_init_failure")));
        } else if (channelHandler != null) {
            channelHandler.login(activity, info);
        }
    }


    /**
     * Saves the activity and the callback, sets the server region from info, and picks the adapter
     * by channel id. It then starts doInit. For an id other than 1000, 1001 or 1002,
     * channelHandler keeps its previous value, which is null on the first call. In that case
     * doInit is skipped and the callback is never called.
     */
    public void init(Activity activity, final CommonSdkInitInfo info, final CommonSdkCallBack callback) {
        LogUtils.log("初始化操作");
        this.activity = activity;
        UserSession.getInstance().callback = callback;

        LogUtils.log("获取地区位置:" + info.getLocation());
        ApiClient.getInstance().setRegionType(info.getLocation());


        switch (DeviceInfo.getPlatformChannelId(activity)) {
            case 1000: {
                channelHandler = new JcSdkAdapter();
            }
            break;
            case 1001: {
                channelHandler = new EfunSdkAdapter();
            }
            break;
            case 1002: {
                channelHandler = new TapfunsChannel();
            }
            break;
        }

        if (channelHandler != null) {
            doInit(activity, info, callback);
        }
    }


    /**
     * 配置分享事件
     */
    public void shareFacebook(Activity context, CommonSdkShareInfo shareInfo) {
        // Share, like and invite here go only to channel 1000's static JcSdkAdapter methods. Other
        // channels ignore them.
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1000) {
            JcSdkAdapter.shareFacebook(context, shareInfo);
        }
    }

    public void likeFacebook(Activity context, String url) {
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1000) {
            JcSdkAdapter.likeFacebook(context, url);
        }
    }

    public void inviteFacebook(Activity context, String url, String previewImageUrl) {
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1000) {
            JcSdkAdapter.inviteFacebook(context, url, previewImageUrl);
        }
    }


    /**
     * 自定义追踪事件
     */
    public void logCustomEvent(Activity context, int eventType, String eventName, Bundle eventValue) {
        LogUtils.log("自定义事件:" + eventName);
        // The event is always logged but is forwarded only on channel 1000.
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1000) {
            JcSdkAdapter.logEvent(context, eventType, eventName, eventValue);
        }
    }

    /**
     * 分享事件
     */
    public void share(Activity context, CommonSdkShareInfo shareInfo) {
        // share and trackEvent are acted on only for channel 1001.
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1001) {
            EfunSdkAdapter.share(context, shareInfo);
        }
    }


    public void trackEvent(Activity context, String eventName) {
        if (DeviceInfo.getPlatformChannelId(this.activity) == 1001) {
            EfunSdkAdapter.trackEvent(context, eventName);
        }

    }


}
