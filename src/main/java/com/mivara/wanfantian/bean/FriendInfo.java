/*
 * Public-field holder for one friend row. checked is a plain flag, and circles stays null until
 * assigned.
 */
package com.mivara.wanfantian.bean;

import java.util.ArrayList;

public class FriendInfo {
    public String avatarUrl;
    public boolean checked;
    public ArrayList<CircleInfo> circles;
    public int concern;
    public String description;
    public String name;
    public int status;
    public String uid;
    public int unread;
}
