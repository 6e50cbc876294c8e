package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class CircleInfo implements Serializable {
    public boolean checked;
    public String cid;
    public String icon;
    public String iconUrl;
    public String id;
    public String imageUrl;
    public String img;
    public int isJoin;
    public int joinState;
    public int joined;
    public int memberCount;
    public int messageCount;
    public int messageNum;
    public String name;
    public int newPost;
    public int newPostCount;
    public int newPostFlag;
    public boolean selected;
    public int status;
    public String title;
}
