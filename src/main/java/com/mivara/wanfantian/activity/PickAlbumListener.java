/*
 * Closes the photo dialog and opens the system picker for an image; the pick comes back to
 * WebViewActivity.onActivityResult with request code 1.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class PickAlbumListener implements View.OnClickListener
{
    final WebViewActivity activity;

    PickAlbumListener(WebViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.photoDialog.dismiss();
        activity.activityHelper.pickImage(1, 0, null);
    }
}
