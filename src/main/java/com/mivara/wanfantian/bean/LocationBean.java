package com.mivara.wanfantian.bean;

public class LocationBean {
    public String address;
    public String circle;
    public String cover;
    public String id;
    public String imageUrl;
    public String name;
    public double referencePrice;
    public int ticketCount;
    public String ticketNum;
    public String title;
}
