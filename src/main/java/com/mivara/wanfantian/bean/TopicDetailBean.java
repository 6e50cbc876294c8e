/*
 * Public-field holder for a topic's detail. noDiscount is an int flag that sits beside the double
 * discount and price.
 */
package com.mivara.wanfantian.bean;

public class TopicDetailBean {
    public String circle;
    public String cover;
    public double discount;
    public String editorWord;
    public int haveCount;
    public String id;
    public String name;
    public int noDiscount;
    public double price;
    public int type;
}
