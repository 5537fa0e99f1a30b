/*
 * Holds one row of the goods order list, read-only. orderId is an int, while orderMoney and
 * quantity stay Strings and are kept exactly as they arrive.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 商品订单列表项. logos is null when the server leaves it out.
 */
public class GoodsOrder {
    private int orderId;
    private String orderNo;
    private String orderStatus;
    private String orderMoney;
    private String quantity;
    private String productName;
    /**
     * Returned as stored, including null, so a caller must check it before iterating.
     */
    private List<String> logos;

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProductName() {
        return productName;
    }

    public List<String> getLogos() {
        return logos;
    }
}
