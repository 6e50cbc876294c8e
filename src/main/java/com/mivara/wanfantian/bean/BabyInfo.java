package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class BabyInfo implements Serializable {
    public String avatar;
    public String avatarUrl;
    public String babyId;
    public long birth;
    public long birthTime;
    public long birthday;
    public String childId;
    public int gender;
    public String id;
    public String img;
    public String name;
    public String remark;
    public int sex;
}
