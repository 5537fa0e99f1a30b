/*
 * Gathers what the order screen needs in one mutable object: the item count, the goods and
 * delivery totals, the cart stores the order came from, and the request lines. Every field has a
 * getter and a setter, and no field is derived from another. Whoever builds the object must set
 * num, orderMoney and deliveryMoney so that they agree with cartList and products.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 下单数据, built on the device and passed between screens as JSON. products and the address
 * fields stay null until the order screen fills them.
 */
public class GoodsOrderInfo {
    private int num;
    private double orderMoney;
    /**
     * Kept apart from orderMoney, and nothing here adds the two. Whether orderMoney includes
     * delivery depends on the code that sets both.
     */
    private double deliveryMoney;
    private List<CartStore> cartList;
    /**
     * Uses GoodsOrderUbb.Products, the same line type the submit request carries, so this list can
     * be handed to GoodsOrderUbb.setProducts as it is.
     */
    private List<GoodsOrderUbb.Products> products;
    private String consignee;
    private String mobile;
    private String address;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public double getDeliveryMoney() {
        return deliveryMoney;
    }

    public void setDeliveryMoney(double deliveryMoney) {
        this.deliveryMoney = deliveryMoney;
    }

    public List<CartStore> getCartList() {
        return cartList;
    }

    public void setCartList(List<CartStore> cartList) {
        this.cartList = cartList;
    }

    public List<GoodsOrderUbb.Products> getProducts() {
        return products;
    }

    public void setProducts(List<GoodsOrderUbb.Products> products) {
        this.products = products;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
