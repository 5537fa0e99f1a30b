/*
 * Represents one goods order's detail as a read-only tree: the order, then storeVos, then the
 * products under each store entry. All three levels have getters only. Money and quantities stay
 * Strings at every level, and only the audit and return counts are ints, so any sum or comparison
 * needs parsing first.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 商品订单详情. Ids, money and quantities are kept as the Strings the server sends; every field
 * stays null when left out.
 */
public class GoodsDetailInfo {
    private String orderId;
    private String orderStatus;
    private String orderNo;
    /**
     * A String, so arithmetic needs parsing: Double.parseDouble("12.50") gives 12.5, and a null
     * value throws instead.
     */
    private String orderMoney;
    private String payWay;
    private String remark;
    private String consignee;
    private String mobile;
    private String address;
    private String orderTime;
    private List<StoreVosBean> storeVos;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getRemark() {
        return remark;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public List<StoreVosBean> getStoreVos() {
        return storeVos;
    }

    /**
     * One store's share of the order: its name, logo, send date and the products bought from it.
     */
    public static class StoreVosBean {
        private String storeName;
        private String storeLogo;
        private String sendDate;
        private List<ProductsBean> products;

        public String getStoreName() {
            return storeName;
        }

        public String getStoreLogo() {
            return storeLogo;
        }

        public String getSendDate() {
            return sendDate;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        /**
         * productPrice is a numeric String; the audit and return counts default to 0.
         */
        public static class ProductsBean {
            private String productLogo;
            private String productName;
            private String productPrice;
            /**
             * A String, while auditQuantity and returnQuantity are ints, so a comparison needs
             * this parsed first; Integer.parseInt("3") gives 3 to set against a returnQuantity of
             * 1.
             */
            private String productQuantity;
            private String unit;
            private int auditQuantity;
            private int returnQuantity;

            public String getProductLogo() {
                return productLogo;
            }

            public String getProductName() {
                return productName;
            }

            public String getProductPrice() {
                return productPrice;
            }

            public String getProductQuantity() {
                return productQuantity;
            }

            public String getUnit() {
                return unit;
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
