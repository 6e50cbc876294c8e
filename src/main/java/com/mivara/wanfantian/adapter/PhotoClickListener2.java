/*
 * Thumbnail click handler that opens PhotoGalleryActivity with the post's full list of image URLs
 * and the index of the tapped image, so the gallery can start on that picture.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.PhotoGalleryActivity;
import com.mivara.wanfantian.bean.PostItem;

import java.util.ArrayList;

class PhotoClickListener2 implements View.OnClickListener {
    final CommentListAdapter owner;

    final int position;

    final PostItem item;

    PhotoClickListener2(CommentListAdapter owner, int position, PostItem item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        intent.setClass(owner.context, PhotoGalleryActivity.class);
        //取大图来显示
        intent.putExtra("index", position);
        // The extra needs an ArrayList, so item.images is cast rather than copied.
        intent.putStringArrayListExtra("images", (ArrayList<String>) item.images);
        owner.context.startActivity(intent);
    }
}
