/*
 * Bridges the shared PlatformSdk interface to the Efun SDK. Each call fills an Efun entity,
 * attaches a callback where a result matters, and passes the entity to the EfunSDK singleton.
 * Login results are written into the UserSession singleton and handed on to LoginHelper. Every
 * logout path, whether from account settings, switching accounts or logging out, goes through
 * clearSession and reports logoutOnFinish. pay, submitExtendData and openPlatform send whatever
 * sdkUserId holds at that moment, which is the value stored by the last successful login.
 */
package com.draritro.overseasdk.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.efun.core.callback.EfunPayCallBack;
import com.efun.core.tools.EfunLogUtil;
import com.efun.os.uicallback.EfunUICallBack;
import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.platform.login.comm.callback.OnEfunLoginListener;
import com.efun.sdk.callback.EfunShareCallback;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunPayType;
import com.efun.sdk.entrance.constant.EfunShareType;
import com.efun.sdk.entrance.entity.EfunAdsWallEntity;
import com.efun.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunLogoutEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunPlatformEntity;
import com.efun.sdk.entrance.entity.EfunSettingEntity;
import com.efun.sdk.entrance.entity.EfunShareEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;
import com.efun.web.ads.inter.EfunAdsWeb;
import com.draritro.overseasdk.api.CommonSdkCallBack;
import com.draritro.overseasdk.api.GameConfig;
import com.draritro.overseasdk.api.PlatformSdk;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.entry.CommonSdkChargeInfo;
import com.draritro.overseasdk.entry.CommonSdkExtendData;
import com.draritro.overseasdk.entry.CommonSdkInitInfo;
import com.draritro.overseasdk.entry.CommonSdkLoginInfo;
import com.draritro.overseasdk.entry.CommonSdkShareInfo;
import com.draritro.overseasdk.entry.SpecialEntry;
import com.draritro.overseasdk.util.DeviceInfo;
import com.draritro.overseasdk.util.FileUtil;
import com.draritro.overseasdk.util.LogUtils;
import com.draritro.overseasdk.util.LoginHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EfunSdkAdapter implements PlatformSdk{

	/**
	 * Downloads the image at url into the app's external cache as twitter_share.png and returns
	 * that local path. If the download returns false or throws IOException, the original url is
	 * returned unchanged. Every call writes the same file name, so each share overwrites the
	 * previous image.
	 */
	private static String resolveShareImage(Context context, String url)
    {
        String destPath = context.getExternalCacheDir() + "/" + "twitter_share.png";
        try {
            if(FileUtil.downloadFile(url, destPath)){
            	return destPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }
	
	/**
	 * Turns on Efun debug and info logging and creates the SDK with a null saved state. It then
	 * starts the ads and the ads wall. initOnFinish is reported with code 0 as soon as these calls
	 * return, without waiting for any Efun callback.
	 */
	@Override
	public void init(Activity activity, CommonSdkInitInfo initInfo, final CommonSdkCallBack callback) {
		LogUtils.log("Efun 初始化操作");
		//设置输出日志
		EfunLogUtil.enableDebug(true);
		EfunLogUtil.enableInfo(true);
		//初始化
		EfunSDK.getInstance().onCreate(activity, null);
        EfunSDK.getInstance().efunAds(activity);
        this.showAdsWall(activity);
		callback.initOnFinish("init success", 0);
	}

	@Override
	public void login(final Activity activity, CommonSdkLoginInfo loginInfo) {
		LogUtils.log("Efun 登录操作");
		EfunLoginEntity efunLoginEntity = new EfunLoginEntity();
		efunLoginEntity.setEfunCallBack(new OnEfunLoginListener() {
			
			@Override
			public void onFinishLoginProcess(LoginParameters loginParameters) {
				if("1000".equals(loginParameters.getCode()) || "1006".equals(loginParameters.getCode())){
					LogUtils.log("efun登录成功：userId:"+String.valueOf(loginParameters.getUserId()));
					UserSession.getInstance().loginType ="efun";
					UserSession.getInstance().sdkUserId =String.valueOf(loginParameters.getUserId());
					// The session token is a JSON string holding the Efun sign and timestamp. If
					// building it throws JSONException, the exception is only printed and
					// LoginHelper.startLogin is skipped, although loginType and sdkUserId are
					// already set.
					JSONObject data = new JSONObject();
			        try {
			            data.put("token", loginParameters.getSign());
			            data.put("timestamp", loginParameters.getTimestamp());
			
						UserSession.getInstance().token = data.toString();
			            LoginHelper.startLogin(activity);
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
				}else if("1101".equals(loginParameters.getCode())){//登录取消
					LogUtils.log("efun登录取消");
					LoginHelper.handleLoginFailure(activity);
				}else{//登录失败
					LogUtils.log("efun登录失败");
					FileUtil.showMessage(activity, loginParameters.getMessage());
					LoginHelper.handleLoginFailure(activity);
				}
			}
		});
		EfunSDK.getInstance().efunLogin(activity, efunLoginEntity);
	}

	/**
	 * Shows no exit UI and returns false.
	 */
	@Override
	public boolean showExitView(Activity activity) {
		return false;
	}

	/**
	 * A logout made from Efun's settings screen clears the local session through the same
	 * clearSession that logout and switchAccount use.
	 */
	@Override
	public void openAccountCenter(final Activity activity) {
		LogUtils.log("Efun 账户设置");
		EfunSettingEntity efunSettingEntity = new EfunSettingEntity();
		efunSettingEntity.setEfunCallBack(new EfunUICallBack.EfunUiLogoutCallBack(){

			@Override
			public void callback() {
				clearSession();
			}
			
		});
		EfunSDK.getInstance().efunSystemSetting(activity, efunSettingEntity);
		
	}
	
	/**
	 * Called only from init. The close callback is empty, so closing the wall triggers nothing in
	 * this adapter.
	 */
	private void showAdsWall(Context context){
		LogUtils.log("Efun 广告墙");
		EfunAdsWallEntity adsWallEntity = new EfunAdsWallEntity();
		// The ads wall is flagged to be shown before login, which matches it being called from
		// init.
		adsWallEntity.setCallBeforeLogin(true);
		adsWallEntity.setEfunCallBack(new EfunAdsWeb.CloseCallBack(){

			@Override
			public void webViewClosed() {
				
			}
			
		});
		EfunSDK.getInstance().efunAdsWall(context, adsWallEntity);	
	}
	/**
	 * Resets sdkUserId, userId and loginType to empty strings, leaves token as it is, then reports
	 * logoutOnFinish with code 0. UserSession's callback must be set before any logout callback
	 * fires, or the last line throws NullPointerException.
	 */
	private static void clearSession(){
		UserSession.getInstance().sdkUserId ="";
		UserSession.getInstance().userId ="";
		UserSession.getInstance().loginType ="";
		UserSession.getInstance().callback.logoutOnFinish("logout success", 0);
	}


	@Override
	public void pay(Activity activity, CommonSdkChargeInfo chargeInfo) {
		LogUtils.log("Efun 充值操作");
		EfunPayEntity efunPayEntity = new EfunPayEntity();
		efunPayEntity.setEfunCallBack(new EfunPayCallBack() {

			@Override
			public void onPayFailure(Bundle bundle) {
				// 支付失败
				LogUtils.log("efun charge failure");
			}

			@Override
			public void onPaySuccess(Bundle bundle) {
				// 支付成功
				LogUtils.log("efun charge success");
			}

		});
		// The role id fills both the credit id and the role id.
		efunPayEntity.setCreditId(chargeInfo.getRoleId());
		// The amount is divided by 100 and turned into a string. For example, 600 becomes "6.0"
		// and 1999 becomes "19.99".
		efunPayEntity.setPayMoney(chargeInfo.getAmount()/100.0+"");
		efunPayEntity.setPayType(EfunPayType.PAY_GOOGLE);
		efunPayEntity.setProductId(chargeInfo.getProductId());
		// The order id comes from GameConfig, not from chargeInfo, so it must be set before pay
		// is called.
		efunPayEntity.setRemark(GameConfig.getInstance().orderId);
		efunPayEntity.setRoleId(chargeInfo.getRoleId());
		efunPayEntity.setRoleLevel(chargeInfo.getRoleLevel());
		efunPayEntity.setRoleName(chargeInfo.getRoleName());
		// Empty after any clearSession, until the next Efun login succeeds.
		efunPayEntity.setUserId(UserSession.getInstance().sdkUserId);
		efunPayEntity.setServerCode(chargeInfo.getServerId());
		EfunSDK.getInstance().efunPay(activity, efunPayEntity);
		
	}

	@Override
	public void submitExtendData(Activity activity, CommonSdkExtendData extendData) {
		//扩展数据提交
		LogUtils.log("Efun 平台登录");
		EfunPlatformEntity platformEntity = new EfunPlatformEntity();  
		platformEntity.setCreditId(extendData.getRoleId());
		platformEntity.setRemark("");
		platformEntity.setRoleId(extendData.getRoleId());
		platformEntity.setRoleLevel(extendData.getRoleLevel());
		platformEntity.setRoleName(extendData.getRoleName());
		platformEntity.setServerCode(extendData.getServerId());
		platformEntity.setUserId(UserSession.getInstance().sdkUserId);
		platformEntity.setPlatformStatu(1);
		EfunSDK.getInstance().efunPlatformByStatu(activity,platformEntity);
	}
	
	public static void openPlatform(Activity activity,CommonSdkExtendData extendData) {
		LogUtils.log("Efun 平台");
		EfunPlatformEntity platformEntity = new EfunPlatformEntity();  
		platformEntity.setCreditId(extendData.getRoleId());
		platformEntity.setRemark("");
		platformEntity.setRoleId(extendData.getRoleId());
		platformEntity.setRoleLevel(extendData.getRoleLevel());
		platformEntity.setRoleName(extendData.getRoleName());
		platformEntity.setServerCode(extendData.getServerId());
		platformEntity.setUserId(UserSession.getInstance().sdkUserId);
		// The status comes from extendData.getExtendType() instead of the fixed 1 used in
		// submitExtendData.
		platformEntity.setPlatformStatu(extendData.getExtendType());
		System.out.println(platformEntity.getPlatformStatu());
		EfunSDK.getInstance().efunPlatformByStatu(activity,platformEntity);
	}

	/**
	 * Opens customer service with an empty entity; no result is reported.
	 */
	public static void openCustomerService(Activity activity){
		LogUtils.log("Efun 客服");
		//打开客服
		EfunCustomerServiceEntity customerServiceEntity = new EfunCustomerServiceEntity();
		EfunSDK.getInstance().efunCustomerService(activity, customerServiceEntity);
	}
	
	@Override
	public void switchAccount(final Activity activity, final CommonSdkLoginInfo loginInfo) {
		LogUtils.log("Efun 切换账号");
		EfunLogoutEntity logoutEntity = new EfunLogoutEntity();
		logoutEntity.setEfunCallBack(new EfunUICallBack.EfunUiLogoutCallBack(){

			@Override
			public void callback() {
				
				clearSession();
				
				login(activity, loginInfo);

			}
			
		});
		EfunSDK.getInstance().efunLogout(activity, logoutEntity);
	}

	@Override
	public void exit(Activity activity) {
		LogUtils.log("Efun Realease");
		//游戏销毁
		EfunSDK.getInstance().onDestroy(activity);
		
	}

	@Override
	public boolean logout(final Activity activity) {
		LogUtils.log("Efun 退出");
		EfunLogoutEntity efunLogoutEntity = new EfunLogoutEntity();
		efunLogoutEntity.setEfunCallBack(new EfunUICallBack.EfunUiLogoutCallBack(){

			@Override
			public void callback() {
				clearSession();
			}
			
		});
		EfunSDK.getInstance().efunLogout(activity, efunLogoutEntity);
		return true;
		
	}
	/**
	 * Reports a share result to the game as a SpecialEntry with event 103, sent as its toString()
	 * through UserSession's callback. Code 0 sets isFinish to true; any other code, such as the -1
	 * from a failed share, sets it to false.
	 */
	private static void notifySpecial(Activity activity,int code){
		SpecialEntry spEntry = new SpecialEntry();
		spEntry.event = 103;
		if(code==0){
			spEntry.isFinish = true;
		}else{
			spEntry.isFinish = false;
		}
        spEntry.platformChanleId = DeviceInfo.getPlatformChannelId(activity);
        
		UserSession.getInstance().callback.SpecialOnFinish(spEntry.toString());
	}
	/**
	 * The result reaches the game only through notifySpecial, not through a return value.
	 */
	public static void share(final Activity activity, CommonSdkShareInfo shareInfo) {
		LogUtils.log("Efun 分享");
		EfunShareEntity shareEntity = new EfunShareEntity();
		shareEntity.setEfunCallBack(new EfunShareCallback() {
			
			@Override
			public void onShareSuccess(Bundle bundle) {
				// 分享成功
				notifySpecial(activity,0);
				
			}
			
			@Override
			public void onShareFail(Bundle bundle) {
				// 分享失败
				notifySpecial(activity,-1);
			}
		});
		//设置分享链接URL
		shareEntity.setShareLinkUrl(shareInfo.getContentURL());
		//分享描述设置
		shareEntity.setShareDescrition(shareInfo.getContentDescription());
		//分享标题设置
		shareEntity.setShareLinkName(shareInfo.getContentTitle());
		// shareType 0 uses a network image URL with Facebook. Types 1 and 2 first download the
		// local image URL into the cache and use Twitter or LINE. Any other value sets neither a
		// picture nor a share type before efunShare runs.
		if(0==shareInfo.getShareType()){
			//是否为本地图片
			shareEntity.setLocalPicture(false);
			//分享图片URL(网络URL)
			shareEntity.setSharePictureUrl(shareInfo.getImageURL());
			shareEntity.setShareType(EfunShareType.EFUN_SHARE_FACEBOOK);
		}else if(1==shareInfo.getShareType()){
			//是否为本地图片
			shareEntity.setLocalPicture(true);
			//分享图片URL(本地URL)
			shareEntity.setShareLocalPictureUrl(resolveShareImage(activity, shareInfo.getLocalImageURL()));
			shareEntity.setShareType(EfunShareType.EFUN_SHARE_TWITTER);
		}else if(2==shareInfo.getShareType()){
			//是否为本地图片
			shareEntity.setLocalPicture(true);
			//分享图片URL(本地URL)
			shareEntity.setShareLocalPictureUrl(resolveShareImage(activity, shareInfo.getLocalImageURL()));
			shareEntity.setShareType(EfunShareType.EFUN_SHARE_LINE);
		}
		EfunSDK.getInstance().efunShare(activity, shareEntity);
	}

	/**
	 * Passes the event name to Efun tracking exactly as given.
	 */
	public static void trackEvent(Activity activity,String event) {
		LogUtils.log("Efun Event");
		EfunTrackingEventEntity trackingEventEntity = new EfunTrackingEventEntity();
		trackingEventEntity.setEvent(event);
		EfunSDK.getInstance().efunTrackingEvent(activity, trackingEventEntity);
	}
	

}
