package com.welmelor.service.entity;

/**
 * 退单商品. quantity holds a whole number as a String. num, reason and checked are only used
 * on the device; input comes from the server and is false when left out.
 */
public class OrderChargeback {
    private String orderId;
    private String tradeName;
    private String spec;
    private String price;
    private String logo;
    private String quantity;
    private boolean input;
    private int num;
    private String reason;
    private boolean checked;

    public String getOrderId() {
        return orderId;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getSpec() {
        return spec;
    }

    public String getPrice() {
        return price;
    }

    public String getLogo() {
        return logo;
    }

    public String getQuantity() {
        return quantity;
    }

    public boolean isInput() {
        return input;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
