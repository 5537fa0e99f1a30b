/*
 * Holds one row of an order detail list, built with its row kind and then filled through setters.
 * The setters only store values and nothing here derives or checks them, so a store row and a
 * goods row share one class and each simply leaves the other kind's fields null.
 */
package com.welmelor.service.entity;

/**
 * One row of a flattened order detail: itemType 1 is a store row, 2 a goods row.
 */
public class OrderDetailMultipleItem {
    /**
     * Fixed at construction: there is no setter, so a row cannot change kind after it is built.
     */
    private int itemType;
    private String orderId;
    private String storeName;
    private String logo;
    private String deliveryTime;
    private String tradeName;
    private String spec;
    private String quantity;
    private String price;
    private String tradeFrom;
    private String status;
    /**
     * An int, unlike quantity, so it reads 0 until set rather than null.
     */
    private int returnQuantity;

    public OrderDetailMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTradeFrom(String tradeFrom) {
        this.tradeFrom = tradeFrom;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReturnQuantity(int returnQuantity) {
        this.returnQuantity = returnQuantity;
    }
}
