package com.mivara.wanfantian.bean;

public class GameItem {
    public int couponHave;
    public String cover;
    public int have;
    public String id;
    public String imageUrl;
    public String name;
    public double oldPrice;
    public double price;
    public String thumb;
    public int ticketState;
    public String title;
}
