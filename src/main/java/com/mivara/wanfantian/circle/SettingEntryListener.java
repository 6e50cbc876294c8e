/*
 * Opens the settings screen when the home fragment's city entry is clicked, using the fragment
 * both for the context and to start the activity.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.SettingActivity;

class  SettingEntryListener implements View.OnClickListener {

    final HomeFragment fragment;

     SettingEntryListener(HomeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent =  new Intent();
        intent.setClass(fragment.getActivity(), SettingActivity.class);
        fragment.startActivity(intent);
    }

}
