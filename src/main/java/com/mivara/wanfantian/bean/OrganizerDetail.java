/*
 * Public-field holder for an organizer's detail page, including share title, text and image. The
 * coordinates addrX and addrY are strings.
 */
package com.mivara.wanfantian.bean;

public class OrganizerDetail {
    public String addrX;
    public String addrY;
    public String address;
    public String brief;
    public String cover;
    public String information;
    public String name;
    public String phone;
    public String shareContent;
    public String shareImg;
    public String shareTitle;
}
