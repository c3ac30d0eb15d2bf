/*
 * Event value for network changes. The private constructor leaves getWifi and getNormal as the
 * only sources, and each returns a new object, so compare by getStatus.
 */
package com.solbevik.mooc.support.network.service;

public class NetworkStatus {

    public static final int WIFI = 1;//wifi环境

    public static final int NORMAL = 2;//网络环境

    protected int status;

    public int getStatus() {
        return status;
    }

    private NetworkStatus(int status) {
        this.status = status;
    }

    public static NetworkStatus getWifi() {
        return new NetworkStatus(WIFI);
    }

    public static NetworkStatus getNormal() {
        return new NetworkStatus(NORMAL);
    }
}
