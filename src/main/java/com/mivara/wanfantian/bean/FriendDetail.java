/*
 * Plain holder for a user's profile data, with public fields and no methods. Callers fill and read
 * the fields directly, and babyList stays null until assigned.
 */
package com.mivara.wanfantian.bean;

import java.util.ArrayList;

public class FriendDetail {
    public ArrayList<BabyInfo> babyList;
    public int circleNum;
    public int concernNum;
    public int concernedNum;
    public int followStatus;
    public String img;
    public int isLike;
    public int postNum;
    public int sex;
    public String signature;
    public String uid;
    public String userDetail;
    public String username;
}
