/*
 * Handles the server reply to an order submission made from ActivityConfirm. When the reply parses
 * and its status is nonzero, it builds an OrderInfo and opens ConfirmActivity1 for a result with
 * request code 1. That OrderInfo holds the returned order number, the activity's title, the
 * selected ticket's price and the contact details. A zero status only shows the server's message.
 * Both the normal and JSON-error paths of onSuccess, and onFailure, clear the activity's
 * submitting flag and dismiss its loading indicator so another submission can start.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.OrderInfo;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ActivityConfirmResponseHandler extends TextHttpResponseHandler {

    final ActivityConfirm confirmActivity;
    /**
     * Passed through unchanged into the OrderInfo handed to the next screen.
     */
    final int orderType;

    ActivityConfirmResponseHandler(ActivityConfirm confirmActivity, int orderType) {
        this.confirmActivity = confirmActivity;
        this.orderType = orderType;
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {

        try {
            JSONObject object = new JSONObject(responseString);
            JSONObject data = object
                    .getJSONObject("response_params");
            int status = data.getInt("status");
            // Zero is the server's rejection; any other value, such as 1, is taken as success and
            // must carry an order_sn field.
            if (status == 0) {
                ToastUtil.showToast(confirmActivity,
                        data.getString("message"));
            } else {
                String order_sn = data.getString("order_sn");

                CouponItem2 coupon = new CouponItem2();
                coupon.setTitle(confirmActivity.orderInfo.title);
                // The %s conversion uses the price's string form, so a price of 12.5 gives the
                // text "￥12.5".
                coupon.setPriceText(String.format("￥%s",
                        confirmActivity.selectedTicket.price));
                coupon.setPrice(confirmActivity.selectedTicket.price);

                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setCoupon(coupon);
                orderInfo.setOrderSn(order_sn);
                orderInfo.setContactPhone(confirmActivity.contactPhone);
                orderInfo.setOrderType(orderType);
                orderInfo.setContactName(confirmActivity.contactName);

                Intent intent = new Intent();
                // putExtra only accepts an OrderInfo that is Parcelable or Serializable; the next
                // screen reads it back under the "orderinfo" key.
                intent.putExtra("orderinfo", orderInfo);
                intent.setClass(confirmActivity, ConfirmActivity1.class);
                confirmActivity.startActivityForResult(intent, 1);
            }
        } catch (JSONException e) {
            // A malformed reply or a missing key ends up here and shows the generic network error
            // text instead of opening the next screen.
            e.printStackTrace();
            ToastUtil.showToast(confirmActivity,
                    R.string.network_error_text);

        }
        // Runs after both the status branches and the JSON-error path, so the confirm screen can
        // submit again.
        confirmActivity.submitting = false;

        confirmActivity.dismissLoading();
    }

    @Override
    public void onFailure(int statusCode,
            org.apache.http.Header[] headers, String responseString,
            Throwable throwable) {
        // A transport failure resets the same state as onSuccess before telling the user.
        confirmActivity.submitting = false;
        confirmActivity.dismissLoading();
        ToastUtil.showToast(confirmActivity,
                R.string.network_error_text);
    }

}
