package com.welmelor.service.entity;

/**
 * 出库记录. Every field is shown as text and stays null when left out.
 */
public class StockOutDetail {
    private String productName;
    private String productCode;
    private String spec;
    private String outQuantity;

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSpec() {
        return spec;
    }

    public String getOutQuantity() {
        return outQuantity;
    }
}
