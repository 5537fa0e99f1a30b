/*
 * Holds one delivery address as a plain mutable object with no logic of its own. Only id lacks a
 * setter, so code on the device can fill or edit every other field but never the id.
 */
package com.welmelor.service.entity;

/**
 * 收货地址. id stays 0 until the server assigns one; isDefault is 1 for the default address.
 */
public class Address {
    private int id;
    private String consignee;
    private String mobile;
    private String address;
    /**
     * Kept as an int flag rather than a boolean, so callers compare it with 1; an Address built on
     * the device starts with 0.
     */
    private int isDefault;

    public int getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
