/*
 * Accepts download requests as service start intents that carry an id, a source URL and a
 * destination path. Each request is passed to addTask, a protected hook that subclasses can
 * override.
 */
package com.solbevik.mooc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solbevik.mooc.support.util.SMLogger;
import com.squareup.okhttp.OkHttpClient;

public class DownloadService extends Service {

    public static final String TAG     = "DownloadService";

    public static final String ID_KEY = TAG + ".ID_KEY";

    public static final String URL_KEY = TAG + ".URL_KEY";

    public static final String PATH_KEY = TAG + ".PATH_KEY";

    /**
     * Starts the service with the request packed into the intent, and each call leads to one
     * onStartCommand.
     */
    public static void startDownload(Context context, long id, String url, String path) {

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(ID_KEY, id);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(PATH_KEY, path);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        SMLogger.e(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        SMLogger.e(TAG, "onCreate");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        SMLogger.e(TAG, "onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        SMLogger.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no request, so it goes to the default handling and addTask is not
        // called.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        super.onStartCommand(intent, flags, startId);

        // When the intent has no id extra, the id is -1.
        long id = intent.getLongExtra(ID_KEY, -1);
        String url = intent.getStringExtra(URL_KEY);
        String path = intent.getStringExtra(PATH_KEY);
        addTask(id, url, path);

        // START_NOT_STICKY tells the system not to recreate the service after it is killed, so
        // pending requests are not delivered again.
        return Service.START_NOT_STICKY;
    }

    protected void addTask(long id, String url, String path) {

    }

    public OkHttpClient getClient() {
        return null;
    }

    public void downloading(String urlString) {

    }

}
