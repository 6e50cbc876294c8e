/*
 * Plain holder, not Serializable; discount and price are strings, while discountRate and together
 * are ints.
 */
package com.mivara.wanfantian.bean;

public class CouponItem {
    public String description;
    public String discount;
    public int discountRate;
    public String id;
    public String imageUrl;
    public String price;
    public String tagFlag;
    public String title;
    public int together;
    public String type;
}
