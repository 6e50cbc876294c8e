/*
 * Shows the refund confirmation for one code, leading to RefundConfirmListener or
 * RefundCancelListener.
 */
package com.mivara.wanfantian.adapter;

import android.text.TextUtils;
import android.view.View;

import com.mivara.wanfantian.bean.CouponCode;
import com.mivara.wanfantian.untils.DialogUtils;

class RefundClickListener implements View.OnClickListener {
	final CouponQrcodeAdapter adapter;
	final CouponCode item;

	RefundClickListener(CouponQrcodeAdapter adapter,
                        CouponCode code) {
		this.adapter = adapter;
		this.item = code;
	}

	@Override
	public void onClick(View v) {
		// The status is read at tap time, so a code already moved to refunding no longer opens the
		// dialog.
		if (item.status == 0) {
			String msg;
			String confirm;
			// A non-empty refundTip from the coupon replaces the default message, while the
			// confirm label depends on refundType alone.
			if (TextUtils.isEmpty(adapter.coupon.refundTip)) {
				if (adapter.coupon.refundType == 2) {
					msg = "本商品不支持退款，申请退订后，该商品将无法使用。";
					confirm = "继续退订";
				} else {
					msg = "7个工作日后，退款返回原有账户。";
					confirm = "确定退订";
				}
			} else {
				msg = adapter.coupon.refundTip;
				if (adapter.coupon.refundType == 2) {
					confirm = "继续退订";
				} else {
					confirm = "确定退订";
				}
			}
			DialogUtils.showDialog(adapter.activity, "提示", msg, confirm,
					new RefundConfirmListener(
							this), "取消退订", new RefundCancelListener(this));
		}
	}
}
