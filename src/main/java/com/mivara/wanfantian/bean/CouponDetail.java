/*
 * Plain holder, not Serializable, with an int id. latitude and longitude are doubles, and
 * validDate, validStart and validEnd are three separate longs with no link enforced between them.
 */
package com.mivara.wanfantian.bean;

public class CouponDetail {
    public String address;
    public String exchangeWay;
    public int id;
    public String joinWay;
    public double latitude;
    public double longitude;
    public String phone;
    public String refundDesc;
    public String refundTip;
    public int refundType;
    public String title;
    public int type;
    public long validDate;
    public long validEnd;
    public long validStart;
}
