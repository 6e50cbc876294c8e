/*
 * Serializable holder of six public String fields, with no logic of its own.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {
    public String coin;
    public String cover;
    public String description;
    public String id;
    public String name;
    public String title;
}
