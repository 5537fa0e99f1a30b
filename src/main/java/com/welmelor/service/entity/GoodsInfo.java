package com.welmelor.service.entity;

/**
 * 商品列表项. price is kept as the server sends it; stock is null when left out.
 */
public class GoodsInfo {
    private int id;
    private int specId;
    private String name;
    private String price;
    private Integer stock;
    private String logo;
    private int shoppingCartQuantity;

    public int getId() {
        return id;
    }

    public int getSpecId() {
        return specId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Integer getStock() {
        return stock;
    }

    public String getLogo() {
        return logo;
    }

    public int getShoppingCartQuantity() {
        return shoppingCartQuantity;
    }
}
