/*
 * Plain data holder with four String fields, each with a getter and setter that store and return
 * the value as given, with no null or format checks.
 */
package com.welmelor.service.entity;

public class PayDetail {
    private String spname;
    /**
     * Kept as a String like the other three fields, so any numeric use needs parsing by the
     * caller.
     */
    private String ggprice;
    private String spdgsl;
    private String spzhzj;

    public String getSpname() {
        return spname;
    }

    public void setSpname(String spname) {
        this.spname = spname;
    }

    public String getSpdgsl() {
        return spdgsl;
    }

    public void setSpdgsl(String spdgsl) {
        this.spdgsl = spdgsl;
    }

    public String getSpzhzj() {
        return spzhzj;
    }

    public void setSpzhzj(String spzhzj) {
        this.spzhzj = spzhzj;
    }

    public String getGgprice() {
        return ggprice;
    }

    public void setGgprice(String ggprice) {
        this.ggprice = ggprice;
    }
}
