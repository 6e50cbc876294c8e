package com.mivara.wanfantian.bean;

public class CouponItem {
    public String couponHave;
    public String cover;
    public String description;
    public int discount;
    public int discountRate;
    public String discountText;
    public String id;
    public String imageUrl;
    public String introduce;
    public String price;
    public String priceText;
    public String tagFlag;
    public String title;
    public int together;
    public String type;
}
