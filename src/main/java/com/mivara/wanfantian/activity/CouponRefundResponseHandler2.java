/*
 * Handles the reply to a refund request for one coupon code on the QR code detail screen. For any
 * parsed reply the server's message is shown, and only status "1" marks that code as refunding in
 * the adapter. A network failure shows a fixed failure text instead. Loading is dismissed on every
 * path.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CouponRefundResponseHandler2 extends com.loopj.android.http.TextHttpResponseHandler {
    final CouponQrcodeDetail detail;
    final String couponCode;

    CouponRefundResponseHandler2(CouponQrcodeDetail detail, String couponCode) {
        this.detail = detail;
        this.couponCode = couponCode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject obj = json.getJSONObject("response_params");
            ToastUtil.show(detail, obj.getString("message"));
            // Status is read through getString, so a numeric 1 in the JSON also matches "1".
            if (obj.getString("status").equals("1")) {
                detail.qrcodeAdapter.markRefunding(couponCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits after the try, so loading also closes when parsing throws.
        detail.dismissLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content,
                          Throwable error) {
        ToastUtil.show(detail, R.string.tuikuan_failure_text);
        detail.dismissLoading();
    }
}
