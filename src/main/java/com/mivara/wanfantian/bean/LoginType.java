package com.mivara.wanfantian.bean;

/**
 * Third-party account a login comes from; its name is sent as the "type" login parameter.
 */
public enum LoginType {
    qq, sinaweibo, weixin
}
