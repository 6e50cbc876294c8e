package com.mivara.wanfantian.bean;

public class CommentItem {
    public String content;
    public String path;
    public int state;
    public int status;
    public int type;
    public String uploadPath;
    public int uploadState;
    public String uploadedUrl;
    public String url;
}
