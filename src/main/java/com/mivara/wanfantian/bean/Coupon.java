package com.mivara.wanfantian.bean;

public class Coupon {
    public String cover;
    public long endTime;
    public String id;
    public String imageUrl;
    public double oldPrice;
    public int originalPrice;
    public double price;
    public int remainder;
    public int ticketNum;
    public String title;
}
