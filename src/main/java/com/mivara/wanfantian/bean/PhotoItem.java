package com.mivara.wanfantian.bean;

import java.io.Serializable;

/**
 * One picture of an album: its media store id, file path and whether the user picked it.
 */
public class PhotoItem implements Serializable {
    private Integer id;
    private String path;
    private boolean selected;

    public PhotoItem(Integer id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
