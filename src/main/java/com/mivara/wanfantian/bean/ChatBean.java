/*
 * Plain holder of public fields for one chat message, not Serializable. fromUid, toUid, msgId and
 * time are longs, but uid is an int, so it cannot hold values above Integer.MAX_VALUE.
 */
package com.mivara.wanfantian.bean;

public class ChatBean {
    public String content;
    public int direction;
    public String fromAvatar;
    public String fromName;
    public long fromUid;
    public long msgId;
    public int msgType;
    public int readState;
    public String receiveUserFace;
    public String receiveUserName;
    public String reserve1;
    public String reserve2;
    public String reserve3;
    public String reserve4;
    public String reserve5;
    public int status;
    public long time;
    public long toUid;
    public int uid;
}
