/*
 * Stateless static helpers that turn raw values into display text, distances, image URLs or input
 * checks; only maskMobileNumber depends on another helper, running isMobileNumber first.
 */
package com.mivara.wanfantian.untils;

import android.text.TextUtils;
import android.widget.ImageView;

import java.text.SimpleDateFormat;

public class CommonUtils {
	
	/**
	 * 格式化计算时间
	 * @param time
	 * @return
	 */
	
	public static String formatTimeAgo(long time)
	{
		// time is in epoch milliseconds, and a future time gives a negative difference, so it also
		// reads as 刚刚 (just now). Example: 90 s ago gives 1分钟前 and 7200 s gives 2小时前. 86400 s or
		// more falls back to a yyyy-MM-dd date in the default time zone.
		long now = System.currentTimeMillis();
		long seconds = (now - time)/1000;
		if (seconds < 60) {
			return "刚刚";
		}
		if(seconds >= 60 && seconds < 60*60)
		{
			return String.format("%s分钟前", seconds/60);
		}
		
		if(seconds >= 3600 && seconds < 3600 * 24)
		{
			return String.format("%s小时前", seconds/60/60);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(time);
	}
	
	public static String formatFileSize(long size)
	{
		String formatSize = null;
		long mb = 1024*1024;
		long gb = 1024*1024*1024;
		if (size >= gb)
		{
			float f = (float)size/gb;
			
			formatSize = String.format("%.1f GB",f);
		}
		else if (size >= mb)
		{
			float f = (float)size/mb;
			
			// Above 100 units the decimal is dropped, so 150 MB prints as 150 MB. Below that one
			// decimal is kept, so 1536 bytes prints 1.5 KB.
			formatSize = String.format(f > 100 ? "%.0f MB" : "%.1f MB",f);
		}
		else if (size >= 1024)
		{
			float f = (float)size/1024;
			
			formatSize = String.format(f > 100 ? "%.0f KB" : "%.1f KB",f);
		}
		else
		{
			formatSize = String.format("%d B",size);
		}
		
		return formatSize;
	}
	
	public static double distanceMeters(double lat1, double lng1, double lat2,
									 double lng2) {
		double radLat1 = (lat1 * Math.PI / 180.0);

		double radLat2 = (lat2 * Math.PI / 180.0);

		double a = radLat1 - radLat2;

		double b = (lng1 - lng2) * Math.PI / 180.0;

		// Haversine formula on radians with an earth radius of 6378137 m; the result is rounded to
		// four decimal places of a meter, and identical points give 0.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +

        Math.cos(radLat1) * Math.cos(radLat2)

				* Math.pow(Math.sin(b / 2), 2)));

		s = s * 6378137;

		s = Math.round(s * 10000) / 10000.0;

		return s;

	}
	
	public static String appendScreenSize(String url,ImageView imageView)
	{
		String result = url;
		
		if (imageView != null)
		{
			int w = imageView.getWidth();
			int h = imageView.getHeight();
			// A view not yet laid out reports 0, so the screen width or height is used instead.
			if (w <=0) w = ScreenUtils.getScreenWidth(imageView.getContext());
			if (h <=0) h = ScreenUtils.getScreenHeight(imageView.getContext());
			
			if (url != null)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				// With w=720 and h=1280, a.jpg becomes a.jpg?x=720&y=1280 and a?b=1 becomes
				// a?b=1&x=720&y=1280. a?b=1& gets no extra ampersand. A null view returns the url
				// untouched.
				if (url.contains("?"))
				{
					if (url.endsWith("&"))
					{
						sb.append("x=" + w + "&y=" + h);
					}
					else
					{
						sb.append("&x=" + w + "&y=" + h);
					}
				}
				else
				{
					sb.append("?x=" + w + "&y=" + h);
				}
				
				result = sb.toString();
			}
			else
			{
				result = url;
			}
		}
		
		return result;
	}
	
	public static boolean isMobileNumber(String input)
	{
		// Accepts exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more; null or empty gives
		// false.
		return TextUtils.isEmpty(input) ? false : input.matches("[1][3458]\\d{9}");
	}
	
	public static String maskMobileNumber(String input)
	{
		String result = input;
		if (isMobileNumber(input) && input.length() == 11)
		{
			// Keeps the first three and last four digits, so 13800001111 becomes 138****1111;
			// input failing the check is returned unchanged.
			result = String.format("%s****%s", input.substring(0,3),input.substring(7,11));
		}
		return result;
	}

}
