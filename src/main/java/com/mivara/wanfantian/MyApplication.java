/*
 * Application entry point that holds process-wide static values and sets up the shared image
 * loader once at startup. onCreate configures ImageLoader and stores the version name. The network
 * status and device fields are public statics that other code reads and writes.
 */
package com.mivara.wanfantian;

import android.app.Application;
import android.content.Context;

import com.common.lib.util.AppInfoUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mivara.wanfantian.server.NetWorkHelp;

public class MyApplication extends Application {

	// 网络的状态
	public static NetWorkHelp.ConnectionType networkStatus;

	public static String stringOne = "";

	public static String stringTwo = "";

	public static String stringThree = "";

	// 设备号、系统版本、渠道，由欢迎界面初始化
	public static String deviceId;

	public static String osVersion;

	public static String channel;

	// 客户端版本名，用于请求和网页的User-Agent
	public static String versionName;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片缓存
		initImageLoader(getApplicationContext());
		versionName = AppInfoUtil.getVersionName(this);

	}

	/**
	 * Each image is cached at only one size in memory, disk files are named by MD5 hash, and 13
	 * percent of the app's maximum memory goes to the memory cache. init must run before
	 * ImageLoader is used.
	 */
	public static void initImageLoader(Context context) {
		// Builder values are passed as they stand; 52428800 bytes is 50 MB, and QueueProcessingType.LIFO sets the
		// order tasks are taken.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3)			 
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(52428800)
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSizePercentage(13)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
