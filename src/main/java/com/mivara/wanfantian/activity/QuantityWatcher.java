/*
 * Keeps ConfirmActivity's quantity field within 1 to maxCount, then sets the plus and minus
 * buttons from the final text. A corrected value is written back with ignoreTextChange set, so the
 * nested callback from setText does no work. The total price is recalculated only for an edit that
 * needed no correction.
 */
package com.mivara.wanfantian.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mivara.wanfantian.R;

class QuantityWatcher implements TextWatcher {

    final ConfirmActivity activity;

    QuantityWatcher(ConfirmActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.ignoreTextChange) {
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the nested call triggered by the setText corrections below.
        if (!activity.ignoreTextChange) {
            // The text is read again after any correction, so the buttons reflect the clamped value.
            String strQuantity = activity.numEdit.getText().toString();

            // Empty text, e.g. after deleting the last digit, becomes 1.
            if (TextUtils.isEmpty( s )) {
                activity.ignoreTextChange = true;
                activity.numEdit.setText( "1" );
                activity.ignoreTextChange = false;
            } else if (Integer.parseInt( s.toString() ) > activity.maxCount) {
                activity.ignoreTextChange = true;
                activity.numEdit.setText( String.valueOf( activity.maxCount ) );
                activity.ignoreTextChange = false;
            } else if (Integer.parseInt( s.toString() ) < 1) {
                activity.ignoreTextChange = true;
                activity.numEdit.setText( "1" );
                activity.ignoreTextChange = false;
            } else {

                // Reached only for a value already in range.
                activity.updateTotalPrice();
            }

            strQuantity = activity.numEdit.getText().toString();

            // At 1 the minus button is greyed and unclickable; above 1 it is enabled again.
            if (strQuantity.equals( "1" )) {
                activity.minusButton.setImageResource( R.drawable.img_bg_jianhao1 );
                activity.minusButton.setClickable( false );
            } else {
                activity.minusButton.setImageResource( R.drawable.img_bg_jianhao );
                activity.minusButton.setClickable( true );
            }
            // Plus is disabled the same way when the text equals maxCount, e.g. "10" with maxCount
            // 10.
            if (strQuantity.equals( String.valueOf( activity.maxCount ) )) {
                activity.addButton.setImageResource( R.drawable.img_bg_jiahao1 );
                activity.addButton.setClickable( false );
            } else {
                activity.addButton.setImageResource( R.drawable.img_bg_jiahao );
                activity.addButton.setClickable( true );
            }
        }
    }
}
