/*
 * Carries a product's detail view as a read-only object: every field has a getter, and none has a
 * setter or constructor. It bundles the product, its store, the store's delivery options and the
 * list of specs offered.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 商品详情. storetime, picDtl and the other lists stay null when the server leaves them out.
 */
public class GoodsDetail {
    private int id;
    private int storeId;
    private String name;
    private String description;
    private String logo;
    private String storeName;
    private String storeLogo;
    /**
     * A double, the same type as shippingFee in CartStore and in the store row of
     * CartMultipleItem, so the value carries across without conversion.
     */
    private double shippingFee;
    /**
     * Spelled storetime, unlike storeTime in CartStore and CartMultipleItem, and read through
     * getStoretime.
     */
    private StoreTime storetime;
    private String sendDate;
    private List<String> sendTimes;
    private List<String> picDtl;
    private List<String> banner;
    private List<Spec> specList;

    public int getId() {
        return id;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public StoreTime getStoretime() {
        return storetime;
    }

    public String getSendDate() {
        return sendDate;
    }

    public List<String> getSendTimes() {
        return sendTimes;
    }

    public List<String> getPicDtl() {
        return picDtl;
    }

    public List<String> getBanner() {
        return banner;
    }

    public List<Spec> getSpecList() {
        return specList;
    }
}
