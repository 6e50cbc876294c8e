/*
 * Plain holder; referencePrice is a double, couponNum an int, and the other fields are strings.
 */
package com.mivara.wanfantian.bean;

public class CollectBean {
    public String circle;
    public int couponNum;
    public String cover;
    public String id;
    public double referencePrice;
    public String title;
    public String type;
}
