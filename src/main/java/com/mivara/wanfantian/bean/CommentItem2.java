package com.mivara.wanfantian.bean;

public class CommentItem2 {
    public String avatar;
    public String avatarUrl;
    public String content;
    public long dateline;
    public String img;
    public String message;
    public String name;
    public String pid;
    public String repid;
    public long time;
    public String uid;
    public String userId;
    public String username;
}
