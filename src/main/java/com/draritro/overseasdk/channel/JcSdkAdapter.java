/*
 * Bridges the shared PlatformSdk interface to JCSdkManager. init combines the product ids, Google
 * login and pay keys and service URL from InitInfoParser with the fields of initInfo. It also
 * registers one JCSdkCallBack whose handlers forward results to the caller's callback, except
 * login, which fills UserSession and hands control to LoginHelper. The initialized flag set by
 * init decides whether showExitView uses the JC exit view or a local dialog. Static helpers pass
 * activity results, custom events, Facebook share, like and invite, and user id sync straight to
 * the manager.
 */
package com.draritro.overseasdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jc.overseasdk.JCSdkManager;
import com.jc.overseasdk.api.JCSdkCallBack;
import com.jc.overseasdk.entry.JCSdkChargeInfo;
import com.jc.overseasdk.entry.JCSdkExtendData;
import com.jc.overseasdk.entry.JCSdkFbShareInfo;
import com.jc.overseasdk.entry.JCSdkInitInfo;
import com.jc.overseasdk.entry.JCSdkLoginInfo;
import com.draritro.overseasdk.api.CommonSdkCallBack;
import com.draritro.overseasdk.api.GameConfig;
import com.draritro.overseasdk.api.PlatformSdk;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.dialog.ExitDialog;
import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.draritro.overseasdk.entry.CommonSdkShareInfo;
import com.draritro.overseasdk.entry.parser.InitInfoParser;
import com.draritro.overseasdk.util.LogUtils;
import com.draritro.overseasdk.util.LoginHelper;
import com.draritro.overseasdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JcSdkAdapter implements PlatformSdk {
    /**
     * Set as soon as init is entered, not when init finishes. showExitView uses it to choose which
     * exit UI to show.
     */
    private boolean initialized = false;
    
    /**
     * Passes the request code, result code and Intent through to the manager unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("3K ActivityResult回调");
        JCSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The event type, name and Bundle are forwarded as given, with no checks.
     */
    public static void logEvent(Activity activity,int eventType, String eventName,Bundle eventValue){
        LogUtils.log("3K自定义事件");
        JCSdkManager.getInstance().logEvent(activity,eventType,eventName, eventValue);
    }
    
    /**
     * Copies each shared share field one to one into a JCSdkFbShareInfo, including the bitmap,
     * image path and video Uri arrays. No result is reported from here.
     */
    public static void shareFacebook(Activity activity, CommonSdkShareInfo shareInfo){
        LogUtils.log("3K Facebook分享");
        JCSdkFbShareInfo fbInfo=new JCSdkFbShareInfo();
        //设置分享内容描述
        fbInfo.setContentDescription(shareInfo.getContentDescription());
        //设置分享标题
        fbInfo.setContentTitle(shareInfo.getContentTitle());
        //设置分享链接URL
        fbInfo.setContentURL(shareInfo.getContentURL());
        //设置分享图片Bitmap数组
        fbInfo.setImageBitmaps(shareInfo.getImageBitmaps());
        //设置分享图片path数组
        fbInfo.setImageURL(shareInfo.getImageURL());
        //设置分享视频文件Uri数组
        fbInfo.setVideoFileUris(shareInfo.getVideoFileUris());
        
        JCSdkManager.getInstance().fbShare(activity, fbInfo);
    }
    
    public static void likeFacebook(Activity activity, String objectName){
        LogUtils.log("3K Facebook赞");
        // The object name is passed straight to the manager's like call.
        JCSdkManager.getInstance().fbLike(activity, objectName);
    }
    
    public static void inviteFacebook(Activity activity, String applinkUrl,String previewImageUrl){
        
        LogUtils.log("3K Facebook邀请");
        // The app link and preview image URLs are forwarded unchanged.
        JCSdkManager.getInstance().fbInvite(activity, applinkUrl, previewImageUrl);
    }
    /**
     * Only the manager is told; UserSession is not changed.
     */
    public static void syncUserId(String userId){
        LogUtils.log("3K同步userId");
        JCSdkManager.getInstance().syncUserId(userId);
    }
    
    /**
     * Local exit dialog, used when init has not run. The layout and view ids are looked up by
     * name at runtime, so those resources must exist under exactly these names.
     */
    private void showExitDialog(final Activity activity){
        LogUtils.log("游戏退出");
        LayoutInflater inflater = activity.getLayoutInflater();
        int layoutResId = ResourceUtil.getResourceId(activity, "layout", "kkk_common_dialog_exit");
        View layout = inflater.inflate(layoutResId, null);
        final ExitDialog dialog = new ExitDialog(activity,layout);
        dialog.show();
        
        View okView = layout.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_exit_ok"));
        View cancelView = layout.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_exit_cancel"));
        
        // Cancel only closes the dialog and reports nothing.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // Confirm closes the dialog and reports exitViewOnFinish with code 0 through UserSession's
        // callback, which must be set by then or this throws NullPointerException.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserSession.getInstance().callback.exitViewOnFinish("exit game", 0);
            }
        });
    }

    @Override
    public void pay(Activity activity, CommonSdkChargeInfo chargeInfo) {
        LogUtils.log("3K充值操作");
		JCSdkChargeInfo sdkChargeInfo=new JCSdkChargeInfo();
		sdkChargeInfo.setAmount(chargeInfo.getAmount());
		sdkChargeInfo.setCallBackInfo(chargeInfo.getCallBackInfo());
		sdkChargeInfo.setCallbackURL(chargeInfo.getCallbackURL());
		sdkChargeInfo.setChargeMount(chargeInfo.getChargeMount());
		sdkChargeInfo.setDes(chargeInfo.getDes());
		sdkChargeInfo.setGameName(chargeInfo.getGameName());
		sdkChargeInfo.setIsMMPay(chargeInfo.getIsMMPay());
		sdkChargeInfo.setKkkSerect(chargeInfo.getKkkSerect());
		sdkChargeInfo.setLastMoney(chargeInfo.getLastMoney());
		sdkChargeInfo.setOnlyNeedPay(chargeInfo.isOnlyNeedPay());
		sdkChargeInfo.setOrderId(GameConfig.getInstance().orderId);
		sdkChargeInfo.setProductId(chargeInfo.getProductId());
		sdkChargeInfo.setProductName(chargeInfo.getProductName());
		sdkChargeInfo.setRate(chargeInfo.getRate());
		sdkChargeInfo.setRoleId(chargeInfo.getRoleId());
		sdkChargeInfo.setRoleLevel(chargeInfo.getRoleLevel());
		sdkChargeInfo.setRoleName(chargeInfo.getRoleName());
		sdkChargeInfo.setServerId(chargeInfo.getServerId());
		sdkChargeInfo.setServerName(chargeInfo.getServerName());
		sdkChargeInfo.setSociaty(chargeInfo.getSociaty());
		sdkChargeInfo.setToken(chargeInfo.getToken());
		sdkChargeInfo.setUid(chargeInfo.getUid());
		sdkChargeInfo.setVipLevel(chargeInfo.getVipLevel());
		sdkChargeInfo.setVivoSign(chargeInfo.getVivoSign());
		JCSdkManager.getInstance().charge(activity, sdkChargeInfo);		
	}
	@Override
	public void submitExtendData(final Activity activity, CommonSdkExtendData extendData) {
		JCSdkExtendData sdkExtendData = new JCSdkExtendData();
		sdkExtendData.setRoleId(extendData.getRoleId());
		sdkExtendData.setRoleLevel(extendData.getRoleLevel());
		sdkExtendData.setRoleName(extendData.getRoleName());
		sdkExtendData.setServerId(extendData.getServerId());
		sdkExtendData.setServerName(extendData.getServceName());
		sdkExtendData.setUserMoney(extendData.getUserMoney());
		JCSdkManager.getInstance().submitExtendData(activity, sdkExtendData);
	}
	@Override
	public void init(final Activity activity, CommonSdkInitInfo initInfo, final CommonSdkCallBack callback) {
	    LogUtils.log("3K初始化操作");
	    // Because the flag is set before the manager's init runs, showExitView switches to the JC
	    // view even if that init later fails.
	    initialized = true;
	    JCSdkInitInfo sdkInitInfo=new JCSdkInitInfo();  
	    // These four values come from InitInfoParser, not from initInfo, so the parser must
	    // already hold them when init runs.
	    sdkInitInfo.listProductIds =InitInfoParser.getInstance().listProductIds;
	    sdkInitInfo.googleLoginKey =InitInfoParser.getInstance().googleLoginKey;
	    sdkInitInfo.googlePaykey =InitInfoParser.getInstance().googlePaykey;
	    sdkInitInfo.serviceUrl =InitInfoParser.getInstance().serviceUrl ;
	    sdkInitInfo.setDebug(initInfo.isDebug());
	    sdkInitInfo.setFromId3k(initInfo.getFromId3k());
	    sdkInitInfo.setLandScape(initInfo.isLandScape());
	    sdkInitInfo.setLauncherActivity(initInfo.getLauncherActivity());
	    sdkInitInfo.setLocation(initInfo.getLocation());
	    sdkInitInfo.setMMPay(initInfo.isMMPay());
	    sdkInitInfo.setProductName(initInfo.getProductName());
	    sdkInitInfo.setRate(initInfo.getRate());
	    // Every handler except loginOnFinish forwards its message and code unchanged to the
	    // callback given to init.
	    JCSdkManager.getInstance().init(activity, sdkInitInfo, new JCSdkCallBack() {
            
            @Override
            public void ReloginOnFinish(String result, int code) {
                callback.ReloginOnFinish(result, code);
            }
            
            @Override
            public void SpecialOnFinish(String result) {
                callback.SpecialOnFinish(result);
            }
            
            @Override
            public void chargeOnFinish(String message, int code) {
                callback.chargeOnFinish(message, code);
            }
            
            @Override
            public void exitViewOnFinish(String message, int code) {
                callback.exitViewOnFinish(message, code);
            }
            
            @Override
            public void initOnFinish(String message, int code) {
                callback.initOnFinish(message, code);
            }
            
            @Override
            public void loginOnFinish(String result, final int code) {
                // On code 0 the result is parsed as JSON and loginType, userId, token and extEmail
                // are stored in that order. getString throws on a missing key, so earlier fields
                // stay set and later ones keep their old values. startLogin sits after the try, so
                // it runs even when parsing fails. The caller's loginOnFinish is not called here,
                // and any non-zero code goes to handleLoginFailure.
                if (code==0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        UserSession.getInstance().loginType = json.getString("loginType");
                        UserSession.getInstance().sdkUserId = json.getString("userId");
                        UserSession.getInstance().token = json.getString("token");
                        UserSession.getInstance().extLoginInfo = json.getString("extEmail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LoginHelper.startLogin(activity);
                }else{
                    LoginHelper.handleLoginFailure(activity);
                }
            }
            
            @Override
            public void logoutOnFinish(String message, int code) {
                callback.logoutOnFinish(message, code);
            }
        });
	}
	@Override
	public void login(final Activity activity, CommonSdkLoginInfo loginInfo) {
	    LogUtils.log("3K登录操作");
	    JCSdkLoginInfo sdkLoginInfo = new JCSdkLoginInfo();
	    JCSdkManager.getInstance().login(activity,sdkLoginInfo);
	}
	/**
	 * Shows an exit UI and always returns true. It uses the JC exit view
	 * once init has been called, and the local dialog otherwise.
	 */
	@Override
	public boolean showExitView(Activity activity) {
	    LogUtils.log("3K游戏退出");
	    if (initialized) {
            JCSdkManager.getInstance().showExitView(activity);
        } else {
            //3K未初始化时显示自带的退出界面
            showExitDialog(activity);
        }
		return true;
	}
	@Override
	public void openAccountCenter(final Activity activity) {
	    LogUtils.log("3K进入账户中心");
	    JCSdkManager.getInstance().accountCenter(activity);
	}
	@Override
	public void switchAccount(final Activity activity, final CommonSdkLoginInfo loginInfo) {
	    LogUtils.log("3K切换账号");
	    JCSdkLoginInfo sdkLoginInfo=new JCSdkLoginInfo();
	    JCSdkManager.getInstance().reLogin(activity,sdkLoginInfo);
	}
	@Override
	public void exit(final Activity activity) {
	    LogUtils.log("3K Release");
        JCSdkManager.getInstance().onDestroy(activity);
	}
	@Override
	public boolean logout(final Activity activity) {
	    LogUtils.log("3K注销账户");
	    JCSdkManager.getInstance().logout(activity);
		return true;
	}
	
	
}
