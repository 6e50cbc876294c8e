/*
 * Click handler that removes one picked image. It drops the entry matching the image view's tag
 * from customContent.images, removes the whole item view from imageContainer, and shows emptyView
 * once no images remain.
 */
package com.mivara.wanfantian.widget;

import android.view.View;
import android.widget.ImageView;

class CustomContentRemoveListener implements View.OnClickListener
{
	final CustomContent customContent;
	final ImageView imageView;
	final View itemView;

	CustomContentRemoveListener(CustomContent paramCustomContent, ImageView paramImageView, View paramView)
	{
		this.customContent = paramCustomContent;
		this.imageView = paramImageView;
		this.itemView = paramView;
	}

	public void onClick(View paramView)
	{
		// The tag is used as the key, so it must equal the object stored in images when the item
		// was added.
		customContent.images.remove(this.imageView.getTag());
		customContent.imageContainer.removeView(this.itemView);
		if (this.customContent.images.size() == 0) this.customContent.emptyView.setVisibility(View.VISIBLE);
	}
}
