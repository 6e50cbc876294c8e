/*
 * Opens PlaceDetailExActivity for the bound ConfirmItemBean, passing its shopId (a shop is a
 * place; the ticket screen fills shopId from "shop_id") under the
 * "place_id" extra and starting from the CustomPlaceView's context.
 */
package com.mivara.wanfantian.widget;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.PlaceDetailExActivity;
import com.mivara.wanfantian.bean.ConfirmItemBean;

class CustomPlaceClickListener implements View.OnClickListener {
    final CustomPlaceView placeView;
    final ConfirmItemBean placeBean;

    CustomPlaceClickListener(CustomPlaceView customPlaceView, ConfirmItemBean ab) {
        this.placeView = customPlaceView;
        this.placeBean = ab;
    }

    public void onClick(View view) {
        // An explicit intent built from the view's context targets the detail screen directly.
        Intent intent = new Intent(this.placeView.context, PlaceDetailExActivity.class);
        // shopId is read at click time, so later changes to the bean are seen.
        intent.putExtra("place_id", this.placeBean.shopId);
        this.placeView.context.startActivity(intent);
    }
}
