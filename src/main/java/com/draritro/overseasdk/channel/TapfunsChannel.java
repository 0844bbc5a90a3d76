/*
 * Adapts the channel SDK reached through SDKEntry to the PlatformSdk interface. Each game-facing
 * call (init, login, pay, role data, account center, logout, exit) is forwarded to SDKEntry, and
 * the SDK's callbacks are mapped onto the shared UserSession singleton and its callback object.
 * init should run first, because it stores the game number that pay later sends as game_no. Login
 * has two stages: a channel success fills UserSession with the channel uid, name and a JSON token,
 * then LoginHelper.startLogin sends the session to the game server and reports the final result.
 * Login failures and a successful logout reset the session user fields.
 */
package com.draritro.overseasdk.channel;

import android.app.Activity;
import android.content.res.Configuration;

import com.deepsea.constant.UploadType;
import com.deepsea.login.LoginResult;
import com.deepsea.sdk.SDKEntry;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.LogoutCallback;
import com.deepsea.sdk.callback.PayCallback;
import com.draritro.overseasdk.api.CommonSdkCallBack;
import com.draritro.overseasdk.api.GameConfig;
import com.draritro.overseasdk.api.PlatformSdk;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.draritro.overseasdk.util.DeviceInfo;
import com.draritro.overseasdk.util.LogUtils;
import com.draritro.overseasdk.util.LoginHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TapfunsChannel implements PlatformSdk {
    /**
     * Resets the channel user id, game user id and login type on the shared session, then tells
     * the game that logout succeeded with code 0. It is reached only from the logout success
     * callback.
     */
    private static void clearSession() {
        UserSession.getInstance().sdkUserId = "";
        UserSession.getInstance().userId = "";
        UserSession.getInstance().loginType = "";

        UserSession.getInstance().callback.logoutOnFinish("logout success", 0);
    }

    @Override
    public void pay(final Activity activity, CommonSdkChargeInfo data) {
        LogUtils.log("tapfuns charge: " + data.toString());
        // Builds the flat string map that the channel pay call takes, from the logged-in session
        // user and the charge info. The amount is turned into text with +"", the product name is
        // sent as both order_name and product_name, and the product id is sent as both productId
        // and ext.
        HashMap<String,String> payParams=new HashMap<>();
        payParams.put("uid", UserSession.getInstance().sdkUserId);
        payParams.put("uname",UserSession.getInstance().userName);
        payParams.put("role_id",data.getRoleId());
        payParams.put("role_name",data.getRoleName());
        payParams.put("role_level",data.getRoleLevel());
        payParams.put("server_id",data.getServerId());
        payParams.put("server_name",data.getServerName());
        payParams.put("game_no", GameConfig.getInstance().gameNo);
        payParams.put("pay_money",data.getAmount()+"");
        payParams.put("order_desc",data.getDes());
        payParams.put("order_name",data.getProductName());
        payParams.put("product_name",data.getProductName());
        // rsa carries the google_public_key manifest meta-data, or an empty string when that entry
        // is absent.
        payParams.put("rsa", DeviceInfo.getGooglePublicKey(activity));
        payParams.put("productId",data.getProductId());
        payParams.put("ext",data.getProductId());
        payParams.put("ext1","");
        // The three outcomes are only written to the log; this method passes no pay result to
        // UserSession's callback.
        SDKEntry.getInstance(activity).pay(payParams, new PayCallback() {
            @Override
            public void onPaySuccess(int code, String msg) {
                // 支付成功回调
                LogUtils.log("tapfuns charge success");
            }
            @Override public void onPayFailed(int code, String msg) {
                // 支付失败回调
                LogUtils.log("tapfuns charge failure,"+msg);
            }
            @Override public void onPayError(String msg) {
                // 支付错误回调
                LogUtils.log("tapfuns charge error,"+msg);
            }
        },activity);
    }

    @Override
    public void submitExtendData(final Activity activity, CommonSdkExtendData data) {
        // Role data is always uploaded with the ENTERGAME type, whatever point in the game the
        // caller reports from.
        SDKEntry.getInstance(activity).uploadUserInfo(UploadType.ENTERGAME, activity,
                data.getRoleId(),
                data.getRoleName(),
                data.getRoleLevel(),
                data.getServerId(),
                data.getServceName(),
                data.getUserMoney(),
                data.getVipLevel());
    }

    @Override
    public void init(final Activity activity, CommonSdkInitInfo data, final CommonSdkCallBack callBack)
    {
        LogUtils.log("tapfuns init");
        // Cached before SDK init so that pay can later send it as game_no. It is empty when the
        // manifest has no game_id entry.
        GameConfig.getInstance().gameNo = DeviceInfo.getGameId(activity);
        // Every orientation other than landscape, including undefined, is passed to the SDK as
        // false.
        final boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        SDKEntry.getInstance(activity).initSDK(activity, isLandscape, new InitCallback() {
            @Override public void onInitSuccess(int code, String msg) {
                LogUtils.log("tapfuns init success------------");
                callBack.initOnFinish("init success", 0);
            }

            // Error and failure are handled the same way: the game gets code -1 and the channel's
            // message is not passed on.
            @Override public void onInitError(String msg) {
                LogUtils.log("tapfuns init error");
                callBack.initOnFinish("init error", -1);
            }

            @Override public void onInitFailed(int code, String msg) {
                LogUtils.log("tapfuns init error");
                callBack.initOnFinish("init error", -1);
            }
        },false,false);
    }

    @Override
    public void login(final Activity activity, CommonSdkLoginInfo data) {
        LogUtils.log("tapfuns login");
        SDKEntry.getInstance(activity).login(activity, new LoginCallback() {
            @Override
            public void onLoginError(String msg) {
                LogUtils.log("tapfuns login error，"+msg);
                LoginHelper.handleLoginFailure(activity);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                LogUtils.log("tapfuns login failed, "+msg);
                LoginHelper.handleLoginFailure(activity);
            }

            @Override public void onLoginSuccess(int code, LoginResult loginResult) {
                // A success callback with a non-zero code is still treated as a login failure.
                if(code == 0){
                    String userId = loginResult.getUid();
                    String userName = loginResult.getUname();
                    LogUtils.log("tapfuns login success：userId:"+userId);
                    UserSession.getInstance().loginType = "tapfuns";
                    UserSession.getInstance().sdkUserId = userId;
                    UserSession.getInstance().userName = userName;

                    // The session token becomes a JSON string holding the channel token, its
                    // timestamp and the game_id meta-data. It reaches the server login through
                    // UserSession in startLogin.
                    JSONObject sid=new JSONObject();
                    try {
                        sid.put("token",loginResult.getToken());
                        sid.put("timestamp",loginResult.getTimeStamp());
                        sid.put("game_code", DeviceInfo.getGameId(activity));
                        UserSession.getInstance().token = sid.toString();
                        // Server login starts only after the token has been stored on the session.
                        LoginHelper.startLogin(activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    LogUtils.log("tapfuns login failed");
                    LoginHelper.handleLoginFailure(activity);
                }
            }
        });
    }

    @Override
    public boolean showExitView(final Activity activity) {
        LogUtils.log("tapfuns exit");
        // The game is told to exit only when the player confirms. A declined prompt produces no
        // callback at all.
        SDKEntry.getInstance(activity).exitGame(activity, new ExitCallback() {
            public void onExit(boolean isExit) {
                if (isExit) {
                    LogUtils.log("tapfuns exit confirm");
                    UserSession.getInstance().callback.exitViewOnFinish("exit game", 0);
                }
            }
        });
        // Returns true at once to mark the exit view as handled; the player's choice arrives later
        // through the callback.
        return true;
    }

    @Override
    public void openAccountCenter(final Activity activity) {
        LogUtils.log("tapfuns show user center");
        SDKEntry.getInstance(activity).showUserCenter(activity);
    }

    @Override
    public void switchAccount(final Activity activity, CommonSdkLoginInfo data) {
        LogUtils.log("tapfuns relogin");
        // A new channel login is started right after the logout request is issued, with the same
        // login info.
        logout(activity);
        login(activity, data);
    }

    @Override
    public void exit(final Activity activity) {
        /**
         * 释放SDK资源
         */
        LogUtils.log("tapfuns on destroy");
        // Releases channel SDK resources only; UserSession is left untouched here.
        SDKEntry.getInstance(activity).sdkOnDestroy(activity);
    }

    @Override
    public boolean logout(final Activity activity) {
        LogUtils.log("tapfuns logout");
        // The call is asynchronous. The session is cleared and the game notified only in
        // onLogoutSuccess, and a failed logout is only logged.
        SDKEntry.getInstance(activity).logOut(activity, new LogoutCallback() {
            @Override
            public void onLogoutFailed() {
                LogUtils.log("tapfuns logout failed");
            }

            @Override
            public void onLogoutSuccess() {
                clearSession();
                LogUtils.log("tapfuns logout success");
            }
        });

        // true means only that the logout request was issued, not that it succeeded.
        return true;
    }
}
