package com.welmelor.service.entity;

/**
 * Request body item: orderId with deliveryTime for reminding and printing, or orderId with
 * reason and num for a chargeback. Fields left null are not sent.
 */
public class OrderEntity {
    private String orderId;
    private String deliveryTime;
    private String reason;
    private int num;

    public OrderEntity(String orderId, String deliveryTime) {
        this.orderId = orderId;
        this.deliveryTime = deliveryTime;
    }

    public OrderEntity(String orderId, String reason, int num) {
        this.orderId = orderId;
        this.reason = reason;
        this.num = num;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }
}
