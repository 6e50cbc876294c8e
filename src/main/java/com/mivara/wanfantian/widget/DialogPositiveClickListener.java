/*
 * Bridges a view click on the positive button to the Builder's DialogInterface listener, passing
 * the dialog and -1, the platform's BUTTON_POSITIVE value.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

class DialogPositiveClickListener implements View.OnClickListener
{
	final CustomDialog.Builder builder;
	final CustomDialog dialog;

	DialogPositiveClickListener(CustomDialog.Builder paramBuilder, CustomDialog paramCustomDialog)
	{
		this.builder = paramBuilder;
		this.dialog = paramCustomDialog;
	}

	public void onClick(View paramView)
	{
		// The listener is read from the builder at click time, so it must still be non-null.
		this.builder.positiveListener.onClick(this.dialog, -1);
	}
}
