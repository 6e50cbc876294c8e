/*
 * Key listener that FileChooserDialog attaches to itself; returning false lets every key except
 * the one matched below go on to the dialog's default handling.
 */
package com.mivara.wanfantian.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
    final FileChooserDialog dialog;

    MenuKeyListener(FileChooserDialog fileChooserDialog) {
        this.dialog = fileChooserDialog;
    }

    public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
        // Consumes the search key (84).
        if (keyCode == 84) {
            return true;
        }
        return false;
    }
}
