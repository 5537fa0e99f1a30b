/*
 * Data holder for a stock-out request: an out type, a station id and a list of detail rows. Each
 * DtlDtosBean pairs a spec id with an out quantity, and all values are Strings set through plain
 * accessors.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 功能描述: 商品出库数据bean对象
 **/
public class StockOutEntity {

    private String outType;
    private String stationId;
    /**
     * Null until setDtlDtos is called; the setter keeps the caller's list reference, so later
     * changes to that list show here.
     */
    private List<DtlDtosBean> dtlDtos;

    public String getOutType() {
        return outType;
    }

    public void setOutType(String outType) {
        this.outType = outType;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public List<DtlDtosBean> getDtlDtos() {
        return dtlDtos;
    }

    public void setDtlDtos(List<DtlDtosBean> dtlDtos) {
        this.dtlDtos = dtlDtos;
    }

    public static class DtlDtosBean {

        /**
         * Held as text, so a caller must parse it before doing arithmetic.
         */
        private String outQuantity;
        private String specId;

        public String getOutQuantity() {
            return outQuantity;
        }

        public void setOutQuantity(String outQuantity) {
            this.outQuantity = outQuantity;
        }

        public String getSpecId() {
            return specId;
        }

        public void setSpecId(String specId) {
            this.specId = specId;
        }
    }
}
