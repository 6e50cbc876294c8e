package com.mivara.wanfantian.bean;

import java.util.ArrayList;
import java.util.List;

public class PostItem {
    public List answers;
    public String author;
    public String authorImg;
    public String avatar;
    public String content;
    public String dateline;
    public String id;
    public List<String> images;
    public List<String> imgList;
    public String info;
    public int isLike;
    public int likeCount;
    public int likeNumber;
    public int liked;
    public String message;
    public String mid;
    public String name;
    public String objectId;
    public String postId;
    public ArrayList<CommentItem2> replies;
    public int replyCount;
    public String replyName;
    public int replyNumber;
    public String subject;
    public String time;
    public int type;
    public String uid;
    public String userDetail;
    public String userId;
}
