/*
 * Represents one coordinated order's detail in three levels: the order, its store sub-orders in
 * storeList, and the commodities of each store. Everything is read-only except
 * StoreListBean.checked, the one device-side flag, which marks a whole store sub-order. Each level
 * carries its own id, platFormOrderId at the top and orderId below. The level a caller acts on
 * decides which id it takes.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 统筹订单详情, one store sub-order per storeList entry. Ids, money and quantities are kept as
 * the Strings the server sends; every field stays null when left out.
 */
public class OrderDetail {
    /**
     * The top-level id. Store entries and commodities each carry a separate orderId field.
     */
    private String platFormOrderId;
    private String orderNo;
    private String consignee;
    private String tel;
    private String address;
    private String remark;
    private String orderTime;
    private String payWay;
    /**
     * A String: Double.parseDouble("25.00") gives 25.0 before it can be summed, and a null value
     * throws.
     */
    private String money;
    private List<StoreListBean> storeList;

    public String getPlatFormOrderId() {
        return platFormOrderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getMoney() {
        return money;
    }

    public List<StoreListBean> getStoreList() {
        return storeList;
    }

    /**
     * checked is only used on the device and starts false.
     */
    public static class StoreListBean {
        /**
         * The store sub-order's own id, separate from platFormOrderId above.
         */
        private String orderId;
        private String storeName;
        private String logo;
        private String deliveryTime;
        private List<CommoditiesBean> commodities;
        /**
         * The only writable field in this file. It marks the store entry as a whole, and
         * commodities have no flag of their own.
         */
        private boolean checked;

        public String getOrderId() {
            return orderId;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getLogo() {
            return logo;
        }

        public String getDeliveryTime() {
            return deliveryTime;
        }

        public List<CommoditiesBean> getCommodities() {
            return commodities;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * The audit and return counts default to 0.
         */
        public static class CommoditiesBean {
            private String orderId;
            private String tradeName;
            private String logo;
            private String spec;
            /**
             * A String, while auditQuantity and returnQuantity are ints, so a comparison needs
             * Integer.parseInt first; "4" gives 4 to set against a returnQuantity of 1.
             */
            private String quantity;
            private String price;
            /**
             * status and tradeFrom are Strings kept as they arrive, and this class defines no set
             * of allowed values for them.
             */
            private String status;
            private String tradeFrom;
            private int auditQuantity;
            private int returnQuantity;

            public String getOrderId() {
                return orderId;
            }

            public String getTradeName() {
                return tradeName;
            }

            public String getLogo() {
                return logo;
            }

            public String getSpec() {
                return spec;
            }

            public String getQuantity() {
                return quantity;
            }

            public String getPrice() {
                return price;
            }

            public String getStatus() {
                return status;
            }

            public String getTradeFrom() {
                return tradeFrom;
            }

            public int getAuditQuantity() {
                return auditQuantity;
            }

            public int getReturnQuantity() {
                return returnQuantity;
            }
        }
    }
}
