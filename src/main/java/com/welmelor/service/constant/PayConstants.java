/*
 * Names the server's payment-type codes and maps them to string resource ids for display.
 */
package com.welmelor.service.constant;

import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;

public class PayConstants {
    public static final String PAY_TYPE_UPPAY = "4";//银联支付
    public static final String PAY_TYPE_WEIXIN = "3";//微信支付
    public static final String PAY_TYPE_ALIPAY = "2";//支付宝支付
    public static final String PAY_TYPE_UMONEY = "5";//UB币支付
    public static final String PAY_TYPE_DELIVERY = "10";//货到付款

    public static final String UPPAY_SERVER_MODE = "00";//服务器环境 00：生产环境，01：测试环境

    public static int getPayType(String pay_type) {
        // Null or empty becomes "", which matches no case. PAY_TYPE_UPPAY ("4") has no case
        // either, so it shows R.string.empty just like an unknown code.
        switch (!ObjectUtils.isEmpty(pay_type) ? pay_type : "") {
            case PAY_TYPE_DELIVERY:
                return R.string.delivery_pay;
            case PAY_TYPE_WEIXIN:
                return R.string.wechat;
            case PAY_TYPE_ALIPAY:
                return R.string.alipay;
            case PAY_TYPE_UMONEY:
                return R.string.ub_pay;
        }
        return R.string.empty;
    }
}
