/*
 * Opens PhotoGalleryActivity on a message's images, starting at the index of the tapped thumbnail.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.PhotoGalleryActivity;

import java.util.ArrayList;
import java.util.List;

class PhotoClickListener implements View.OnClickListener {
    final CircleMessageAdapter adapter;
    final int index;
    final List<String> images;

    PhotoClickListener(CircleMessageAdapter _this, int _index,
                       List<String> _images) {
        adapter = _this;
        index = _index;
        images = _images;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(adapter.context, PhotoGalleryActivity.class);
        intent.putExtra("index", index);
        // The cast works because bindMessage builds the list as an ArrayList, which
        // putStringArrayListExtra needs. The full image URLs are passed, not the thumbnail
        // variants.
        intent.putStringArrayListExtra("images",
                (ArrayList<String>) images);
        adapter.context.startActivity(intent);
    }
}
