/*
 * Groups cart lines under the store they come from, together with the store's shipping fee and
 * delivery options. products holds CartProduct objects. The store-level checked flag is separate
 * from each product's own checked flag, so code that keeps them in step must update both.
 * storeStatus and shippingFee have no setters, so a store built on the device keeps null and 0.0
 * for them.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 购物车店铺. storeTime, sendTimes and products stay null when the server leaves them out.
 */
public class CartStore {
    private int storeId;
    private String storeName;
    private String storeLogo;
    private String storeStatus;
    private double shippingFee;
    private StoreTime storeTime;
    private String sendDate;
    /**
     * Stored and returned by reference, like products below. Editing a returned list changes this
     * store's data without a setter call.
     */
    private List<String> sendTimes;
    private List<CartProduct> products;
    /**
     * Starts false and changes only through setChecked.
     */
    private boolean checked;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public StoreTime getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(StoreTime storeTime) {
        this.storeTime = storeTime;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public List<String> getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(List<String> sendTimes) {
        this.sendTimes = sendTimes;
    }

    public List<CartProduct> getProducts() {
        return products;
    }

    public void setProducts(List<CartProduct> products) {
        this.products = products;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
