/*
 * Flattens the cart into rows for one multi-type list. A store row carries the store header and
 * delivery options, and a product row carries one cart line. getItemType returns the value given
 * to a constructor, and the list uses that value to pick the row layout. Neither constructor
 * checks itemType against the fields it fills, so a caller must pass 0 to the store constructor
 * and 1 to the product one. checked and edit are set after construction and apply to both kinds.
 */
package com.welmelor.service.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One row of the cart list: itemType 0 is a store row, 1 a product row. Each constructor fills
 * only the fields of its own row kind; the others keep their defaults.
 */
public class CartMultipleItem implements MultiItemEntity {
    private int itemType;

    /**
     * Store-row fields, copied as given by the first constructor. sendTimes is stored by
     * reference, so later changes to the caller's list show here too.
     */
    private String storeName;
    private String storeLogo;
    private int storeId;
    private String storeStatus;
    private double shippingFee;
    private StoreTime storeTime;
    private String sendDate;
    private List<String> sendTimes;

    /**
     * Product-row fields, with the same names and types as the fields of CartProduct, so a product
     * row can be built field by field from one.
     */
    private int id;
    private int productId;
    private int specId;
    private String productName;
    private String unit;
    private String unitValue;
    private String logo;
    private int quantity;
    private double price;
    /**
     * Integer rather than int, so a missing stock stays null and reads differently from a stock of
     * 0. Unboxing it while null throws NullPointerException.
     */
    private Integer stock;
    private int status;

    /**
     * Device-only state shared by both row kinds. No constructor sets these flags, so every row
     * starts unchecked and out of edit mode.
     */
    private boolean checked;
    private boolean edit;

    /**
     * Builds a store row. The product fields stay 0, 0.0 or null.
     */
    public CartMultipleItem(int itemType, String storeName, String storeLogo, int storeId, String storeStatus,
                            double shippingFee, StoreTime storeTime, String sendDate, List<String> sendTimes) {
        this.itemType = itemType;
        this.storeName = storeName;
        this.storeLogo = storeLogo;
        this.storeId = storeId;
        this.storeStatus = storeStatus;
        this.shippingFee = shippingFee;
        this.storeTime = storeTime;
        this.sendDate = sendDate;
        this.sendTimes = sendTimes;
    }

    /**
     * Builds a product row. stock is passed through unchanged, null included.
     */
    public CartMultipleItem(int itemType, int id, int productId, int specId, String productName, String unit,
                            String unitValue, String logo, int quantity, double price, Integer stock, int status) {
        this.itemType = itemType;
        this.id = id;
        this.productId = productId;
        this.specId = specId;
        this.productName = productName;
        this.unit = unit;
        this.unitValue = unitValue;
        this.logo = logo;
        this.quantity = quantity;
        this.price = price;
        this.stock = stock;
        this.status = status;
    }

    /**
     * Returns the itemType fixed at construction. There is no setter, so a row cannot change kind
     * later.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public int getStoreId() {
        return storeId;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public int getSpecId() {
        return specId;
    }

    public String getProductName() {
        return productName;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public String getLogo() {
        return logo;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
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
