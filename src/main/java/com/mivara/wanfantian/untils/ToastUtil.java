/*
 * Shows a long toast built from the custom toast_main layout, with the text in toast_content,
 * placed at the bottom 70 dp up; all four public overloads go through showToastView, and the int
 * forms first resolve a string resource.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.wanfantian.R;

public class ToastUtil {
	
	public static void showToast(Context context, String msg) {
		showToastView(context, msg);
	}
	public static void showToast(Context context, int resId) {
		showToastView(context, context.getString(resId));
	}
	
	public static void show(Context context, String msg) {
		showToastView(context, msg);
	}
	public static void show(Context context, int resId) {
		showToastView(context, context.getString(resId));
	}
	
	private static void showToastView(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_main, null);
    	((TextView)v.findViewById(R.id.toast_content)).setText(msg);;
        
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, dpToPx(context, 70));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.show();
	}
	
	private static int dpToPx(Context context, float dp) {
		Resources resource = context.getResources();
		DisplayMetrics metrics = resource.getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 70 dp is
		// 183.75 + 0.5 = 184.25, giving 184.
		float px = dp * (metrics.density) + 0.5f;

		return (int) px;
	}
}
