/*
 * Submits the signature from the keyboard: only the Done and Go editor actions call
 * EditSignActivity.submitSign.
 */
package com.mivara.wanfantian.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditSignEditorActionListener implements TextView.OnEditorActionListener {

    final EditSignActivity signActivity;

    EditSignEditorActionListener(EditSignActivity signActivity) {
        this.signActivity = signActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO) {
            signActivity.submitSign();
        }
        // Returning false leaves the action unconsumed, so the default editor action handling
        // still runs.
        return false;
    }
}
