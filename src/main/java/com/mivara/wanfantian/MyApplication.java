package com.mivara.wanfantian;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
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
