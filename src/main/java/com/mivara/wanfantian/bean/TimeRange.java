/*
 * Serializable pair of start and end times, both held as longs.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

public class TimeRange implements Serializable {
    public long endTime;
    public long startTime;
}
