/*
 * The public entry point for the host game. It stores the host callback, configures ApiClient and
 * hands most calls to an SdkImpl created in init, while Facebook invite, share and like go
 * straight to FacebookHelper. init must come first: login checks for it, and reLogin, logout,
 * charge and accountCenter need the implementation it creates. charge writes the order id and
 * charge info into ChargeState before delegating, so the billing code can read them.
 */
package com.jc.overseasdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.ChargeState;
import com.jc.overseasdk.api.JCSdkCallBack;
import com.jc.overseasdk.api.SdkImplementation;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.impl.SdkImpl;
import com.jc.overseasdk.util.AccountStore;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.ResourceUtil;
import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.entry.JCSdkExtendData;
import com.jc.overseasdk.entry.JCSdkFbShareInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.JCSdkLoginInfo;

public class JCSdkManager {

    private static JCSdkManager _Instance;
    private Activity mActivity;
    /**
     * Set only after every init step has run, so an exception during init leaves it false and
     * login shows the init-failure message.
     */
    private Boolean isInit = false;

    /**
     * Synchronized, so concurrent first calls still yield a single manager.
     */
    public static synchronized JCSdkManager getInstance() {
        if (_Instance == null) {
            _Instance = new JCSdkManager();
        }
        return _Instance;
    }

    private SdkImplementation implementation;

    /**
     * 初始化SDK
     *
     * @param activity 传入activity
     */
    public void init(final Activity activity, JCSdkInitInfo initInfo,
            JCSdkCallBack jcSDKCallBack) {

        Logger.log("初始化操作");

        this.mActivity = activity;

        // Set first so that helpers started by SdkImpl.init can reach the host callback.
        UserSession.getInstance().callback = jcSDKCallBack;

        ApiClient.getInstance().setLocation(initInfo.getLocation());

        ApiClient.getInstance().init(mActivity);

        implementation = new SdkImpl();
        // A new SdkImpl is created on each init call and replaces any earlier one.
        implementation.init(activity, initInfo, jcSDKCallBack);

        isInit = true;

    }

    /**
     * 显示退出界面
     *
     * @param activity 传入activity
     */
    public void showExitView(Activity activity) {
        if (implementation != null) {
            implementation.showExitView(activity);
        }
    }

    /**
     * 判断是否有退出界面
     *
     * @param activity activity传入
     * @return true为有退出界面
     */
    public boolean hasExitView(Context activity) {
        // Returns true for any argument.
        return true;
    }

    /**
     * 用户登录
     *
     * @param activity 传入的activity
     */
    public void login(final Activity activity, JCSdkLoginInfo loginInfo) {
        // Before init, the user sees the kkk_common_init_failure message instead of a login
        // screen.
        if (!isInit) {
            AccountStore.showMessage(activity,
                    activity.getResources().getString(
                            ResourceUtil.getId(activity, "string", "kkk_common_init_failure")));
        } else if (implementation != null) {
            implementation.login(activity, loginInfo);
        }
    }

    /**
     * 重新登录，标识游戏内重登
     */
    public void reLogin(Activity activity, JCSdkLoginInfo loginInfo) {
        implementation.reLogin(activity, loginInfo);
    }

    /**
     * 账号注销登录
     *
     * @return 注销登录结果
     */
    public boolean logout(Activity activity) {
        return implementation.logout(activity);
    }

    /**
     * 发起充值
     *
     * @param info 传入JCSdkChargeInfo信息
     */
    public void charge(Activity activity, JCSdkChargeInfo info) {

        Logger.log("充值操作");

        // 设置订单id：
        ChargeState.getInstance().orderId = info.getOrderId();

        // 设置充值信息。
        ChargeState.getInstance().chargeInfo = info;

        implementation.charge(activity, info);
    }

    /**
     * 提交角色信息
     */
    public void submitExtendData(Activity activity, JCSdkExtendData extendData) {

        Logger.log("同步RoleId");
        // Only the role id is kept from the extend data.
        UserSession.getInstance().roleId = extendData.getRoleId();

    }


    public void syncUserId(String masterUserId) {

        // Null or empty ids are ignored, so an existing masterUserId is kept.
        if (!TextUtils.isEmpty(masterUserId)) {
            Logger.log("同步userIdKKK");
            UserSession.getInstance().masterUserId = masterUserId;
        }
    }

    public void accountCenter(Activity activity) {
        implementation.accountCenter(activity);
    }

    public void sendGolds(int gold) {

    }

    public void onDestroy(Activity activity) {
        if (implementation != null) {
            implementation.onDestroy(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls a static SdkImpl method, so forwarding does not depend on the implementation
        // created in init.
        SdkImpl.onActivityResult(requestCode, resultCode, data);
    }

    public void fbInvite(Activity activity, String applinkUrl, String previewImageUrl) {
        FacebookHelper.getInstance().invite(activity, applinkUrl, previewImageUrl);
    }

    public void fbShare(Activity activity, JCSdkFbShareInfo shareInfo) {
        FacebookHelper.getInstance().share(activity, shareInfo);
    }

    public void fbLike(Activity activity, String objectUrl) {
        FacebookHelper.getInstance().like(activity, objectUrl);
    }

    public void logEvent(Activity activity, int event, String eventName, Bundle para) {
        // Ignored before init. Event 0 logs only the name, 1 logs the name with the bundle, and
        // any other value does nothing.
        if (isInit) {
            Logger.log("自定义事件:" + event + ":" + eventName);
            switch (event) {
                case 0:
                    SdkImpl.logEvent(activity, eventName);
                    break;
                case 1:
                    SdkImpl.logEvent(activity, eventName, para);
                    break;

                default:
                    break;
            }
        }
    }
}
