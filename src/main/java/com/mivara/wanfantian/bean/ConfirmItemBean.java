/*
 * Serializable holder; addrX and addrY are doubles, and the other fields are strings.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class ConfirmItemBean implements Serializable {
    public double addrX;
    public double addrY;
    public String circle;
    public String shopId;
    public String shopName;
}
