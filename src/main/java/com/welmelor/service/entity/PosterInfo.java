/*
 * Read-only shape of a promotion poster answer: a date and qrcode string plus a list of products,
 * each exposing its name, logo, unit pair, promotion type and two prices. There are no setters or
 * constructors, so these private fields are only filled reflectively, as Gson does.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 促销海报. products stays null when the server leaves it out.
 */
public class PosterInfo {
    private String date;
    private String qrcode;
    private List<Product> products;

    public String getDate() {
        return date;
    }

    public String getQrcode() {
        return qrcode;
    }

    /**
     * Callers must check for null before iterating.
     */
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Both prices are numeric Strings.
     */
    public static class Product {
        private String productLogo;
        private String productName;
        private String unitValue;
        private String unit;
        /**
         * An int, so it reads 0 when the server leaves it out, while the String fields read null.
         */
        private int promotionType;
        private String price;
        private String promotionPrice;

        public String getProductLogo() {
            return productLogo;
        }

        public String getProductName() {
            return productName;
        }

        public String getUnitValue() {
            return unitValue;
        }

        public String getUnit() {
            return unit;
        }

        public int getPromotionType() {
            return promotionType;
        }

        public String getPrice() {
            return price;
        }

        public String getPromotionPrice() {
            return promotionPrice;
        }
    }
}
