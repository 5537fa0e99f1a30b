/*
 * Configures a WebView subclass for in-app HTML pages. The constructors that take an AttributeSet
 * install a shared WebViewClient and then apply one fixed set of WebSettings. The client keeps
 * navigation inside this view by loading each requested URL itself, and logs page start and
 * finish. The settings enable JavaScript, DOM storage, databases, an application cache under the
 * app's cache directory and multiple windows, and turn zoom off.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import timber.log.Timber;

public class H5WebView extends WebView {

    private static final String TAG = "X5WebView";

    public H5WebView(Context context) {
        super(context);
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWebViewClient(client);
        initWebViewSettings();
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWebViewClient(client);
        initWebViewSettings();
    }

    /**
     * Field initializers run after super() returns and before the constructor body, so this client
     * is already assigned when the two- and three-argument constructors install it.
     */
    private WebViewClient client = new WebViewClient() {
        // WebViewClient主要帮助WebView处理各种通知、请求事件的
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading: ");
            // Loading the URL here and returning true tells the framework the navigation has been
            // handled, so links open in this same view instead of being passed to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            Log.d(TAG, "onPageStarted: ");
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            Log.d(TAG, "onPageFinished: ");
        }
    };

    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        Log.d(TAG, "initWebViewSettings: ");
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        // setMixedContentMode exists only from Lollipop (API 21), so older releases skip this
        // block and keep their default mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            Timber.d("initWebViewSettings: MIXED_CONTENT_COMPATIBILITY_MODE");
        }
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE, the largest value the parameter can hold, is passed as the limit, so
        // this class sets no practical cap on the cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCacheEnabled(true);
        // The cache path is the context's internal cache directory, so cached page content sits
        // with the app's other cache files.
        webSetting.setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        webSetting.setDatabaseEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
