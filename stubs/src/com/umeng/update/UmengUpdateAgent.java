/*
 * Stand-in for umeng update's agent: asks the app's server (system property solbevik.server)
 * GET /api/app/version → {"version","version_code","update_log","path"} and compares
 * version_code with the installed versionCode.
 */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solbevik.mooc.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";
    private static final String SERVER_PROPERTY = "solbevik.server";
    private static final int TIMEOUT = 5000;

    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_NO_NETWORK = 2;
    private static final int STATUS_TIMEOUT = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    // 在回调时读取，所以检查开始后再设置的监听也能收到结果
    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for a newer version; with no listener set, a newer one is shown in a dialog. */
    public static void update(Context context) {
        check(context);
    }

    /** Same check, started by the user. */
    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        if (context == null || response == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.umeng_update_title, response.version))
                .setMessage(response.updateLog)
                .setNegativeButton(R.string.umeng_update_later, null)
                .setPositiveButton(R.string.umeng_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用浏览器下载新安装包
                        if (!TextUtils.isEmpty(response.path)) {
                            // The link goes to whatever app opens it, unlike the real agent, which
                            // downloads the package itself.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "no app opens " + response.path, e);
                            }
                        }
                    }
                })
                .show();
    }

    private static void check(final Context context) {
        // The server is read from a system property, unlike the real agent, which asks its own
        // update service.
        final String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || !hasNetwork(context)) {
            // Status 2 covers a missing server or network here, while the real agent uses 2 for
            // not being on Wi-Fi.
            deliver(context, STATUS_NO_NETWORK, null);
            return;
        }
        final int versionCode = currentVersionCode(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    JSONObject json = new JSONObject(get(server + "/api/app/version"));
                    if (json.optInt("version_code", 0) > versionCode) {
                        response = new UpdateResponse();
                        response.version = json.optString("version");
                        response.updateLog = json.optString("update_log");
                        response.path = json.optString("path");
                        status = STATUS_UPDATE;
                    } else {
                        status = STATUS_NO_UPDATE;
                    }
                } catch (SocketTimeoutException e) {
                    status = STATUS_TIMEOUT;
                } catch (Exception e) {
                    // 服务器不可达或返回无法解析，按超时处理
                    Log.e(TAG, "version check failed", e);
                    status = STATUS_TIMEOUT;
                }
                deliver(context, status, response);
            }
        }, TAG).start();
    }

    private static void deliver(final Context context, final int status, final UpdateResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (UpdateConfig.isDebug()) {
                    Log.d(TAG, "update status " + status);
                }
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(status, response);
                } else if (status == STATUS_UPDATE) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    private static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static int currentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "can not read version code", e);
            return 0;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
