package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class CommentItem implements Serializable {
    public String content;
    public int state;
    public int status;
    public int type;
    public int uploadState;
    public String url;
}
