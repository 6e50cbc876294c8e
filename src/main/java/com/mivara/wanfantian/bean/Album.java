package com.mivara.wanfantian.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the device's pictures: its name, cover path, photo count (a decimal string) and
 * photos; passed to the photo chooser as an Intent extra.
 */
public class Album implements Serializable {
    private String name;
    private String cover;
    private String count;
    private List<PhotoItem> photos = new ArrayList<PhotoItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }
}
