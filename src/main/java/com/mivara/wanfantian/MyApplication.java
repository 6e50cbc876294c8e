package com.mivara.wanfantian;

import android.app.Application;
import android.content.Context;

import com.a.a.a.a.b.c;
import com.a.a.c.d_2;
import com.a.a.c.e_2;
import com.a.a.c.a.g;
import com.mivara.wanfantian.server.NetWorkHelp;

/**
 * Holds process-wide state and sets up the image cache at startup.
 */
public class MyApplication extends Application {

	// 网络的状态
	public static NetWorkHelp.ConnectionType networkStatus;

	/**
	 * Shared mutable fields; every screen sees the same values.
	 */
	public static String stringOne = "";

	public static String stringTwo = "";

	public static String stringThree = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片缓存
		initImageLoader(getApplicationContext());

	}

	public static void initImageLoader(Context context) {
		// Builder values are passed as they stand; 52428800 bytes is 50 MB, and g.LIFO sets the
		// order tasks are taken.
		e_2 config = new e_2.a_2(
				context).a(3)			 
				.a()
				.a(new c()).c(52428800)
				.a(g.LIFO).b(13)
				.b();
		// Initialize ImageLoader with configuration.
		d_2.a().a(config);
	}
}
