/*
 * Shows the signed-in user's name, round avatar and a QR code, and lets the user share that code.
 * The name, avatar URL and user id all come from ParamTable. The QR code is drawn by QrCodeLoader
 * from a redirect URL that carries the user id, with "0" used when no id is stored. The right
 * action-bar button builds a share link from the same id and opens a ShareDialog that is created
 * on first use.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.QrCodeLoader;
import com.mivara.wanfantian.view.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 我的二维码
 * 
 */
public class MyQrcodeActivity extends BaseActivity implements View.OnClickListener {

	private DisplayImageOptions avatarOptions;
	private ShareDialog shareDialog;
	private View backButton = null;
	private TextView titleView = null;
	private TextView nameView = null;
	private ImageView qrcodeView = null;
	private ImageView iconView = null;
	private DisplayImageOptions qrcodeOptions = null;
	private View mainView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qrcode_main);
		onPreLoad();
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		// Avatar options cache in memory and on disk, round the image with a radius of 200, and
		// show the small default avatar for an empty URI or a failed load.
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avater_default_small)
				.showImageOnFail(R.drawable.ico_avater_default_small).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200)).build();
		// QR options cache only in memory and use the larger default avatar for an empty URI or a
		// failed load.
		qrcodeOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avatar_default)
				.showImageOnFail(R.drawable.ico_avatar_default).build();
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("我的二维码");
		backButton.setOnClickListener(this);
		View rightButton = findViewById(R.id.ibtn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setText(ParamTable.getString(this, ParamKey.username, ""));
		qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		mainView = findViewById(R.id.ll_main);
		ImageLoader.getInstance().displayImage(ParamTable.getString(this, ParamKey.avatar, ""), iconView, avatarOptions);
		// The encoded URL is the redirect path plus the uid, for example uid 42 gives a URL ending
		// in redirect?uid=42.
		QrCodeLoader.getInstance(this).display(
				"http://web.example/web/redirect?uid=" + ParamTable.getString(this, ParamKey.UID, "0"), qrcodeView,
				qrcodeOptions);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ibtn_right:
			shareQrcode();
			break;
		default:
			break;
		}
	}

	private void shareQrcode() {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, null);
		}
		if (shareDialog != null) {
			// The shared link uses a different path from the QR code, the circle/code page, with
			// the same uid.
			String webUrl = "http://web.example/web/circle/code?uid=" + ParamTable.getString(this, ParamKey.UID, "0");
			String avatar = ParamTable.getString(this, ParamKey.avatar, "");
			// An empty stored avatar is replaced by a bundled drawable URI so the share always has
			// an image.
			String imageUrl = TextUtils.isEmpty(avatar) ? "drawable://2130837587" : avatar;
			// The dialog is anchored to the main layout. It is titled with the app name, uses the
			// stored share_word as text, and passes the uid as the item id with the type tag "my".
			shareDialog.show(mainView, getString(R.string.app_name),
					ParamTable.getString(this, ParamKey.share_word, ""), imageUrl, webUrl,
					ParamTable.getString(this, ParamKey.UID, "0"), "my");
		}
	}
}
