/*
 * On each connectivity-change broadcast, refreshes the helper's ConnectivityManager and active
 * NetworkInfo fields. It then sets the app-wide MyApplication.networkStatus to WIFI, MOBLE or OFF.
 * The fields written belong to the NetWorkHelp instance passed to the constructor.
 */
package com.mivara.wanfantian.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.untils.LogUtils;

class NetworkChangeReceiver extends BroadcastReceiver {
    final NetWorkHelp helper;

    NetworkChangeReceiver(NetWorkHelp helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            helper.connectivityManager = (ConnectivityManager) helper.getSystemService(Context.CONNECTIVITY_SERVICE);
            LogUtils.log("netrork 网络状态改变");
            helper.networkInfo = helper.connectivityManager.getActiveNetworkInfo();
            // A missing or unavailable active network maps to OFF.
            if (helper.networkInfo != null && helper.networkInfo.isAvailable()) {
                String name = helper.networkInfo.getTypeName();
                // Only the type name WIFI counts as wifi; any other available type is recorded as
                // MOBLE.
                if(name.equals("WIFI")) {
                    MyApplication.networkStatus = NetWorkHelp.ConnectionType.WIFI;
                } else {
                    MyApplication.networkStatus = NetWorkHelp.ConnectionType.MOBLE;
                }

            } else {
                MyApplication.networkStatus = NetWorkHelp.ConnectionType.OFF;
            }
        }
    }
}
