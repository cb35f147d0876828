/*
 * Opens a web address or a local file given in the launching intent in a WebView that has
 * JavaScript and file access on, with a WebAppBridge exposed to page scripts as "Android".
 * onCreate reads the url, displayOrientation, title and isHeaderView extras before it sets up the
 * view. Back presses walk the WebView's history before they leave the screen.
 */
package com.eldazo.scanner.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.scanlog.CommonUtil;
import app.webbridge.WebAppBridge;

import com.eldazo.abib.R;

/**
 * Shows a dot's content or a brand page. The title bar is hidden when isHeaderView is "N"; a
 * displayOrientation of "L" turns the screen to landscape. Local content (a path) loads as a file.
 */
public class WebViewActivity extends Activity {

    public WebView webView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        Intent intent = getIntent();
        String url = CommonUtil.trimString(intent.getStringExtra("url"));
        if (CommonUtil.trimString(intent.getStringExtra("displayOrientation")).equals("L")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView txtWebTitle = (TextView) findViewById(R.id.txtWebTitle);
        txtWebTitle.setText(CommonUtil.trimString(intent.getStringExtra("title")));
        // Only the exact value "N" hides the title. This extra is not trimmed, so " N" or a
        // missing extra leaves the title shown.
        if ("N".equals(intent.getStringExtra("isHeaderView"))) {
            txtWebTitle.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps link clicks inside this WebView, which gives onBackPressed a
        // history to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new WebAppBridge(this, this, new Handler(), webView), "Android");
        webView.loadUrl(url.startsWith("/") ? "file://" + url : url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
