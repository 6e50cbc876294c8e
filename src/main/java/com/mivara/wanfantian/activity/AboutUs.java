/*
 * Shows a fixed about screen. It wires the back button, sets the title, looks up three image views
 * and fills the version line with the app name and the installed version name. A click on back is
 * the only click handled, and it closes the screen.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;

public class AboutUs extends BaseActivity implements View.OnClickListener{

    private ImageView topImage = null;
    private ImageView midImage = null;
    private ImageView bottomImage = null;
	private TextView versionText = null;
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		imageLoader = ImageLoader.getInstance();
		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		TextView titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText("关于我们");
		topImage = (ImageView) findViewById(R.id.iv_top);
		midImage = (ImageView) findViewById(R.id.iv_mid);
		bottomImage = (ImageView) findViewById(R.id.iv_bottom);
		versionText = (TextView)findViewById(R.id.tv_version_name);
        new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ico_avatar_default)
		.showImageOnFail(R.drawable.ico_avatar_default)
		.showImageOnLoading(R.drawable.ico_avatar_default)
		.build();
		// The text comes out as the app name, a space, a fixed "V" and the version name, for
		// example "<app name> V1.2.3" when the version name is "1.2.3".
		versionText.setText(String.format("%s V%s", getString(R.string.app_name),
                com.common.lib.util.AppInfoUtil.getVersionName(this)));
	}

	@Override
	public void onClick(View view) {
		// Only the back button registers this listener, so the default branch is never reached
		// from this screen's own views.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
