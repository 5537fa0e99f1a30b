/*
 * Holds one row of the coordinated order list. The server fields are read-only Strings, quantity
 * and money included, so comparisons or sums need parsing. Three device-side flags have setters:
 * showCheckButton, checked and reminded. These flags live on each row object and are not part of
 * any server field.
 */
package com.welmelor.service.entity;

/**
 * 统筹订单列表项. A row is identified by id together with deliveryTime. checked,
 * showCheckButton and reminded are only used on the device and start false.
 */
public class Order {
    private String id;
    private String type;
    private String status;
    /**
     * Half of the row key together with id, so looking a row up by id alone can match several
     * rows.
     */
    private String deliveryTime;
    private String storeName;
    private String orderNo;
    private String consignee;
    private String address;
    private String tel;
    /**
     * Strings, for example "2" and "19.80", so Integer.parseInt and Double.parseDouble are needed
     * before any arithmetic.
     */
    private String quantity;
    private String money;
    private String orderTime;
    private String auditStatus;
    private String cycleOrderId;
    private boolean showCheckButton;
    private boolean checked;
    private boolean reminded;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMoney() {
        return money;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public String getCycleOrderId() {
        return cycleOrderId;
    }

    public boolean isShowCheckButton() {
        return showCheckButton;
    }

    public void setShowCheckButton(boolean showCheckButton) {
        this.showCheckButton = showCheckButton;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isReminded() {
        return reminded;
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }
}
