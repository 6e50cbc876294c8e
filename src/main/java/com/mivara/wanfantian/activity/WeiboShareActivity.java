/*
 * Receives the Weibo SDK's callback intents, both at launch and when the activity is already open,
 * and lets handleWeiboResponse dispatch them to onRequest or onResponse. On a successful share it
 * reads the transaction JSON and broadcasts the share-success action that WebViewActivity's
 * receiver matches by id. Each response or request finishes the activity.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分享之后的回调展示界面
 * 
 * 
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Request,
		IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		if (intent != null) {
			ShareUtils.getInstance(this).getWeiboApi().handleWeiboResponse(intent, this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ShareUtils.getInstance(this).getWeiboApi().handleWeiboResponse(intent, this);
	}

	@Override
	public void onRequest(BaseRequest request) {
		finish();
	}

	@Override
	public void onResponse(BaseResponse resuest) {
		switch (resuest.errCode) {
		case 0: // 分享成功
			try {
				// The transaction must be JSON holding "id", "type" and "share_app"; otherwise the
				// exception is printed, nothing is broadcast and the activity still finishes.
				JSONObject jsonObject = new JSONObject(resuest.transaction);
				String id = jsonObject.getString("id");
				String type = jsonObject.getString("type");
				int share=jsonObject.getInt("share_app");
				Intent shareReceiverIntent = new Intent(
						"com.mivara.wanfantian.weibo_share_success");
				shareReceiverIntent.putExtra("id", id);
				shareReceiverIntent.putExtra("type", type);
				// 分享渠道
				shareReceiverIntent.putExtra("share_app", share);
				sendBroadcast(shareReceiverIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2: // 分享失败
			ToastUtil.showToast(this, R.string.share_failure_text);
			break;

		// Codes other than 0 and 2 finish silently.
		default:
			break;
		}

		finish();
	}
}
