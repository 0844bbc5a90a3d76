/*
 * Shows a web page inside the app. The page address comes from the launching Intent's "url" extra.
 * The header, back button and WebView are found by name through ResourceUtil, not through R
 * constants. onCreate drops the title bar and inflates the layout before initViews looks up any
 * view.
 */
package com.draritro.overseasdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draritro.overseasdk.util.ResourceUtil;

//webview
public class WebviewPageActivity extends Activity {
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        //title
        TextView headerTitle = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "kkk_header_title"));
        // The int overload of setText treats the looked-up id as a string resource and shows that
        // text.
        headerTitle.setText(ResourceUtil.getResourceId(this, "string", "kkk_common_contact_info"));

        findViewById(ResourceUtil.getResourceId(this, "id", "kkk_return")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebviewPageActivity.this.finish();
            }
        });

        WebView webView = (WebView) findViewById(ResourceUtil.getResourceId(this, "id", "kkk_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing "url" extra hands null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new WebViewClient() {
            // Links the page navigates to are loaded in this same WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResourceId(this, "layout", "kkk_common_webview_page"));

        // Runs after setContentView, because findViewById only finds views once the layout is
        // inflated.
        initViews();
    }
}
