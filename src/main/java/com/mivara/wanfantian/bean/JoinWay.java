package com.mivara.wanfantian.bean;

public class JoinWay {
    public String id;
    public String name;
    public double price;
}
