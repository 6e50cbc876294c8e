/*
 * Public-field holder for one chat session row. msgRid and updateTime are longs, while the user
 * ids are ints.
 */
package com.mivara.wanfantian.bean;

public class SessionBean {
    public String content;
    public int isGroup;
    public int isTop;
    public int msgCount;
    public long msgRid;
    public int msgType;
    public int objUserId;
    public String objUserNick;
    public int sessionType;
    public int status;
    public int unreadCount;
    public long updateTime;
    public String userFace;
    public int userId;
}
