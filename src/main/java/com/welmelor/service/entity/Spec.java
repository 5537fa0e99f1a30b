/*
 * Read-only product spec from the server, exposing id, unit pair, price, stock and sales through
 * getters.
 */
package com.welmelor.service.entity;

/**
 * 商品规格. Numbers default to 0 when the server leaves them out.
 */
public class Spec {
    private int id;
    private String unit;
    private String unitValue;
    private double price;
    private int stock;
    /**
     * A String, unlike stock, so it reads null rather than 0 when left out.
     */
    private String sales;

    public int getId() {
        return id;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public double getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public String getSales() {
        return sales;
    }
}
