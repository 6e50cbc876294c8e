package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class CommentItem implements Serializable {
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
