package com.mivara.wanfantian.untils;

/**
 * 
 * 调试工具类
 * 
 */
public class LogUtils
{
    /**
     * 日志输出,当前为空实现.
     */
    public static void log(String text)
    {
    }
}
