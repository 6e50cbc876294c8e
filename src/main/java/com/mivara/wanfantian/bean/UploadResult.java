/*
 * Public-field upload reply. items is a raw List, so callers must cast its elements.
 */
package com.mivara.wanfantian.bean;

import java.util.List;

public class UploadResult {
    public List items;
    public String message;
    public int status;
}
