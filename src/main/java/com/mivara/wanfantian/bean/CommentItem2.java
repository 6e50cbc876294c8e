/*
 * Plain holder of one reply; time is a long, and every other field is a String.
 */
package com.mivara.wanfantian.bean;

public class CommentItem2 {
    public String avatar;
    public String message;
    public String pid;
    public String repid;
    public long time;
    public String uid;
    public String username;
}
