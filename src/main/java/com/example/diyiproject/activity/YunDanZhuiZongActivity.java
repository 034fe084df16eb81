/*
 * Opens a WebView on Html/Ad1.html under a root address taken from system properties, and keeps
 * each link that is followed inside that same WebView.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.diyiproject.R;

/**
 * 运单跟踪界面，该界面为网页样式
 */
public class YunDanZhuiZongActivity extends Activity {

    private WebView webView;// WebView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_dan_zhui_zong);
        // 初始化控件
        webView = (WebView) findViewById(R.id.web_view);
        // 加载网页
        // diyi.rootUrl, else the server diyi.baseUrl points the app at, else the fixed address
        webView.loadUrl(System.getProperty("diyi.rootUrl", System.getProperty("diyi.baseUrl", "http://203.0.113.10:2103/")
                .replace("209/API/", "")) + "Html/Ad1.html");
        // Installed after loadUrl. shouldOverrideUrlLoading loads each requested URL in this view
        // and returns true, so no other app is asked to open it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

}
