/*
 * Plain holder of one circle post, not Serializable. answers (a list of CommentItem2) and
 * objectData stay null until assigned. Like counts sit in likeNum and likeNumber, and like flags
 * in isLike and liked, each as a separate field.
 */
package com.mivara.wanfantian.bean;

import java.util.ArrayList;
import java.util.List;

public class CircleMessage {
    public int answerNum;
    public ArrayList<CommentItem2> answers;
    public String circleName;
    public String content;
    public long dateline;
    public String id;
    public String img;
    public int isLike;
    public int likeNum;
    public int likeNumber;
    public int liked;
    public String mid;
    public int msgType;
    public MessageObject objectData;
    public int replyNumber;
    public long time;
    public String title;
    public String uid;
    public String userAlias;
    public String userDetail;
    public String username;
}
