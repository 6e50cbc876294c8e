/*
 * Public-field holder for one game item, holding both price and oldPrice.
 */
package com.mivara.wanfantian.bean;

public class GameItem {
    public String cover;
    public int have;
    public String id;
    public String name;
    public double oldPrice;
    public double price;
}
