package com.mivara.wanfantian.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponDetail2 implements Serializable {
    public String ageFor;
    public int buy;
    public int buyCount;
    public String cover;
    public double discount;
    public String editorWord;
    public long endTime;
    public ArrayList<GameOrder> gameOrders;
    public String information;
    public int isShare;
    public ArrayList<TimeRange> joinTimes;
    public ArrayList<JoinWay> joinWays;
    public int limitNum;
    public double maxPrice;
    public double minPrice;
    public double money;
    public int orderType;
    public List orders;
    public Organizer organizer;
    public List places;
    public double price;
    public String process;
    public String shareContent;
    public String shareImage;
    public String shareImg;
    public String shareTitle;
    public ArrayList<ConfirmItemBean> shops;
    public long startTime;
    public int surplusNum;
    public List times;
    public String title;
    public int totalCount;
    public List ways;
}
