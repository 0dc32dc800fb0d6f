/*
 * Simple web screen: the title bar shows the "title" extra and the WebView loads the "url" extra,
 * both read from the starting intent in onCreate.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.wedigets.TitleView;

/**
 * 网页：显示 extra "title" 为标题，加载 extra "url"
 */
public class WebActivity extends BaseActivity {

    private TitleView mViewTitle;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initData uses both views, so initView must run first.
        initView();
        initData();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mWebView = (WebView) findViewById(R.id.webContent);
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    private void initData() {
        // Both values come straight from the intent and are not checked for null here.
        mViewTitle.setTitle(getIntent().getStringExtra("title"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
