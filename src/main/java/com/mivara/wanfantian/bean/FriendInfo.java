package com.mivara.wanfantian.bean;

import java.util.ArrayList;

public class FriendInfo {
    public String avatar;
    public String avatarUrl;
    public boolean checked;
    public ArrayList<CircleInfo> circles;
    public int concern;
    public String description;
    public String img;
    public String name;
    public int relation;
    public int status;
    public String uid;
    public int unread;
    public String userDetail;
    public String userId;
    public String username;
}
