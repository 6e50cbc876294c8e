/*
 * Serializable public-field holder for one tag, so it can be passed in Intent extras.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class TagInfo implements Serializable {
    public String coin;
    public String cover;
    public String description;
    public int id;
    public int linkType;
    public String name;
    public int sortType;
    public int type;
}
