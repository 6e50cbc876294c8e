/*
 * Serializable holder of public fields; isJoin and joined are separate ints, and selected is a
 * plain boolean that starts false.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class CircleInfo implements Serializable {
    public String cid;
    public String img;
    public int isJoin;
    public int joined;
    public int memberCount;
    public int messageCount;
    public String name;
    public int newPost;
    public int newPostFlag;
    public boolean selected;
}
