/*
 * Handles the contact list fetched before a coupon purchase and picks the next screen. The JSON
 * array under response_params replaces the activity's commentList with one ContactBean per entry.
 * With no contacts the user is sent to BindingPhoneActivity; otherwise a qualified coupon opens
 * ConfirmActivity for a result and an unqualified one starts sharing. A failure only dismisses the
 * loading view.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponContactsResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final CouponDetailActivity activity;

	CouponContactsResponseHandler(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		
		activity.dismissLoading();
		try {
			JSONArray jArray = new JSONObject(arg2)
					.getJSONArray("response_params");
			

			// A fresh list is built on each reply, so earlier contacts do not pile up; an entry
			// missing id, name or phone ends the loop and leaves the list partly filled.
			activity.commentList = new ArrayList<ContactBean>();
			int length = jArray.length();
			for (int i = 0; i < length; i++) {
				ContactBean bean = new ContactBean();

				JSONObject jObj = jArray.getJSONObject(i);
				bean.setId(jObj.getInt("id"));
				bean.setName(jObj.getString("name"));
				bean.setPhone(jObj.getString("phone"));

				activity.commentList.add(bean);
			}
			Intent intent = new Intent();
			if (activity.commentList.size() == 0) {
				
				intent.setClass(activity, BindingPhoneActivity.class);
				activity.startActivity(intent);
			} else {
				
				
				
				if (activity.couponBean.isQualified()) {
					if (!TextUtils.isEmpty(activity.couponBean.getNotice())) {
						ToastUtil.showToast(activity, activity.couponBean.getNotice());
					}

					intent.putExtra("bean", activity.couponBean);
					intent.setClass(activity, ConfirmActivity.class);
					// Request code 1 identifies this confirm flow when its result returns to the
					// activity.
					activity.startActivityForResult(intent, 1);
				} else {
					activity.shareCoupon(null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		activity.dismissLoading();
	}
}
