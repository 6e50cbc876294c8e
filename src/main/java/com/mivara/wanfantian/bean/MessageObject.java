/*
 * Public-field holder for the object that a message refers to.
 */
package com.mivara.wanfantian.bean;

public class MessageObject {
    public String objectId;
    public String objectImg;
    public int objectTicket;
    public String objectTitle;
}
