/*
 * Converts dp to pixels and returns the screen width and height, caching both sizes in static
 * fields on the first query.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 获取屏幕相关工具类
 */
public class ScreenUtils
{
    private static int screenWidth = 0;

    private static int screenHeight = 0;

    /**
    * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    */
    public static int dp2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 1.5 gives 15.5, which becomes 15, and 3 dp at density 1.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
    * 获取手机屏幕宽度
    */
    public static int getScreenWidth(Context context)
    {
        // Once read, both values stay cached for the life of the process, so a later orientation
        // change does not update them.
        if (screenWidth == 0 || screenHeight == 0)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenWidth;
    }

    /**
    * 获取手机屏幕高度
    */
    public static int getScreenHeight(Context context)
    {
        if (screenWidth == 0 || screenHeight == 0)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

}
