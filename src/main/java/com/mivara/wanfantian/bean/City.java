/*
 * Plain holder of an int id and the name, pinyin and sortLetter strings.
 */
package com.mivara.wanfantian.bean;

public class City {
    public int id;
    public String name;
    public String pinyin;
    public String sortLetter;
}
