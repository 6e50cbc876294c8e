package com.mivara.wanfantian.untils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.widget.CustomDialog;

/**
 * Confirm and notice dialogs built on CustomDialog. A button shows only with text; a button given
 * no listener just closes the dialog, and a given listener must dismiss it itself.
 */
public class DialogUtils {

	/**
	 * Title, message and two buttons; null texts fall back to "提示", "确定" and "取消".
	 */
	public static CustomDialog showConfirmDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		CustomDialog.Builder builder = builder(context, title, message, okText, okListener);
		builder.setNegativeButton(cancelText == null ? "取消" : cancelText,
				cancelListener == null ? new DialogDismissListener() : cancelListener);
		CustomDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static void showConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		showConfirmDialog(context, title, message, null, okListener, null, null);
	}

	public static void showConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		showConfirmDialog(context, null, message, null, okListener, null, null);
	}

	public static void showConfirmDialog(Context context, String title, String message,
			BaseActivity.OnOkClickListener okListener) {
		showConfirmDialog(context, title, message, null, new DialogOkBridge(okListener), null, null);
	}

	/**
	 * A notice with a single button, which closes the dialog when no listener is given.
	 */
	public static void showConfirmDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener) {
		builder(context, title, message, okText, okListener).create().show();
	}

	/** Title, message and the OK button, with the fallbacks of showConfirmDialog. */
	private static CustomDialog.Builder builder(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title == null ? "提示" : title);
		builder.setMessage(message);
		builder.setPositiveButton(okText == null ? "确定" : okText,
				okListener == null ? new DialogDismissListener() : okListener);
		return builder;
	}

	/**
	 * Confirm dialog with a tick box under the message (checked means "不再提示"); the cancel
	 * button only closes it.
	 */
	public static void showConfirmDialog(Context context, String title, String message,
			String cancelText, String okText, DialogInterface.OnClickListener okListener,
			CompoundButton.OnCheckedChangeListener checkListener) {
		CustomDialog dialog = showConfirmDialog(context, title, message, okText, okListener,
				cancelText, null);
		CheckBox checkBox = new CheckBox(context);
		checkBox.setText("不再提示");
		checkBox.setOnCheckedChangeListener(checkListener);
		((LinearLayout) dialog.findViewById(R.id.content)).addView(checkBox);
	}

	public static void showConfirm(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		showConfirmDialog(context, null, message, null, okListener, null, null);
	}

	public static void showDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		showConfirmDialog(context, title, message, null, okListener, null, null);
	}

	public static void showDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		showConfirmDialog(context, title, message, okText, okListener, cancelText, cancelListener);
	}

	public static void showDialog(Context context, String title, String message,
			String cancelText, String okText, DialogInterface.OnClickListener okListener,
			CompoundButton.OnCheckedChangeListener checkListener) {
		showConfirmDialog(context, title, message, cancelText, okText, okListener, checkListener);
	}

	public static void showDialogWithButtons(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		showConfirmDialog(context, title, message, okText, okListener, cancelText, cancelListener);
	}
}
