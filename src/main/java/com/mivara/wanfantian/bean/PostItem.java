/*
 * Public-field holder for one post. images and replies stay null until assigned, and isLike is an
 * int rather than a boolean, so callers compare it with numbers.
 */
package com.mivara.wanfantian.bean;

import java.util.ArrayList;
import java.util.List;

public class PostItem {
    public String author;
    public String authorImg;
    public String content;
    public String id;
    public List<String> images;
    public int isLike;
    public int likeNumber;
    public String mid;
    public String objectId;
    public ArrayList<CommentItem2> replies;
    public int replyNumber;
    public String subject;
    public String time;
    public int type;
    public String uid;
    public String userDetail;
}
