/*
 * Keeps a clock in milliseconds that starts at device time and can be set to another time; once
 * start() runs, a TimeTicker on a single scheduler thread advances it by 1000 each second.
 */
package com.mivara.wanfantian.untils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 时间计数器
 * 
 */
public class TimeCounter {
    private static TimeCounter instance = null;

    private ScheduledExecutorService scheduler;

    long currentTime;

    private TimeCounter() {
        currentTime = System.currentTimeMillis();
    }

    public synchronized static TimeCounter getInstance() {
        if (instance == null) {
           
            instance = new TimeCounter();
        }
        return instance;
    }

    public synchronized void setCurrentTime(long time) {
    	// A time of 0 is ignored and the current clock is kept.
    	if(time!=0){
    		currentTime = time;
    	}
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void stop() {
        if (scheduler != null) {
            synchronized (scheduler) {
                if (!scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                    scheduler = null;
                }
            }
            // The singleton is cleared only when a scheduler existed, so the next getInstance
            // builds a fresh counter from device time.
            instance = null;
        }
    }

    public void start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new TimeTicker(this), 0, 1, TimeUnit.SECONDS);
        }
    }
}
