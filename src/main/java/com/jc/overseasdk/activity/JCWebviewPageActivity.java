/*
 * Shows one web page in a WebView, taking its title and url from the launching intent's extras. A
 * non-empty url is loaded directly. An empty url starts an ApiClient request for the registration
 * agreement, and the address in the decoded response is then loaded. The return button only
 * finishes the activity, so the caller reacts through its own onActivityResult.
 */
package com.jc.overseasdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jc.overseasdk.api.ApiCallback;
import com.jc.overseasdk.api.ApiClient;
import com.jc.overseasdk.util.Logger;
import com.jc.overseasdk.util.ResourceUtil;
import com.jc.overseasdk.util.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页显示界面(客服支持、用户协议)
 */
public class JCWebviewPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getResId(this, "layout", "kkk_common_webview_page"));
		initViews() ;
	}
	
	private void initViews(){
		// 标题
		TextView titleTv = ((TextView) findViewById(ResourceUtil.getResId(this, "id", "kkk_header_title")));
		// A missing title extra leaves the header blank.
		titleTv.setText(getIntent().getStringExtra("title")) ;
		// 关闭界面
		View exitBtn = findViewById(ResourceUtil.getResId(this, "id","kkk_return"));
		exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 页面url,为空时获取用户协议url
        final String url = getIntent().getStringExtra("url") ;
        // JCLoginAcivity sends an empty url for the agreement page, which is how this branch is
        // reached.
        if(TextUtils.isEmpty(url)){
        	fetchAgreementUrl() ;
        } else{
        	loadWebPage(url) ;
        }	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(String url){
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		WebView webView = (WebView)findViewById(ResourceUtil.getResId(this, "id", "kkk_webview")) ;
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载页面
		webView.loadUrl(url);
		// 在WebView内打开链接
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	//获取url地址,即获取用户注册协议
	private void fetchAgreementUrl() {
		ApiClient.getInstance().getRegisterAgreement(this, new ApiCallback() {
			@Override
			public void onResult(String result) {
				// 获取用户协议url失败
				if (TextUtils.isEmpty(result)) {
					AccountStore.showMessage(JCWebviewPageActivity.this, getResources().getString(ResourceUtil.getResId(JCWebviewPageActivity.this, "string", "kkk_register_protocol_failure")));
					return;
				}
				// 获取用户协议url
				try {
					JSONObject jsonObject = new JSONObject(result);
					int returnCode = jsonObject.getInt("code");
					if (returnCode == 0) {
						String content = AccountStore.decodeData(jsonObject.getJSONObject("data"));
						JSONObject data = new JSONObject(content);
						// getString throws if xieyi_url is absent, which leads to the catch below;
						// an empty value loads nothing and shows no message.
						String agreementUrl = data.getString("xieyi_url");
						Logger.log("用户注册协议url:"+agreementUrl);
						if(!TextUtils.isEmpty(agreementUrl)){
							loadWebPage(agreementUrl) ;
						}
					} else {
						AccountStore.showMessage(JCWebviewPageActivity.this,getResources().getString(ResourceUtil.getResId(JCWebviewPageActivity.this, "string", "kkk_register_protocol_failure")));
					}
				}catch(JSONException e){
					e.printStackTrace();
					AccountStore.showMessage(JCWebviewPageActivity.this,getResources().getString(ResourceUtil.getResId(JCWebviewPageActivity.this, "string", "kkk_register_protocol_failure")));
				}
			}
		});

	}
}
