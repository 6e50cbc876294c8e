/*
 * Serializable name and price pair, so it can be passed in Intent extras.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class JoinWay implements Serializable {
    public String name;
    public double price;
}
