package com.mivara.wanfantian.bean;

public class Organizer {
    public String addrX;
    public String addrY;
    public String address;
    public String id;
    public String name;
    public String organizerId;
    public String phone;
}
