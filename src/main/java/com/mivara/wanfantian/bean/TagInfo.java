package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class TagInfo implements Serializable {
    public String coin;
    public String cover;
    public String description;
    public int id;
    public int imageType;
    public String imageUrl;
    public int linkType;
    public String name;
    public int sortType;
    public String tagCover;
    public String tagDescription;
    public int tagId;
    public String tagImg;
    public String tagName;
    public int type;
}
