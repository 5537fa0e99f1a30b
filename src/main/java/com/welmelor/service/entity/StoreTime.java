package com.welmelor.service.entity;

/**
 * 店铺配送与截单时间. The types are codes kept as Strings; every field stays null when left out.
 */
public class StoreTime {
    private String deliveryDateType;
    private String deliveryWeek;
    private String closingDateType;
    private String closingDateTime;
    private String closingWeek;

    public String getDeliveryDateType() {
        return deliveryDateType;
    }

    public String getDeliveryWeek() {
        return deliveryWeek;
    }

    public String getClosingDateType() {
        return closingDateType;
    }

    public String getClosingDateTime() {
        return closingDateTime;
    }

    public String getClosingWeek() {
        return closingWeek;
    }
}
