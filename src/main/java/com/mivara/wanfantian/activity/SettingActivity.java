/*
 * Settings screen that sends every row to one shared click handler. The rows open the scan,
 * feedback, agreement and about screens, show a call prompt, clear caches, check for upgrades, or
 * log out or go to login. onCreate binds the rows, fills the cache size and version labels, and
 * shrinks label text on narrow screens. onClick then chooses the action from the tapped view's id.
 * The cache label is read from the same CacheManager before and after clearing, so it tracks that
 * cache's current size.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.cache.CacheManager;
import com.common.lib.util.AppInfoUtil;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.server.AppUpgradeServer;
import com.mivara.wanfantian.untils.CacheUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.DataCache;
import com.mivara.wanfantian.untils.QrCodeLoader;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.untils.UserApi;

/***
 * 
 * @ClassName: SettingActivity
 * @Description: “设置”界面：扫一扫、意见反馈、清除缓存、检查更新、用户协议、关于我们、退出登录
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Shared CacheManager singleton fetched in onCreate. Its reported size drives the cache label,
	 * and it is one of the caches emptied in onClick.
	 */
	private CacheManager cacheManager;
	
	/**
	 * Number that String.format places into the call confirmation prompt.
	 */
	String phoneNumber = "13900000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		cacheManager = CacheManager.getInstance();

		((TextView) findViewById(R.id.action_bar_title)).setText("设置");
		
		// Back is made visible and routed to onClick, where it finishes this screen.
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(this);
		v.setVisibility(View.VISIBLE);
		
		findViewById(R.id.container_clear).setOnClickListener(this);
		
		// The cache size is read as a string and passed to CacheUtils.getFileSize with argument 3,
		// and the result is shown with an MB suffix.
		String isize = cacheManager.getCacheInfo().getSize().toString();
		
		((TextView) findViewById(R.id.tv_cache)).setText(CacheUtils.getFileSize(isize, 3) + "MB");
		

		((TextView) findViewById(R.id.tv_version_name)).setText(String.format("%s v%s", getString(R.string.app_name), AppInfoUtil.getVersionName(this)));
		findViewById(R.id.container_checkupdate).setOnClickListener(this);
		
		findViewById(R.id.tv_useragreement).setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.ll_lable1).setOnClickListener(this);
		findViewById(R.id.ll_lable2).setOnClickListener(this);
		findViewById(R.id.ll_lable3).setOnClickListener(this);
		findViewById(R.id.tv_about_us).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.iv_tag_id_1)).setImageResource(R.drawable.scan_icon);
		((ImageView)findViewById(R.id.iv_tag_id_2)).setImageResource(R.drawable.location_icon);
		((ImageView)findViewById(R.id.iv_tag_id_3)).setImageResource(R.drawable.modify_info_icon);

		// On screens narrower than 720 px, every row label and value is set to the
		// setting_text_size dimension. getDimensionPixelSize already yields pixels, so
		// COMPLEX_UNIT_PX applies it without scaling it a second time.
		if (ScreenUtils.getScreenWidth(this) < 720) {
			int size = getResources().getDimensionPixelSize(R.dimen.setting_text_size);
			((TextView) findViewById(R.id.tv_phone_lable)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_time_lable)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_cache_lable)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_cache)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_update_lable)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_version_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_useragreement)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			((TextView) findViewById(R.id.tv_about_us)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_phone:
			// The dialog only asks for confirmation; what happens once the user accepts is left to
			// CallConfirmListener.
			DialogUtils.showConfirmDialog(SettingActivity.this, String.format("是否拨打电话%s?", phoneNumber), new CallConfirmListener(this));
			break;
		case R.id.ll_lable1:
			Intent intent = new Intent(this, MainActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.ll_lable2:
			ToastUtil.showToast(this, R.string.developing_text);
			break;
		case R.id.ll_lable3:
			Intent intent2 = new Intent(this, FeedBackActivity.class);
			startActivity(intent2);
			break;
		// Three caches are cleared in turn. The label is then refreshed from cacheManager alone,
		// so it shows that cache's size after clearing.
		case R.id.container_clear:
			DataCache.getInstance(this).clearCache();
			QrCodeLoader.getInstance(this).clearCache();
			cacheManager.clearCache();
			ToastUtil.showToast(this, R.string.clear_success_text);
			((TextView) findViewById(R.id.tv_cache)).setText(CacheUtils.getFileSize(cacheManager.getCacheInfo().getSize().toString(), 3)+ "MB");
			break;
		case R.id.container_checkupdate:
			// Runs the upgrade check with both flags set to true when this row is tapped.
			AppUpgradeServer.checkUpgrade(this, true, true);
			break;
		case R.id.tv_useragreement:
			startActivity(new Intent(this, AgreementWebViewActivity.class));
			break;
		case R.id.tv_about_us:
			Intent intent1 = new Intent(this, AboutUs.class);
			startActivity(intent1);
			break;
		case R.id.btn_exit:
			// The stored islogin flag (false when absent) picks the branch. Logged-in users get a
			// logout confirmation; everyone else is sent to LoginActivity with a custom action
			// string on the intent.
			if(ParamTable.getBoolean(this, ParamKey.islogin, false)){
				UserApi.confirmLogout(this, "是否退出登录？", false);
			}else{
				Intent intent3 = new Intent(this, LoginActivity.class);
				intent3.setAction("com.mivara.wanfantian.totab1");
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only calls the base class, so the cache label is refreshed in onCreate and after clearing,
	 * not here.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

}
