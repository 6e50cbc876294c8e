/*
 * Shows a splash image, fades it in, and then moves the user on to the guide or main screen. On
 * creation it reads any forwarded link or notice, picks either a cached downloaded boot image or
 * the built-in drawable, and starts a two-second fade. If the network is up, it also asks the
 * server for boot image info. When the fade ends, onAnimationEnd either plays a second fade with a
 * newly stored image or calls startNextActivity. That method initialises shared services,
 * schedules the weekly alarm, and launches the next screen.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.base.framework.util.AppInfoUtil;
import com.baidu.mapapi.SDKInitializer;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Notice;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.WanfantianDatabase;
import com.mivara.wanfantian.receiver.AlarmReceiver;
import com.mivara.wanfantian.server.NetWorkHelp;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DbUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.LocationHelper;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity implements Animation.AnimationListener {

	ImageView bootImageView = null; // 启动屏

	boolean bootImgShown = false;

	Bitmap bootBitmap = null; // 启动图

	/**
	 * Set by hasValidBootImg and read later by parseBootImgResponse, so hasValidBootImg must run
	 * before a server reply is parsed.
	 */
	String bootImgPath = null; // 启动图路径

	/**
	 * Image URL saved from an earlier launch; parseBootImgResponse compares it with the server's
	 * URL to decide whether to download again.
	 */
	String bootImgUrl = null; // 启动图地址

	long bootImgEndTime = 0; // 启动图结束时间

	final String bootImgDirName = "bootImg";

	DisplayImageOptions imageOptions = null; // 启动图显示相关参数

	/**
	 * Read in onAnimationEnd to choose between a second fade with the stored image and going
	 * straight to the next screen.
	 */
	boolean hasNewBootImg = false; // 是否有新的启动图

	private Notice noticeInfo = null;

	/**
	 * The link data and the notice are forwarded to MainActivity by startNextActivity, or by
	 * handleIntent when MainActivity is already running.
	 */
	private Uri intentUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Runs before the view lookups because it may start MainActivity and finish this screen at
		// once.
		handleIntent();// 处理跳转意图

		bootImageView = (ImageView) findViewById(R.id.img_welcome);
		bootImageView.setBackgroundResource(android.R.color.transparent);

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_welcome)
				.showImageOnFail(R.drawable.img_welcome).build();

		// 根据缓存展示启动屏
		bootImgEndTime = ParamTable.getLong(this, ParamKey.bootImgEndTime, 0);
		bootImgUrl = ParamTable.getString(this, ParamKey.bootImgUrl, "");
		// Stored on the application so other screens can read the connection type found at launch.
		MyApplication.networkStatus = getNetworkState();

		// Both branches start the same fade, because navigation happens only in onAnimationEnd;
		// skipping the animation would leave the splash on screen.
		if (hasValidBootImg()) {
			ImageLoader.getInstance().displayImage("file://" + bootImgPath, bootImageView, imageOptions);
			startFadeAnimation();
		} else {
			bootImageView.setImageResource(R.drawable.img_welcome);
			startFadeAnimation();
		}

		// The request is skipped only when no network is available; otherwise its reply may arrive
		// while the fade is still running.
		if (MyApplication.networkStatus != NetWorkHelp.ConnectionType.OFF) {
			requestBootImgInfo();
		}
	}

	/**
	 * Link data takes priority over extras. A notice in the extras is kept for later unless
	 * MainActivity is already running, in which case it is handed over directly and the splash
	 * closes.
	 */
	public void handleIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				intentUri = uri;
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					noticeInfo = (Notice) bundle.getSerializable("noticeinfo");
					if (MainActivity.isRunning) {
						Intent intent1 = new Intent();
						intent1.setClass(this, MainActivity.class);

						if (intentUri != null) {
							intent1.setData(intentUri);
						}

						if (noticeInfo != null) {
							Bundle bundle1 = new Bundle();
							bundle1.putSerializable("noticeinfo", noticeInfo);
							intent1.putExtras(bundle1);
						}

						startActivity(intent1);
						finish();

					}
				}
			}
		}

	}

	/**
	 * 判断是否有可用的启动图，如果有可用的启动图返回True
	 */
	private boolean hasValidBootImg() {
		// 检查文件是否存在
		bootImgPath = ParamTable.getString(getApplicationContext(), ParamKey.bootImgFileName, "");
		long endTime = ParamTable.getLong(getApplicationContext(), ParamKey.bootImgEndTime, 0);
		// True only when a file name is stored, that file exists, a nonzero end time is stored,
		// and the current time has not passed it. A stored end time of 0 always means no valid
		// image.
		return !(bootImgPath.isEmpty()) && new File(bootImgPath).exists()
				&& System.currentTimeMillis() <= endTime
				&& endTime != 0;
	}

	/**
	 * 启动欢迎界面动画
	 */
	private void startFadeAnimation() {
		// Fades from 30% to full opacity over 2000 ms; this activity is the listener, so the end
		// of the fade drives the next step.
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(2000);
		anim.setAnimationListener(this);
		bootImageView.startAnimation(anim);
	}

	/**
	 * 向服务器请求启动图信息
	 */
	private boolean requestBootImgInfo() {

		ApiClient.getInstance().postEncrypted(getApplicationContext(), "http://app-server.example/application/index/boot", new WelcomeResponseHandler(this));
		return true;
	}

	/**
	 * 解析启动图请求返回内容
	 */
	final void parseBootImgResponse(String responseContent) {
		try {
			JSONObject responseJson = new JSONObject(responseContent);
			JSONObject responseParamJson = responseJson.getJSONObject("response_params");

			JSONObject bootImgJsonObject = JsonUtils.optJSONObject(responseParamJson, "boot_img", null);
			String url = JsonUtils.optString(bootImgJsonObject, "index_720_1280", "");

			// The server gives seconds and local times are milliseconds, so for example 5 becomes
			// 5000.
			long end_time = JsonUtils.optLong(responseParamJson, "end_time", 0) * 1000;
			File bootImage = new File(bootImgPath);

			// A download starts when the server offers a nonempty URL with a nonzero end time that
			// differs from the cached URL. Otherwise it starts only if the file at bootImgPath is
			// missing.
			if (!TextUtils.isEmpty(url) && end_time != 0 && !bootImgUrl.equals(url)) {
				downloadBootImg(url, end_time);
			} else {
				if (!bootImage.exists()) {
					downloadBootImg(url, end_time);
				}
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * 下载启动图
	 */
	private void downloadBootImg(String url, long endTime) {
		// 获取外部目录
		File extDir = Environment.getExternalStorageDirectory();
		// The target is <external storage>/Android/data/<package>/bootimg/bootImg.jpg, with
		// missing folders created first.
		File androidDir = new File(extDir, "Android");
		File dataDir = new File(androidDir, "data");
		File proFileDir = new File(dataDir, this.getPackageName());
		File bootImgDir = new File(proFileDir, "bootimg");
		if (!bootImgDir.exists()) {
			bootImgDir.mkdirs();
		}
		File bootImageFile = new File(bootImgDir, File.separator + "bootImg.jpg");
		// The old file is deleted together with its stored end time and file name, so
		// hasValidBootImg cannot point at a file that no longer exists.
		if (bootImageFile.exists()) {
			bootImageFile.delete();
			// 删除缓存中的启动图信息
			ParamTable.removeValues(getApplicationContext(), ParamKey.bootImgEndTime,
					ParamKey.bootImgFileName);
		}
		// The handler receives the target file, the end time and the URL for the new image.
		ApiClient.getInstance().download(url, new WelcomeBootImageDownloadHandler(this, bootImageFile, bootImageFile, endTime, url));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including back, so the splash cannot be left before
		// the fade finishes.
		return true;
	}

	/**
	 * After an upgrade, the reminder flag is cleared and no alarm is set on that launch.
	 * Otherwise, while the flag is false, the alarm is re-armed on every launch.
	 */
	public void scheduleWeeklyAlarm() {
		boolean isNewVersion = false;

		int oldVersion = ParamTable.getInt(this, ParamKey.versionCode, 0);
		int newVersion = (int) AppInfoUtil.getVersionCode(this);

		if (newVersion > oldVersion) {
			isNewVersion = true;
			ParamTable.removeValues(this, ParamKey.isShowAlarm);
		}

		if (!isNewVersion && !ParamTable.getBoolean(this, ParamKey.isShowAlarm, false)) {

			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent();
			intent.setClass(this, AlarmReceiver.class);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so cancel followed
			// by set replaces the earlier alarm instead of adding another.
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// 记录打开界面时间
			long currentTime = System.currentTimeMillis();
			ParamTable.putLong(this, ParamKey.LastOpenTime, currentTime);

			Calendar calendar = Calendar.getInstance();
			// 604800000 ms is 7 × 24 × 3600 × 1000, one week. The time of day is then forced to
			// 09:00:00.000 local time.
			calendar.setTimeInMillis(currentTime + 604800000L);

			// 七天后9点提醒
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			alarmManager.cancel(sender);
			// RTC fires at wall-clock time but does not wake a sleeping device.
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
		}
	}

	/**
	 * Called from startNextActivity before the new version code is stored, so scheduleWeeklyAlarm
	 * still sees the old code and can detect an upgrade.
	 */
	public void initServices() {
		SDKInitializer.initialize(getApplicationContext());// 初始化百度地图SDK
		LocationHelper.getInstance(getApplicationContext()).initClient(getApplicationContext()); // 初始化位置帮助类
		WanfantianDatabase.getInstance(getApplicationContext()); // 初始化数据库

		DbUtils.reset(getApplicationContext());

		// 初始化通用参数
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		MyApplication.deviceId = telephonyManager.getDeviceId();
		// A null device id is replaced with an empty string so later readers never get null.
		MyApplication.deviceId = (MyApplication.deviceId == null ? "" : MyApplication.deviceId);
		MyApplication.osVersion = Build.VERSION.RELEASE;
		MyApplication.channel = AppInfoUtil.getChannel(getApplicationContext());
		scheduleWeeklyAlarm();// 周活设置
	}

	/**
	 * A type name of "WIFI" maps to WIFI, any other available network to MOBLE, and no active or
	 * unavailable network to OFF.
	 */
	private NetWorkHelp.ConnectionType getNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			String result = networkInfo.getTypeName();
			if (result.equals("WIFI")) {
				return NetWorkHelp.ConnectionType.WIFI;
			} else {
				return NetWorkHelp.ConnectionType.MOBLE;
			}
		} else {
			return NetWorkHelp.ConnectionType.OFF;
		}
	}

	public void startNextActivity() {
		initServices();

		Intent intent = new Intent();
		int oldVersion = ParamTable.getInt(this, ParamKey.versionCode, 0);
		int newVersion = (int) AppInfoUtil.getVersionCode(this);

		// A higher installed version stores the new code and opens GuideActivity, and the link and
		// notice are not passed on. An equal or lower version opens MainActivity with them.
		if (newVersion > oldVersion) {
			ParamTable.putInt(this, ParamKey.versionCode, newVersion);
			intent.setClass(this, GuideActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
			if (intentUri != null) {
				intent.setData(intentUri);
			}

			if (noticeInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("noticeinfo", noticeInfo);
				intent.putExtras(bundle);
			}
		}

		startActivity(intent);
		finish();

		// Called after finish so the switch uses the system fade-in and fade-out instead of the
		// default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// With a new image flagged and a stored file name, it shows that file with another 2000 ms
		// fade whose listener handles the next step. Otherwise it goes straight on.
		if (hasNewBootImg) {
			bootImgPath = ParamTable.getString(getApplicationContext(), ParamKey.bootImgFileName, "");

			if (bootImgPath != null && !TextUtils.isEmpty(bootImgPath)) {
				ImageLoader ac = ImageLoader.getInstance();
				ac.displayImage("file://" + bootImgPath, bootImageView, imageOptions);
				AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(2000);
				anim.setAnimationListener(new BootImgAnimationListener(this));
				bootImageView.startAnimation(anim);
			} else {
				startNextActivity();
			}

		} else {
			startNextActivity();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
