/*
 * A bare WebView with default settings is the whole content view; the URL is read once in onCreate
 * and passed to loadUrl unchecked.
 */
package com.lorrevia.android.Activities;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the "webview_url" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }
}
