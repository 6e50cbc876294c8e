/*
 * Bottom sheet for choosing a new avatar: take a photo (camera writes tempcomer.jpg in the
 * camera directory, result request 0) or pick one from the album (request 1). The screen's
 * onActivityResult crops the result (request 2). The anchor is the avatar view that was tapped;
 * it stays disabled while the sheet is open, so a second tap cannot open another one.
 */
package com.mivara.wanfantian.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ImagePicker;

public class AvatarDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private final Activity activity;
    private final View anchor;

    public AvatarDialog(Activity activity, View anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_camer);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_avatar_cancel).setOnClickListener(this);
        setOnDismissListener(this);
    }

    public void showPicker() {
        show();
    }

    @Override
    public void show() {
        anchor.setEnabled(false);
        super.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        anchor.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            new ImagePicker(activity).takePhotoToTempFile(0);
        } else if (id == R.id.btn_pick_photo) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 1);
        }
    }
}
