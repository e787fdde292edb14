/*
 * Shows a web page under a title bar, with the page address and the heading taken from the intent
 * extras and a back arrow that closes the screen.
 */
package com.tormedex.ezuotang.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormedex.ezuotang.R;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;

/**
 * 带标题的网页：extras url（网页地址）和 title（标题）
 */
public class WebActivity extends SimpleActivity {

    @ViewInject(viewId = R.id.wv_web)
    private WebView webView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_web);
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, getIntent().getStringExtra("title"), null);
        // Turns on JavaScript and DOM storage; the plain WebViewClient keeps followed links inside
        // this WebView instead of handing them to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no url extra nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
