/*
 * Handles the contact list fetched from the coupon detail screen and decides where the user goes
 * next. The response_params array is turned into ContactBean objects held in activity.pendingList.
 * An empty list shows a toast and opens BindingPhoneActivity; otherwise the detail's isShare value
 * chooses between opening ActivityConfirm for a result and showing the share dialog.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactListResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final CouponDetailExActivity activity;

    ContactListResponseHandler(CouponDetailExActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        // Loading is closed first, so it is dismissed whether or not the body parses.
        activity.dismissLoading();
        try {
            JSONObject json = new JSONObject(content);
            JSONArray array = json.getJSONArray("response_params");
            // The list is replaced on every reply, so repeated fetches do not pile up entries.
            activity.pendingList = new ArrayList<ContactBean>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                ContactBean bean = new ContactBean();
                JSONObject obj = array.getJSONObject(i);
                // Each entry must have id, name and phone. A missing field throws, which skips the
                // navigation below and leaves pendingList only partly filled.
                bean.setId(obj.getInt("id"));
                bean.setName(obj.getString("name"));
                bean.setPhone(obj.getString("phone"));
                activity.pendingList.add(bean);
            }

            Intent intent = new Intent();
            if (activity.pendingList.size() == 0) {
                ToastUtil.show(activity, "请先绑定手机号！");
                intent.setClass(activity, BindingPhoneActivity.class);
                activity.startActivity(intent);
            } else {
                // An isShare of 2 shows the share dialog. Any other value opens the confirm screen
                // with the detail under "activityorderinfo" and the coupon id under "activityid",
                // using request code 1 so the result comes back to the detail activity.
                if (activity.detail.isShare != 2) {
                    intent.setClass(activity, ActivityConfirm.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("activityorderinfo", activity.detail);
                    bundle.putString("activityid", activity.couponId);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 1);
                } else {
                    activity.showShareDialog(null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content,
                          Throwable error) {
        // Failure only closes loading, with no navigation and no message.
        activity.dismissLoading();
    }
}
