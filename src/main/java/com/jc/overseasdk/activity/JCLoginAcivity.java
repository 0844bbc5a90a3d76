/*
 * Runs the sign-in flow as a series of CustomDialog windows shown over a blank activity: a login
 * dialog, a register dialog, a failure dialog, and a loading dialog that cannot be cancelled while
 * a request is in flight. Every button in these dialogs is wired to this activity's onClick, which
 * first dismisses all dialogs and then either shows the next one or starts an action.
 * Username/password login and registration check their input, call ApiClient, and on code 0 fill
 * the shared UserSession, save the login state and the account, then finish. Google and Facebook
 * sign-in hand loginCallback to their helpers. Child pages return through onActivityResult, where
 * the request code decides which dialog reopens.
 */
package com.jc.overseasdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.api.UserSession;
import com.jc.overseasdk.FacebookHelper;
import com.jc.overseasdk.GoogleLoginManager;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.ResourceUtil;
import com.jc.overseasdk.util.LoginStateSaver;
import com.jc.overseasdk.util.AccountStore;
import com.jc.overseasdk.dialog.CustomDialog;
import com.jc.overseasdk.entry.UserInfo;
import com.jc.overseasdk.entry.config.SdkConfig;
import com.litesuits.common.assist.Network;
import com.litesuits.common.assist.Toastor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class JCLoginAcivity extends Activity implements OnClickListener{

	//fb和google登录的回调
	private ApiCallback loginCallback = new ApiCallback() {
		// Both the Google and Facebook helpers receive this same callback, so whatever either one
		// reports goes to onThirdPartyResult.
		@Override
		public void onResult(String result) {
			onThirdPartyResult(result);
		}
	};

	/**
	 * Each show method builds a new dialog and overwrites its field, so dismissDialogs only
	 * reaches the most recent instance of each kind.
	 */
	private CustomDialog loginDialog ;
	private CustomDialog registerDialog ;
	private CustomDialog loginFailedDialog ;
	//登陆界面的用户名和密码
	private EditText loginUsername ;
	private EditText loginPassword ;
	//注册界面的用户名和密码
	private EditText registerUsername ;
	private EditText registerPassword ;
	/**
	 * A plain View kept as the whole content so that onPause can repaint it; all visible UI lives
	 * in the dialogs.
	 */
	private View backgroundView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用空白View作为内容视图,界面由对话框显示
		backgroundView = new View(this);
		setContentView(backgroundView);
		// The login dialog opens at once and is the root of the flow: cancelling it finishes the
		// activity.
		showLoginDialog() ;
	}
	
	/**
	 * 创建进度框 0:登录 1:注册
	 */
	private Dialog createLoadingDialog(int type){
		// type 0 selects the login message and any other value selects the register message; for
		// example, doRegister passes 1.
		Dialog loadingDialog = null;
		LayoutInflater inflater = getLayoutInflater();
		final View loadingView = inflater.inflate(ResourceUtil.getResId(this, "layout", "kkk_common_loading"), null);
		TextView messageTv =  ((TextView)loadingView.findViewById(ResourceUtil.getResId(this, "id", "kkk_loading_prompt")));
		if(type==0){
			messageTv.setText(ResourceUtil.getResId(this, "string", "kkk_login_3k_log_in"));
		}else{
			messageTv.setText(ResourceUtil.getResId(this, "string", "kkk_register_process"));
		}
		loadingDialog = new CustomDialog(this, loadingView);
		// Not cancelable, so Back cannot close it while a request is pending; only the request
		// callback cancels it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// Returned already showing; callers keep it in a final local so their async callback can
		// close it.
		return loadingDialog;
	}
	
	/**
	 * Inflates a new login layout on every call, wires its buttons to onClick, and prefills the
	 * fields from the account AccountStore returns.
	 */
	private void showLoginDialog(){
        LayoutInflater inflater = getLayoutInflater();
        final View contentView = inflater.inflate(ResourceUtil.getResId(this, "layout", "kkk_dialog_user_login"), null);
        View googleLoginView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_google")) ;
        googleLoginView.setOnClickListener(this);
        
        View fbLoginView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_fb")) ;
        fbLoginView.setOnClickListener(this);
        
        View customerServiceView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_account_service")) ;
        customerServiceView.setOnClickListener(this);
        
        View registerView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_3k_reg")) ;
        registerView.setOnClickListener(this);
        
        View fastLoginView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_3k_fast_login")) ;
        fastLoginView.setOnClickListener(this);
        
        View forgetView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_3k_forget_pwd")) ;
        
        loginUsername =  (EditText)contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_3k_username")) ;
        loginPassword =  (EditText)contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_login_3k_pwd")) ;
        
        //查找本地保存的用户名和密码
        UserInfo user = AccountStore.getUserInfo(this) ;
        // With no stored account both fields stay empty; setSelection puts the cursor after the
        // name, e.g. at index 5 for a five-character name.
        if(user!=null){
	    	loginUsername.setText(user.getUserName());
	    	loginUsername.setSelection(user.getUserName().length());
	    	loginPassword.setText(user.getUserPassword());
        }
        
        forgetView.setOnClickListener(this);
		loginDialog = new CustomDialog(this,contentView);
		// Cancelling the login dialog, for example with Back, ends the whole activity rather than
		// just the dialog.
		loginDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				closeActivity() ;
			}
		}) ;
		loginDialog.show(); 
	}
	
	//第三方登录返回结果
	private void onThirdPartyResult(String result) {
		// Only an empty result finishes the activity; a non-empty result leaves it running with no
		// dialog shown, because onClick dismissed all dialogs before the third-party login began.
		if (TextUtils.isEmpty(result)) {
			closeActivity();
		}
	}
	
	/**
	 * Builds a new register dialog on every call and prefills both fields with the values
	 * AccountStore suggests, putting each cursor at the end of its text.
	 */
	private void showRegisterDialog(){
        LayoutInflater inflater = getLayoutInflater();
        final View contentView = inflater.inflate(ResourceUtil.getResId(this, "layout", "kkk_dialog_user_register"), null);
        View agreementView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_register_agreement")) ;
        agreementView.setOnClickListener(this);
        
        View returnLoginView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_register_return_login")) ;
        registerUsername =  (EditText)contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_register_3k_username")) ;
        registerPassword =  (EditText)contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_register_3k_pwd")) ;
        
        String suggestedUsername = AccountStore.getSuggestedUsername() ;
    	registerUsername.setText(suggestedUsername);
    	// length() is called on each suggestion, so both getters must return non-null strings
    	// here.
    	registerUsername.setSelection(suggestedUsername.length());
    	
    	String suggestedPassword = AccountStore.getSuggestedPassword() ;
    	registerPassword.setText(suggestedPassword);
    	registerPassword.setSelection(suggestedPassword.length());
    	
        returnLoginView.setOnClickListener(this);
        
        View confirmView =  contentView.findViewById(ResourceUtil.getResId(this, "id", "kkk_register_confirm")) ;
        confirmView.setOnClickListener(this);
        
		registerDialog = new CustomDialog(this,contentView);
		// Cancelling registration shows the existing login dialog again instead of closing the
		// activity.
		registerDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginDialog.show(); 
			}
		}) ;
		registerDialog.show(); 
	}
	
	/**
	 * 登录失败 errorCode 0 登陆失败 1 用户不存在 2 密码错误 3 注册失败，帐号存在 4 注册失败
	 */
	private void showLoginFailedDialog(int errorCode) {
		LayoutInflater inflater = getLayoutInflater();
		final View contentView = inflater.inflate(ResourceUtil.getResId(this,
				"layout", "kkk_dialog_user_login_failed"), null);

		View confirmView = contentView.findViewById(ResourceUtil.getResId(this,"id", "kkk_login_3k_relogin"));
		confirmView.setOnClickListener(this);

		// Codes 1–4 pick specific texts; any other value keeps the generic failure text, e.g. 0
		// from an empty reply or a JSON error.
		int loginFailedId = ResourceUtil.getResId(this, "string","kkk_login_3k_failed");
		if (1 == errorCode) {
			loginFailedId = ResourceUtil.getResId(this, "string","kkk_login_3k_user_no_exist");
		}else if (2 == errorCode) {
			loginFailedId = ResourceUtil.getResId(this, "string","kkk_login_3k_password_error");
		}else if(3 == errorCode){
			loginFailedId = ResourceUtil.getResId(this, "string","kkk_register_username_exist");
		} else if(4 == errorCode){
			loginFailedId = ResourceUtil.getResId(this, "string","kkk_register_failed");
		}

		// 登陆失败Title
		TextView loginFailedTips = (TextView) contentView.findViewById(ResourceUtil.getResId(this, "id","kkk_login_failed_tips"));
		loginFailedTips.setText(loginFailedId);

		loginFailedDialog = new CustomDialog(this, contentView);
		// Not cancelable; its only exit is the relogin button, which onClick maps back to the
		// login dialog.
		loginFailedDialog.setCancelable(false);
		loginFailedDialog.show();
	}
	
	/**
	 * 跳转至协议页面
	 */
	private void openAgreementPage(){
		// An empty url tells JCWebviewPageActivity to fetch the agreement address itself; request
		// code 10002 makes onActivityResult reopen the register dialog when that page closes.
		Intent intent = new Intent(this , JCWebviewPageActivity.class) ;
		intent.putExtra("title", getString(ResourceUtil.getResId(this, "string", "kkk_register_agreement"))) ;
		intent.putExtra("url", "") ;
		startActivityForResult(intent, 10002) ;
	}
	
	//快速登陆，操作步骤(1)验证用户名和密码是否输入(2)网络是否连接上(3)快速登录的结果
	private void doFastLogin(){
		final String uName = loginUsername.getText().toString() ;
		final String uPassword = loginPassword.getText().toString() ;
		//检查网络是否可用
    	if(!Network.isConnected(JCLoginAcivity.this)){
        	Toastor toastor = new Toastor(this);
        	toastor.showToast(ResourceUtil.getResId(this, "string", "kkk_common_network_error")) ;
        	// onClick dismissed every dialog before calling here, so each rejected attempt must
        	// show the login dialog again to keep the user on it.
        	loginDialog.show() ;
    	}else if(TextUtils.isEmpty(uName) || TextUtils.isEmpty(uPassword)){
        	Toastor toastor = new Toastor(this);
        	toastor.showToast(ResourceUtil.getResId(this, "string", "kkk_common_3k_username_password_not_empty")) ;
        	loginDialog.show() ;
    	} else {
    		//显示加载进度框回调
    		final Dialog loadingDialog = createLoadingDialog(0) ;
    		// The request sends the EditText contents read again at this point, not the
    		// uName/uPassword values checked above.
    		ApiClient.getInstance().login(loginUsername.getText().toString(), loginPassword.getText().toString(),
    			new ApiCallback() {    				
					@Override
					public void onResult(String result) {	
						//空判断
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							// The loading dialog closes before any outcome, so it never stays
							// above the failure dialog and never outlives the activity on success.
							loadingDialog.cancel() ;
						}						
						if(TextUtils.isEmpty(result)){
							showLoginFailedDialog(0) ;
						}else{
							try{
								JSONObject jsonObject = new JSONObject(result);
								// getInt throws JSONException when code is missing or not numeric,
								// and the catch below turns that into the generic failure dialog.
								int returnCode = jsonObject.getInt("code");
								if(returnCode==0){// 返回结果成功
				                    // data must be a JSON object; AccountStore.decodeData turns it
				                    // into a string, which is parsed again to read user_id.
				                    String content = AccountStore.decodeData(jsonObject.getJSONObject("data"));
				                    JSONObject data = new JSONObject(content);				                   
				                    String userId = data.getString("user_id");
				                    // These writes replace any earlier values in the shared
				                    // UserSession, and they happen before the state and account
				                    // are saved.
				                    UserSession.getInstance().loginType = "3k";
				                    UserSession.getInstance().userId = userId;
				                    // The name and password come from the EditTexts at callback
				                    // time, so edits made while the request ran would be stored.
				                    UserSession.getInstance().userName = loginUsername.getText().toString();
				                    UserSession.getInstance().userPassword = loginPassword.getText().toString();
				                    UserSession.getInstance().token = "";
				                    //保存登录状态
				                    LoginStateSaver.saveLoginState(JCLoginAcivity.this);
				                    //保存帐号
				                    AccountStore.saveAccount(loginUsername.getText().toString(), loginPassword.getText().toString(), JCLoginAcivity.this);
				                    //关闭界面					                   
				                    closeActivity();
								}else{
									// Server code 1 maps to dialog code 1 and 2 maps to 2; any
									// other non-zero code, e.g. 5, falls to the generic 0.
									if(returnCode==1){//用户不存在
										showLoginFailedDialog(1) ;
									}else if(returnCode==2){
										showLoginFailedDialog(2) ;
									}else {
										showLoginFailedDialog(0) ;
									}
								}
							}catch(JSONException e){
								e.printStackTrace();
								showLoginFailedDialog(0) ;
							}
						}					
					}
    		});
		}
	}

	//注册，操作步骤(1)验证用户名和密码是否输入(2)网络是否连接上(3)注册的结果
	private void doRegister(){
		final String registerAccount = registerUsername.getText().toString() ;
		final String registerPasswordText = registerPassword.getText().toString() ;
    	// Checks run in order (network, empty fields, username format, password format); the first
    	// one that fails shows its toast and brings the register dialog back.
    	if(!Network.isConnected(JCLoginAcivity.this)){
        	Toastor toastor = new Toastor(this);
        	toastor.showToast(ResourceUtil.getResId(this, "string", "kkk_common_network_error")) ;
        	registerDialog.show() ;
    	}else if(TextUtils.isEmpty(registerAccount) || TextUtils.isEmpty(registerPasswordText)){
    		Toastor toastor = new Toastor(this);
        	toastor.showToast(ResourceUtil.getResId(this, "string", "kkk_common_3k_username_password_not_empty")) ;
        	registerDialog.show() ;
    	}else if(!AccountStore.isValidUsername(registerAccount)){ // 校验用户名
    		Toastor toastor = new Toastor(this) ;
    		toastor.showToast(ResourceUtil.getResId(this, "string", "kkk_register_username_error")) ;
    		registerDialog.show() ;
    	}else if(!AccountStore.isValidPassword(registerPasswordText)){
    		Toastor toastor = new Toastor(this) ;
    		toastor.showToast(ResourceUtil.getResId(this, "string", "kkk_register_password_fomat_error")) ;
    		registerDialog.show() ;
    	}else{
			Logger.log("点击确认注册按钮打点");
			//点击确认注册按钮
			ApiClient.getInstance().logEvent(this,"4");
    		// Shows the register-text variant of the loading dialog; the callback below cancels it
    		// before handling the reply.
    		final Dialog loadingDialog = createLoadingDialog(1) ;
			ApiClient.getInstance().register(registerUsername.getText().toString(), registerPassword.getText().toString(), 
					new ApiCallback() {
						@Override
						public void onResult(String result) {	
							//空判断
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.cancel() ;
							}							
							if(TextUtils.isEmpty(result)){
								// An empty reply counts as a general registration failure, code 4.
								showLoginFailedDialog(4) ;
							}else{
								try{
									JSONObject jsonObject = new JSONObject(result);
									int returnCode = jsonObject.getInt("code");
									if(returnCode==0){// 返回结果成功
					                    // Success handling matches doFastLogin, except that it
					                    // stores the credentials from the register fields.
					                    String content = AccountStore.decodeData(jsonObject.getJSONObject("data"));
					                    JSONObject data = new JSONObject(content);				                   
					                    String userId = data.getString("user_id");
					                    UserSession.getInstance().loginType = "3k";
					                    UserSession.getInstance().userId = userId;
					                    UserSession.getInstance().userName = registerUsername.getText().toString();
					                    UserSession.getInstance().userPassword = registerPassword.getText().toString();
					                    UserSession.getInstance().token = "";
					                    //保存登录状态
					                    LoginStateSaver.saveLoginState(JCLoginAcivity.this);
					                    //保存帐号
					                    AccountStore.saveAccount(registerUsername.getText().toString(), registerPassword.getText().toString(), JCLoginAcivity.this);
					                    //关闭界面					                   
					                    closeActivity();
									}else{
										// Server code 1 maps to failure code 3 (name already
										// taken); every other non-zero code, and any parse error,
										// maps to 4.
										if(returnCode==1){//用户已存在
											showLoginFailedDialog(3) ;
										}else{
											showLoginFailedDialog(4) ;
										}
									}
								}catch(JSONException e){
									e.printStackTrace();
									showLoginFailedDialog(4) ;
								}
							}							
						}
			});
    	}
	}
	
	/**
	 * 跳转至邮箱设置界面
	 */
	private void openForgetPassword(){
		// Request code 10001 makes onActivityResult build a new login dialog when the email page
		// returns.
		Intent intent = new Intent(this, JCEmailSettingActivity.class);
		intent.putExtra(JCEmailSettingActivity.EMAIL_SETTING_TYPE, JCEmailSettingActivity.EMAIL_SETTING_FORGET_PASSWORD);
		startActivityForResult(intent, 10001);
	}
	
	/**
	 * Single exit for the flow: successful login or registration, cancelling the login dialog, and
	 * an empty third-party result all end here.
	 */
	private void closeActivity(){
		finish() ;
	}
	
	/**
	 * The null checks cover dialogs that were never built, e.g. registerDialog before the register
	 * button was pressed, or loginFailedDialog before any failure.
	 */
	private void dismissDialogs(){
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (registerDialog != null && registerDialog.isShowing()) {
			registerDialog.dismiss() ;
		}
		if (loginFailedDialog != null && loginFailedDialog.isShowing()) {
			loginFailedDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("ActivityResult通知操作");
		// 10001 (forgot password) and 10003 (support page) rebuild the login dialog, and 10002
		// (agreement) rebuilds the register dialog, because onClick dismissed everything before
		// those pages opened. Any other code goes to both the Facebook and Google helpers.
		if(10001 == requestCode || 10003 == requestCode){
			showLoginDialog() ;
		}else if(10002 == requestCode){
			showRegisterDialog() ;
		}else{
	        //FB回调 第三方回调
	        FacebookHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
	        GoogleLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
		}
       
	}
	
	@Override
	public void onClick(View v) {
		// 关闭对话框
		dismissDialogs() ;
		if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_login_google")) { 
			 //Google账号登录
			Logger.log("点击Google登录按钮打点");
        	//点击Google登录按钮
    		ApiClient.getInstance().logEvent(JCLoginAcivity.this,"6");
            GoogleLoginManager.getInstance().login(JCLoginAcivity.this, loginCallback);
        } else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_login_fb")) {
			//FB登陆
			Logger.log("点击FB登录按钮打点");
        	//点击FB登录按钮
    		ApiClient.getInstance().logEvent(JCLoginAcivity.this,"5");
            FacebookHelper.getInstance().login(JCLoginAcivity.this, loginCallback);
        } else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_login_account_service")) {
        	// Without a configured support URL only a toast appears, and because the dialogs were
        	// just dismissed, no dialog remains on screen.
        	String supportWebUrl = SdkConfig.getInstance().supportUrl;
            if(!TextUtils.isEmpty(supportWebUrl)){
            	Intent intent = new Intent(JCLoginAcivity.this,JCWebviewPageActivity.class) ;
    			intent.putExtra("title", getString(ResourceUtil.getResId(JCLoginAcivity.this, "string", "kkk_common_support_way"))) ;
    			intent.putExtra("url", supportWebUrl) ;
    			startActivityForResult(intent, 10003) ;
            }else{
            	int toastId = ResourceUtil.getResId(this, "string", "kkk_no_contact") ;
        		Toastor toastor = new Toastor(getApplicationContext());
        		toastor.showToast(toastId) ;
            }
        } else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_login_3k_reg")) {
			Logger.log("一键注册按钮打点");
			//点击注册按钮
			ApiClient.getInstance().logEvent(this,"2");
        	showRegisterDialog() ;
    	} else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_login_3k_fast_login")) {
			doFastLogin();
    	} else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_login_3k_forget_pwd")) {
    		//忘记密码
    		openForgetPassword() ;
    	} else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_register_agreement") ){
			Logger.log("跳转至协议页面打点");
    		//点击协议
			ApiClient.getInstance().logEvent(this,"3");
    		openAgreementPage() ;   		
    	} else if (v.getId() == ResourceUtil.getResId(this, "id", "kkk_register_return_login") ){
			// Reuses the existing login dialog instance; the register dialog was already dismissed
			// above.
			loginDialog.show() ;
		} else if (v.getId() == ResourceUtil.getResId(this, "id","kkk_register_confirm") ){
			doRegister();
		} else if (v.getId() == ResourceUtil.getResId(this, "id","kkk_login_3k_relogin") ){
			// Relogin reopens the existing login dialog, so whatever was typed before the failed
			// attempt is still there.
			loginDialog.show() ;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//暂停时将背景设为白色
		if(backgroundView!=null){
			backgroundView.setBackgroundColor(Color.WHITE) ;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps dialogs from outliving the destroyed activity window.
		dismissDialogs() ;
	}
}
