/*
 * Opens the map activity for a place. The PlaceInfo is passed as the "bean" extra, which the map
 * activity reads to place its marker and centre the camera.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.bean.PlaceInfo;

class OpenMapClick implements View.OnClickListener {

    private final OrderDetailAct activity;
    private final PlaceInfo order;

    OpenMapClick(final OrderDetailAct activity, final PlaceInfo order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("bean", order);
        activity.startActivity(intent);
    }

}
