package com.welmelor.service.entity;

/**
 * 云打印机, keyed by printSn. isDefault is 1 for the default printer; selected is only used on
 * the device.
 */
public class Printer {
    private String printSn;
    private String printKey;
    private String remark;
    private int isDefault;
    private boolean selected;

    public String getPrintSn() {
        return printSn;
    }

    public void setPrintSn(String printSn) {
        this.printSn = printSn;
    }

    public void setPrintKey(String printKey) {
        this.printKey = printKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
