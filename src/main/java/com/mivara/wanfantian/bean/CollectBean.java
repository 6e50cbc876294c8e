package com.mivara.wanfantian.bean;

public class CollectBean {
    public String address;
    public String circle;
    public String count;
    public int couponNum;
    public String cover;
    public String icon;
    public String id;
    public String price;
    public double referencePrice;
    public String title;
    public String type;
}
