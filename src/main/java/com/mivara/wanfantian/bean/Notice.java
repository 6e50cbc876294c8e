/*
 * Serializable public-field holder for one notice, so it can be passed as an Intent or Bundle
 * extra.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class Notice implements Serializable {
    public String extra;
    public String id;
    public String info;
    public int localId;
    public String targetId;
    public long time;
    public String title;
    public int type;
}
