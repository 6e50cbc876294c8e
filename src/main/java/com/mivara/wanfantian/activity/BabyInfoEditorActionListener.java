/*
 * Lets the keyboard submit the baby form: an editor action of IME_ACTION_DONE, or the raw value 2,
 * calls submitBabyInfo.
 */
package com.mivara.wanfantian.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class BabyInfoEditorActionListener implements TextView.OnEditorActionListener {
    final EditBabyInfoAct activity;

    BabyInfoEditorActionListener(EditBabyInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 2) {
            activity.submitBabyInfo();
        }
        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs after the submit.
        return false;
    }
}
