package com.mivara.wanfantian.bean;

public class GameOrder {
    public int buy;
    public double discount;
    public long endTime;
    public int maxBuyCount;
    public double money;
    public int orderId;
    public String placeId;
    public double price;
    public String shopId;
    public int soldNum;
    public long startTime;
    public int totalNum;
    public String way;
}
