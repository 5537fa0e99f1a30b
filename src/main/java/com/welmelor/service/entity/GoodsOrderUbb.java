/*
 * Builds the body of an order submission: the delivery contact, the total, a remark, a uuid and
 * the product lines. Apart from uuid and each line's storeId, the fields are write-only here: they
 * are set through setters and read by no method in this class.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 提交订单的请求体. Fields left null are not sent.
 */
public class GoodsOrderUbb {
    private String address;
    private String consignee;
    private String mobile;
    /**
     * A primitive double, so unlike the String fields it can never be left null; it holds 0.0
     * until set.
     */
    private double orderMoney;
    private String remark;
    private String uuid;
    private List<Products> products;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setProducts(List<Products> products) {
        this.products = products;
    }

    /**
     * id is the cart line id, or null for a product bought directly, so that it is left out.
     */
    public static class Products {
        /**
         * Integer so it can be null. The other line fields are primitives and always hold a value,
         * 0 when the caller passes 0.
         */
        private Integer id;
        private int storeId;
        private int specId;
        private int quantity;
        private String sendTime;

        public Products(Integer id, int storeId, int specId, int quantity, String sendTime) {
            this.id = id;
            this.storeId = storeId;
            this.specId = specId;
            this.quantity = quantity;
            this.sendTime = sendTime;
        }

        public int getStoreId() {
            return storeId;
        }

        /**
         * The only setter on a line, so sendTime can be filled after construction. storeId, the
         * line's only getter, lets a caller pick out the lines of one store.
         */
        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }
    }
}
