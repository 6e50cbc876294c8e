/*
 * Base screen that adds a shared loading dialog, slide transitions, statistics hooks, a network
 * prompt on creation and login checks to SwipeBackActivity. Subclasses send JSON through
 * postRequest. RequestResponseHandler passes a successful body to parseResponse and then calls
 * handleResult, which closes the loading dialog and, on status 401, asks the user to log in again.
 * The three showLoading variants share one lazily created ProgressDialog and do nothing while
 * loading is disabled. finish cancels this screen's requests before closing.
 */
package com.mivara.wanfantian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.server.NetWorkHelp;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.UserApi;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

public class BaseActivity extends SwipeBackActivity {

	/**
	 * Buttons of a confirm dialog; an anonymous implementation is passed to
	 * DialogUtils.showConfirmDialog.
	 */
	public interface OnOkClickListener {
		void OnOkClickListener();

		void OnCancelClickListener();
	}

	public ProgressDialog progressDialog;

	protected LoadState pageType = LoadState.REFRESH;

	// false on screens whose pages show their own loading state
	private boolean loadingEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// networkStatus is a shared static field; when it reads OFF, the user is offered the
		// network settings.
		if (MyApplication.networkStatus == NetWorkHelp.ConnectionType.OFF) {
			showNetworkSettingsDialog();
		}
	}

	public void showLoading() {
		if (!loadingEnabled) {
			return;
		}
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The message is set on every call because the one dialog is reused with different texts.
		progressDialog.setMessage("加载中...");
		progressDialog.show();
	}

	public void showLoadingMessage(int resid) {
		if (!loadingEnabled) {
			return;
		}
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(getString(resid));
		progressDialog.show();
	}

	public void showLoadingText(String text) {
		if (!loadingEnabled) {
			return;
		}
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	public void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Turns the loading dialog of this screen on or off; turning it off also closes a shown one.
	 */
	public void setLoadingEnabled(boolean enabled) {
		loadingEnabled = enabled;
		if (!enabled) {
			dismissLoading();
		}
	}

	/**
	 * Shows the loading dialog when loading is true and closes it otherwise.
	 */
	public void refreshBaseState(boolean loading) {
		if (loading) {
			showLoading();
		} else {
			dismissLoading();
		}
	}

	protected void onPreLoad() {

	}

	@Override
	public void finish() {
		// Requests started with this activity as context are cancelled before the screen closes.
		ApiClient.getInstance().cancelAll(this, true);
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		// Every start through this method slides the new screen in from the right, and finish
		// pairs it with the slide_out_right exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
	}

	/**
	 * Returns null here; subclasses override it to turn a response body into a LoadState for
	 * handleResult.
	 */
	protected LoadState parseResponse(String responseString) {
		return null;
	}

	protected void postRequest(String url, JSONObject json) {
		ApiClient.getInstance().postJson(this, url, json,
				new RequestResponseHandler(this));
	}

	public void handleResult(LoadState state, int statusCode) {
		dismissLoading();
		if (statusCode == 401) {
			// MainActivity passes false as the last argument and every other screen passes true.
			if (this instanceof MainActivity)
				UserApi.confirmLogout(this,
						getString(R.string.relogin_text), false);
			else
				UserApi.confirmLogout(this,
						getString(R.string.relogin_text), true);
		}
	}

	public void showNetworkSettingsDialog() {

		DialogUtils.showConfirmDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?",
				"设置", new SettingsClickListener(this), "取消",
				new DismissClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The statistics service's resume and pause calls follow the activity lifecycle.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 判断是否已登陆：已登陆返回 true，未登陆则打开登陆页并返回 false
	 */
	public boolean checkLogin() {
		boolean flag = false;
		// The islogin flag defaults to false, so a missing value counts as logged out and opens
		// LoginActivity.
		if (!ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			flag = true;
		}
		return flag;
	}

}
