/*
 * "New version" dialog: shows the release notes given to setMessage and reports its two buttons
 * to the DialogActionListener (update now → onConfirm, later → onCancel). It cannot be dismissed
 * by back or an outside touch, so a forced update is decided by the listener alone.
 */
package com.mivara.wanfantian.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivara.wanfantian.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private DialogActionListener dialogListener;

    public UpgradeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_appupdata);
        setCancelable(false);
        findViewById(R.id.btn_upgrade_cancel).setOnClickListener(this);
        findViewById(R.id.btn_upgrade_confirm).setOnClickListener(this);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_upgrade_message)).setText(message);
    }

    public void setDialogListener(DialogActionListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (dialogListener == null) {
            dismiss();
        } else if (v.getId() == R.id.btn_upgrade_confirm) {
            dialogListener.onConfirm(v);
        } else {
            dialogListener.onCancel(v);
        }
    }

    public interface DialogActionListener {
        void onConfirm(View view);

        void onCancel(View view);
    }
}
