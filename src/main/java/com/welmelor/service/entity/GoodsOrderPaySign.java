package com.welmelor.service.entity;

/**
 * sign is the Alipay order string; callOrder holds the WeChat parameters. Only the one for the
 * chosen pay way is filled, the other stays null.
 */
public class GoodsOrderPaySign {
    private String sign;
    private CallOrderInfo callOrder;

    public String getSign() {
        return sign;
    }

    public CallOrderInfo getCallOrder() {
        return callOrder;
    }
}
