package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class ConfirmItemBean implements Serializable {
    public double addrX;
    public double addrY;
    public String circle;
    public String id;
    public double latitude;
    public double longitude;
    public String name;
    public String placeId;
    public String shopId;
    public String shopName;
    public String tag;
}
