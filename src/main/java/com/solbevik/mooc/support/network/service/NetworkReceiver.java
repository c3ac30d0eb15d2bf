/*
 * On each broadcast it reads the Wi-Fi state and posts a new NetworkStatus to the default
 * EventBus. It posts WIFI when Wi-Fi is enabled and the connection has a non-zero IP, and NORMAL
 * in every other case, including no connection at all.
 */
package com.solbevik.mooc.support.network.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int newIp = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (wifiManager.isWifiEnabled() && newIp != 0) {
            EventBus.getDefault().post(NetworkStatus.getWifi());
        } else {
            EventBus.getDefault().post(NetworkStatus.getNormal());
        }
    }
}
