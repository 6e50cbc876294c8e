package com.mivara.wanfantian.bean;

public class CouponDetail {
    public double addrX;
    public double addrY;
    public String address;
    public String askPhone;
    public String attendAddress;
    public String attendWay;
    public String backMoney;
    public long endTime;
    public String exchangeWay;
    public int id;
    public String joinWay;
    public String latitude;
    public String longitude;
    public String orderMethod;
    public String phone;
    public String refundDesc;
    public int refundStatus;
    public String refundTip;
    public int refundType;
    public long startTime;
    public String tips;
    public String title;
    public int type;
    public long useDateline;
    public int validDate;
    public long validEnd;
    public long validStart;
}
