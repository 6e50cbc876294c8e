package com.mivara.wanfantian.bean;

/**
 * A banner: the home pager's slides (type and url pick what a tap opens) and the coupon list's
 * header, which reads it through the getters and opens the coupon list of its id.
 */
public class BannerItem {
    public String cover;
    public String id;
    public String title;
    public String type;
    public String url;

    public String getCid() {
        return id;
    }

    public String getImageUrl() {
        return cover;
    }

    public String getTitle() {
        return title;
    }
}
