/*
 * Holds one cart line as a mutable data object. Most fields have setters so the device can build
 * or adjust a line, but id, stock and status are read-only and are never written by this class.
 * checked and edit are device-side flags that start false.
 */
package com.welmelor.service.entity;

/**
 * 购物车商品. id is the cart line id and stays 0 for a product that is not in the cart yet.
 * stock is null when the server leaves it out. edit is only used on the device.
 */
public class CartProduct {
    private int id;
    private int productId;
    private int specId;
    private String productName;
    private String unit;
    private String unitValue;
    private String logo;
    /**
     * Set directly with no range check in this class, so keeping it above 0 or within stock is up
     * to the caller.
     */
    private int quantity;
    private double price;
    /**
     * Read-only here because no setter exists, so a line built on the device through the setters
     * keeps stock null.
     */
    private Integer stock;
    /**
     * Has a getter only, so a line built on the device keeps status at 0.
     */
    private int status;
    private boolean checked;
    private boolean edit;

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Integer getStock() {
        return stock;
    }

    public int getStatus() {
        return status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
