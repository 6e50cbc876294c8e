package com.mivara.wanfantian.bean;

public class TopicDetailBean {
    public String address;
    public String circle;
    public String cover;
    public String description;
    public double discount;
    public String editorWord;
    public int haveCount;
    public String id;
    public String imageUrl;
    public String name;
    public int noDiscount;
    public double price;
    public int ticketState;
    public String title;
    public int type;
    public int typeFlag;
}
