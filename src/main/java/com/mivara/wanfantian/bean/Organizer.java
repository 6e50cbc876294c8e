/*
 * Serializable public-field holder in which addrX and addrY are kept as strings, not numbers.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class Organizer implements Serializable {
    public String addrX;
    public String addrY;
    public String address;
    public String id;
    public String name;
    public String phone;
}
