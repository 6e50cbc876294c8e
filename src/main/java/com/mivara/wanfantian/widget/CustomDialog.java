/*
 * Builder-based dialog. Builder collects a title, a message or custom content view, and optional
 * positive and negative button text and listeners. create inflates R.layout.custom_dialog into a
 * CustomDialog with the Dialog theme and window animation. A button is hidden when its text is
 * null, and the divider line is hidden if either button is missing. Click handlers are attached
 * only for listeners that are set when create runs. Those handlers never dismiss the dialog, so
 * that is left to the listener.
 */
package com.mivara.wanfantian.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.R;

public class CustomDialog extends Dialog
{
	public CustomDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static class Builder
	{
		private Context context;
		private String positiveText;
		private String negativeText;
		private String message;
		private String title;
		private View contentView;
		/**
		 * A value of 0 keeps the text colour from the layout.
		 */
		private int positiveColor = 0;
		private int negativeColor = 0;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		/**
		 * Package-private so the click bridge classes can read them; they are read when a click
		 * happens, not copied at create time.
		 */
		DialogInterface.OnClickListener positiveListener;
		DialogInterface.OnClickListener negativeListener;

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener)
		{
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
		{
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Text and listener can be set separately; a button shows only if its text is non-null,
		 * whatever the listener.
		 */
		public Builder setNegativeButtonText(String text)
		{
			this.negativeText = text;
			return this;
		}

		public Builder setNegativeButtonListener(DialogInterface.OnClickListener listener)
		{
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButtonText(String text)
		{
			this.positiveText = text;
			return this;
		}

		public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener)
		{
			this.positiveListener = listener;
			return this;
		}

		public CustomDialog create()
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

			View layout = inflater.inflate(R.layout.custom_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView)layout.findViewById(R.id.title)).setText(title);
			TextView pb = ((TextView)layout.findViewById(R.id.positiveButton));
			TextView nb = ((TextView)layout.findViewById(R.id.negativeButton));
			View line = layout.findViewById(R.id.line);
			// set the confirm button
			if (positiveText != null)
			{
				pb.setText(positiveText);
			}
			else
			{
				// if no confirm button just set the visibility to GONE
				pb.setVisibility(View.GONE);
				// The divider sits between the two buttons, so it is hidden if either button is
				// absent.
				line.setVisibility(View.GONE);
			}
			if (positiveColor != 0) pb.setTextColor(positiveColor);
			if (positiveListener != null)
			{
				// Without a listener a visible button gets no handler, so tapping it does nothing.
				pb.setOnClickListener(new DialogPositiveClickListener(Builder.this, dialog));
			}

			// set the cancel button
			if (negativeText != null)
			{
				nb.setText(negativeText);
			}
			else
			{
				// if no cancel button just set the visibility to GONE
				nb.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			if (negativeColor != 0) nb.setTextColor(negativeColor);
			if (negativeListener != null)
			{
				nb.setOnClickListener(new DialogNegativeClickListener(Builder.this, dialog));
			}

			// set the content message
			if (message != null)
			{
				((TextView)layout.findViewById(R.id.message)).setText(Html.fromHtml(message));
			}
			else if (contentView != null)
			{
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout)layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;

		}
	}
}
