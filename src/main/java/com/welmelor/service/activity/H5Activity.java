/*
 * Shows one web page in a WebView, taking its address from the launching Bundle under
 * KfConstants.URL.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;

import timber.log.Timber;

public class H5Activity extends BaseActivity {

    private WebView mWebView;
    private String url;

    @Override
    protected void initBundle(Bundle bundle) {

        url = bundle.getString(KfConstants.URL);
        Timber.d("initBundle: " + url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.webview);
    }

    @Override
    protected void initData() {

        // Loads the url read in initBundle; Bundle.getString gives null when the key is absent.
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

    }
}
