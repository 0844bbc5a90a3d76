/*
 * Second stage of login. After a channel SDK success has filled UserSession, startLogin sends the
 * session to the server through ApiClient. handleLoginResponse then decrypts the reply, stores the
 * server user id, timestamp and sign, and reports through UserSession's callback.
 * handleLoginFailure is the shared failure path, used here and by the channel adapter.
 */
package com.draritro.overseasdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draritro.overseasdk.api.ApiClient;
import com.draritro.overseasdk.api.ResultCallback2;
import com.draritro.overseasdk.api.UserSession;
import com.draritro.overseasdk.channel.JcSdkAdapter;
import com.draritro.overseasdk.dialog.ExitDialog;
import com.draritro.overseasdk.entry.parser.InitInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

	public static void startLogin(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(
                ResourceUtil.getResourceId(activity, "layout", "kkk_common_loading"), null);
        TextView prompt = (TextView)view.findViewById(
                ResourceUtil.getResourceId(activity, "id", "kkk_loading_prompt"));
        prompt.setText(ResourceUtil.getResourceId(activity, "string", "kkk_common_verify_login_info"));
        final ExitDialog loadingDialog = new ExitDialog(activity, view);
        // The player can't dismiss the loading dialog; it closes in the callback for every result,
        // before the response is handled.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        
        ApiClient.getInstance().requestLogin(UserSession.getInstance(), new ResultCallback2() {
			@Override
			public void onResult(String result) {
				loadingDialog.dismiss();
				handleLoginResponse(activity, result);
			}
		});
	}

	protected static void handleLoginResponse(Activity activity, String result) {
		try {
	        JSONObject rpcResult = new JSONObject(result);
	        // A missing code or data field, or a response that isn't JSON, ends in the
	        // JSONException handler and becomes a login failure.
	        int retCode = rpcResult.getInt("code");
    		
	        boolean success = retCode == 0;
	        if (success) {
	        	JSONObject data = rpcResult.getJSONObject("data");
	        	String encryptedData = data.getString("d");
	        	String hashedTimestamp = HashUtils.hash(data.getString("ts"));
	        	// 解密密钥由时间戳的哈希派生
	        	String key = KeyUtils.deriveKey(hashedTimestamp + hashedTimestamp);
	        	String decryptedData = AesUtils.decrypt(encryptedData, key);
	        	LogUtils.log("Acme登录请求结果:" + decryptedData);
	        	JSONObject decryptedJson = new JSONObject(decryptedData);
	        	String user3KId = decryptedJson.getString("user_id");
	        	// The session timestamp and sign come from the decrypted payload, not from the
	        	// outer ts.
	        	UserSession.getInstance().timestamp = decryptedJson.getString("ts");
	        	UserSession.getInstance().sign = decryptedJson.getString("sn");
	        	UserSession.getInstance().userId = user3KId;
	        	UserSession.getInstance().platformChannelId = DeviceInfo.getPlatformChannelId(activity);
	        	LogUtils.log("AcmeUserId:" + user3KId);
	        	
	        	// The user id is synced to JcSdkAdapter only for platform channel 1000, and only
	        	// when the id is non-empty.
	        	if (!TextUtils.isEmpty(user3KId) && DeviceInfo.getPlatformChannelId(activity) == 1000) {
		        	JcSdkAdapter.syncUserId(user3KId);
	        	}
	        	
				// statusCode 0 is set before the session, as text, is passed to loginOnFinish with
				// code 0.
				UserSession.getInstance().statusCode = 0;
				UserSession.getInstance().callback.loginOnFinish(
						UserSession.getInstance().toString(), 0);
				
				FileUtil.showToast(activity, 
						activity.getResources().getString(
								ResourceUtil.getResourceId(
										activity, "string", "kkk_common_login_success")));
				
				// A notice dialog follows only when init parsing produced a notice entry.
				if(InitInfoParser.getInstance().noticeEntry != null) {
					LogUtils.log("公告通知操作");
					NoticeDialogs.showNoticeDialog(activity);
				}
				
	        } else {
	        	// 登录失败
	        	handleLoginFailure(activity);
	        }

	        
	    } catch (JSONException e1) {
	        e1.printStackTrace();
	        handleLoginFailure(activity);
	    }
	}

	public static void handleLoginFailure(Context context) {
		UserSession session = UserSession.getInstance();
		// Clears both user ids, the timestamp and the sign, and sets statusCode to -1 before
		// reporting. userName, token and loginType keep their values.
		session.statusCode = -1;
		session.sdkUserId = "";
		session.userId = "";
		session.timestamp = "";
		session.sign = "";
		UserSession.getInstance().callback.loginOnFinish(
				session.toString(), -1);
		FileUtil.showToast(context, 
				context.getResources().getString(
						ResourceUtil.getResourceId(
								context, "string", "kkk_common_login_failure")));
	}

}
