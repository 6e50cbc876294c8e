package com.mivara.wanfantian.bean;

public class City {
    public String firstLetter;
    public int id;
    public String name;
    public String pinyin;
    public String sortLetter;
    public String sortLetters;
}
