package com.mivara.wanfantian.bean;

import java.io.Serializable;

/**
 * A created order handed to the payment screen (Intent extra "orderinfo"): the coupon bought, the
 * order number, the contact and the quantity. The three screens that create it use different
 * setter names for the same values: the order number is the order_sn of /pay/index/index or the
 * rid of an unpaid order; the coupon is set as coupon or product; the contact's name and phone
 * and the quantity come from ConfirmActivity through OrderCreateHandler's addressId, goodsId and
 * quantity.
 */
public class OrderInfo implements Serializable {
    private CouponItem2 coupon;
    private String orderSn;
    private String name;
    private String phone;
    private int number;

    public CouponItem2 getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponItem2 coupon) {
        this.coupon = coupon;
    }

    public void setProduct(CouponItem2 product) {
        this.coupon = product;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderId(String orderId) {
        this.orderSn = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContactName(String contactName) {
        this.name = contactName;
    }

    public void setAddressId(String addressId) {
        this.name = addressId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContactPhone(String contactPhone) {
        this.phone = contactPhone;
    }

    public void setGoodsId(String goodsId) {
        this.phone = goodsId;
    }

    public int getNumber() {
        return number;
    }

    public void setCount(int count) {
        this.number = count;
    }

    public void setQuantity(int quantity) {
        this.number = quantity;
    }

    /** ActivityConfirmResponseHandler hands its quantity (the count it sent) in here. */
    public void setOrderType(int orderType) {
        this.number = orderType;
    }
}
