/*
 * Plain holder; the prices are doubles, endTime is a long and ticketNum is an int.
 */
package com.mivara.wanfantian.bean;

public class Coupon {
    public String cover;
    public long endTime;
    public String id;
    public double oldPrice;
    public double price;
    public int ticketNum;
    public String title;
}
