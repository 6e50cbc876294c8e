/*
 * Serializable holder of content and url strings and two int codes, status and type.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class CommentItem implements Serializable {
    public String content;
    public int status;
    public int type;
    public String url;
}
