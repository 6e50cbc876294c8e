/*
 * Serializable holder of a coupon's full detail. orders, places, times, ways and organizer stay
 * null until assigned. Java serialization also writes their elements, so every object they hold
 * must be serializable too, or serializing the whole throws NotSerializableException.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponDetail2 implements Serializable {
    public String ageFor;
    public int buy;
    public String cover;
    public double discount;
    public String editorWord;
    public long endTime;
    public String information;
    public int isShare;
    public int limitNum;
    public double money;
    public ArrayList<GameOrder> orders;
    public Organizer organizer;
    public ArrayList<ConfirmItemBean> places;
    public double price;
    public String process;
    public String shareContent;
    public String shareImg;
    public String shareTitle;
    public long startTime;
    public int surplusNum;
    public ArrayList<TimeRange> times;
    public String title;
    public ArrayList<JoinWay> ways;
}
