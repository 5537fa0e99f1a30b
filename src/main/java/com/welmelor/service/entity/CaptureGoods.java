package com.welmelor.service.entity;

/**
 * 扫码出库商品. num is the count chosen on the device and starts at 0.
 */
public class CaptureGoods {
    private String specId;
    private String tradeName;
    private int num;

    public String getSpecId() {
        return specId;
    }

    public String getTradeName() {
        return tradeName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
