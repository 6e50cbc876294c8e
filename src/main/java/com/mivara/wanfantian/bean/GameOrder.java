/*
 * Public-field order data. Being Serializable, it can travel as an Intent or Bundle extra, and
 * startTime and endTime are longs.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class GameOrder implements Serializable {
    public int buy;
    public double discount;
    public long endTime;
    public int maxBuyCount;
    public double money;
    public int orderId;
    public double price;
    public String shopId;
    public long startTime;
    public int totalNum;
    public String way;
}
