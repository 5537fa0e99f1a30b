package com.welmelor.service.entity;

/**
 * 购物车数量修改的请求体. Every caller of KfApi.editShoppingCart passes the product id, the spec
 * id and the new quantity in that order, so the fields are named for those. A null quantity is
 * left out.
 */
public class ShoppingCartEntity {
    private int productId;
    private int specId;
    private Integer quantity;

    public ShoppingCartEntity(int productId, int specId, Integer quantity) {
        this.productId = productId;
        this.specId = specId;
        this.quantity = quantity;
    }
}
