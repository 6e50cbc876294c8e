/*
 * Public-field holder for one message row. time is a long, and checked is a plain selection flag.
 */
package com.mivara.wanfantian.bean;

public class Message2 {
    public boolean checked;
    public String id;
    public String linkId;
    public String linkLid;
    public String linkType;
    public String message;
    public long time;
    public String title;
    public int type;
    public int unread;
}
