/*
 * Serializable holder of public fields; birth and birthday are two separate long fields, and sex
 * is an int.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class BabyInfo implements Serializable {
    public String avatar;
    public String babyId;
    public long birth;
    public long birthday;
    public String id;
    public String img;
    public String name;
    public int sex;
}
