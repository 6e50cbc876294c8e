package com.mivara.wanfantian.bean;

public class TimeRange {
    public long end;
    public long endTime;
    public long start;
    public long startTime;
}
