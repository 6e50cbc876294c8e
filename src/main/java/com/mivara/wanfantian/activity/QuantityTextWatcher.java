/*
 * Keeps the ticket quantity field within 1 and the selected ticket's maxBuyCount, and updates the
 * minus and plus buttons to match. Corrective edits set the activity's pendingFlag around setText,
 * because setText fires this watcher again and the flag makes that nested call return at once.
 */
package com.mivara.wanfantian.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mivara.wanfantian.R;

class QuantityTextWatcher implements TextWatcher {
	final ActivityConfirm confirmActivity;

	QuantityTextWatcher(ActivityConfirm activityconfirm) {
		this.confirmActivity = activityconfirm;
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
		if (confirmActivity.pendingFlag) {

		}
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// 程序内部修改数量时不再处理
		if (confirmActivity.pendingFlag || confirmActivity.selectedTicket == null)
			return;
		// Empty input becomes "1". For example, with maxBuyCount 5, typing 8 becomes "5" and
		// typing 0 becomes "1". Only an in-range value reaches refreshTotalPrice.
		if (TextUtils.isEmpty(editable)) {
			confirmActivity.pendingFlag = true;
			confirmActivity.numEdit.setText("1");
			confirmActivity.pendingFlag = false;
		} else if (Integer.parseInt(editable.toString()) > confirmActivity.selectedTicket.maxBuyCount) {
			confirmActivity.pendingFlag = true;
			confirmActivity.numEdit.setText(String.valueOf(confirmActivity.selectedTicket.maxBuyCount));
			confirmActivity.pendingFlag = false;
		} else if (Integer.parseInt(editable.toString()) < 1) {
			confirmActivity.pendingFlag = true;
			confirmActivity.numEdit.setText("1");
			confirmActivity.pendingFlag = false;
		} else {
			confirmActivity.refreshTotalPrice();
		}

		// The buttons are compared by text: minus is disabled at exactly "1", and plus is disabled
		// at exactly the maximum.
		if (confirmActivity.numEdit.getText().toString().equals("1")) {
			confirmActivity.minusButton.setImageResource(R.drawable.img_bg_jianhao1);
			confirmActivity.minusButton.setEnabled(false);
		} else {
			confirmActivity.minusButton.setImageResource(R.drawable.img_bg_jianhao);
			confirmActivity.minusButton.setEnabled(true);
		}
		if (confirmActivity.numEdit.getText().toString().equals(String.valueOf(confirmActivity.selectedTicket.maxBuyCount))) {
			confirmActivity.addButton.setImageResource(R.drawable.img_bg_jiahao1);
			confirmActivity.addButton.setEnabled(false);
		} else {
			confirmActivity.addButton.setImageResource(R.drawable.img_bg_jiahao);
			confirmActivity.addButton.setEnabled(true);
		}
		return;
	}
}
