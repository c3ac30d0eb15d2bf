/*
 * Hands out Retrofit HTTP clients in preference order, skipping any client whose class name is
 * marked in Config. Each getNext call marks the client it chose last time and returns a provider
 * for the first unmarked one. When all are marked, the marks are cleared and selection restarts at
 * the top.
 */
package com.solbevik.mooc.support.network.service;

import android.os.Build;

import com.solbevik.mooc.Config;

import retrofit.android.AndroidApacheClient;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.UrlConnectionClient;

/**
 * service client switcher.
 *
 */
public class ServiceClientSwitcher {
    private static Client currentClient;

    private static Client[] clients;

    static {
        // OkClient leads the list only above Froyo; older devices start with AndroidApacheClient.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            clients = new Client[] { new OkClient(),
                    new AndroidApacheClient(),
                    new UrlConnectionClient() };
        } else {
            clients = new Client[] { new AndroidApacheClient(),
                    new UrlConnectionClient() };
        }

    }

    /**
     * get next client. Implement swtich.
     *
     * @return next client wrapper. not client.
     */
    public static Client.Provider getNext() {
        if (null != currentClient) {// record result.
            Config.getInstance().writeKeyContains(
                    currentClient.getClass().getSimpleName());
            currentClient = null;
        }

        for (Client client : clients) {
            if (!Config.getInstance().getKeyContains(
                    client.getClass().getSimpleName())) {
                currentClient = client;
                return new Client.Provider() {

                    @Override
                    public Client get() {
                        // Reads the static field at call time, so an older provider returns
                        // whatever the latest getNext chose.
                        return currentClient;
                    }

                };
            }
        }

        clean();
        return getNext();

    }

    private static void clean() {
        Config.getInstance().cleanAllKeys(OkClient.class.getSimpleName(),
                AndroidApacheClient.class.getSimpleName(),
                UrlConnectionClient.class.getSimpleName());
    }

}
