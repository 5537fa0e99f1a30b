package com.welmelor.service.entity;

/**
 * orderNo stays null or empty until the order has been created.
 */
public class GoodsOrderPay {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
