/*
 * Plain holder pairing a code string with an int status.
 */
package com.mivara.wanfantian.bean;

public class CouponCode {
    public String code;
    public int status;
}
