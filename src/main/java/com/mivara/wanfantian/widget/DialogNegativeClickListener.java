/*
 * Bridges a view click on the negative button to the Builder's DialogInterface listener, passing
 * the dialog and -2, the platform's BUTTON_NEGATIVE value.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

class DialogNegativeClickListener implements View.OnClickListener
{
	final CustomDialog.Builder builder;
	final CustomDialog dialog;

	DialogNegativeClickListener(CustomDialog.Builder paramBuilder, CustomDialog paramCustomDialog)
	{
		this.builder = paramBuilder;
		this.dialog = paramCustomDialog;
	}

	public void onClick(View paramView)
	{
		// The listener is read from the builder at click time, so it must still be non-null.
		this.builder.negativeListener.onClick(this.dialog, -2);
	}
}
