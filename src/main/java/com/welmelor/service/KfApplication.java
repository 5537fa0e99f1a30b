/*
 * Sets up process-wide services once when the application process starts: crash reporting, the
 * utility library with centered toasts, a crash handler, fixed font scaling and the shared HTTP
 * client. The steps in onCreate are independent calls run in sequence, and the HTTP client is
 * configured last. It receives common headers and params here, so screens can issue requests
 * without adding them themselves.
 */
package com.welmelor.service;

import android.app.Application;
import android.view.Gravity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.welmelor.service.constant.KfConfig;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.http.okhttp.model.HttpHeaders;
import com.welmelor.service.http.okhttp.model.HttpParams;
import com.welmelor.service.util.SessionCache;

import me.jessyan.autosize.AutoSizeConfig;

public class KfApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initBugly();
        initUtils();
        CrashUtils.init();
        initTimber();
        initAutoSize();
        initOkHttp();
    }

    private void initTimber() {
    }

    private void initBugly() {
        // The strategy gives the crash reporter the fixed string as its device ID, and it is
        // passed as the last argument of initCrashReport.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setDeviceID("userdefinedId");

        /* Bugly SDK初始化
         * 参数1：上下文对象
         * 参数2：APPID，在Bugly申请的产品ID
         * 参数3：是否开启调试模式，调试模式下会输出'CrashReport'tag的日志
         */
        CrashReport.initCrashReport(this, KfConfig.BUGLY_ID, false, strategy);
    }

    private void initUtils() {
        Utils.init(this);
        // Toasts shown through ToastUtils then appear in the middle of the screen with no x or y
        // offset.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
    }

    private void initOkHttp() {
        // The client is initialised with the application context before the chained configuration
        // below is applied to it.
        OkGo.init(this);
        HttpParams params = new HttpParams();
        params.put("app", KfConstants.APP_TYPE);
        params.put("version", AppUtils.getAppVersionCode());//版本号
        // The stored token goes into the common Authorization header here, and SessionCache.setUser
        // hands on the token of each later sign-in; each request also carries the version code.
        OkGo.get().debug("okhttp", false)
                .setRetryCount(1)
                .setCertificates()
                .addCommonHeaders(new HttpHeaders(KfConstants.AUTHORIZATION, SessionCache.get().getToken()))
                .addCommonParams(params);
    }

    private void initAutoSize() {
        // A private font scale of 1.0 stops the system font size setting from enlarging text that
        // AutoSize lays out.
        AutoSizeConfig.getInstance().setPrivateFontScale(1.0f);
    }
}
