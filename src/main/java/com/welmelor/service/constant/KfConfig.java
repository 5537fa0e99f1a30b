/*
 * Holds build-time switches and server addresses. isDebug, a compile-time false, sets isLogcat and
 * chooses BASE_URL between the test and release addresses.
 */
package com.welmelor.service.constant;

public class KfConfig {

    public static final boolean isDebug = false;
    public static final boolean isLogcat = isDebug;

    public static final String SERVICE_PHONE_NUMBER = "02500000000";

    /**
     * The qualified names let this line refer to constants declared below it. Because all three
     * are compile-time constants, BASE_URL resolves to the release address now, not to null.
     */
    public static final String BASE_URL = (isDebug ? KfConfig.BASE_URL_TEST : KfConfig.BASE_URL_RELEASE);

    public static final String BASE_URL_TEST = "http://test.service.example/soa";
    public static final String BASE_URL_RELEASE = "https://soa.service.example";

    public static final String HTTP_PRIVACY = "https://app.service.example/privacy.html";//服务协议

    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";

    public static final String PACKAGE_NAME = "com.welmelor.service";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信支付id

}
