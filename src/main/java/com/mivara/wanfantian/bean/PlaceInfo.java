package com.mivara.wanfantian.bean;

import java.io.Serializable;

/**
 * A place (shop, venue or organizer address) as the detail screens fill it and the map, route and
 * call screens read it (Intent extra "bean"). The screens name one value differently: the name is
 * set as name, shopName or title; the latitude as addrY or latitude (read as getLat/getLatitude);
 * the longitude as addrX or longitude (read as getLng/getLog/getLongitude).
 */
public class PlaceInfo implements Serializable {
    private String shopId;
    private String name;
    private String address;
    private String phone;
    private String latitude;
    private String longitude;
    private String openTime;
    private String endTime;
    private String city;
    private String district;
    private String distance;
    private String intro;
    private String price;

    public String getId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public String getShopName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShopName(String shopName) {
        this.name = shopName;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(CharSequence address) {
        this.address = address == null ? null : address.toString();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLat() {
        return latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAddrY(String addrY) {
        this.latitude = addrY;
    }

    public String getLng() {
        return longitude;
    }

    public String getLog() {
        return longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAddrX(String addrX) {
        this.longitude = addrX;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
