/*
 * Public-field holder in which ticketNum is kept as text while referencePrice is a double.
 */
package com.mivara.wanfantian.bean;

public class LocationBean {
    public String circle;
    public String cover;
    public String id;
    public double referencePrice;
    public String ticketNum;
    public String title;
}
