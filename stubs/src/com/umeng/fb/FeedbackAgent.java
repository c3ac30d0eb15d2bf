/*
 * Stand-in for umeng feedback's agent: keeps the conversation id and user info in
 * SharedPreferences and talks to the app's server (system property solbevik.server):
 *   POST /api/feedback/<id>/user_info?contact=<json object>&gender=<male|female>
 *   POST /api/feedback/<id>/messages?content=...&contact=<json object>&gender=...
 *   GET  /api/feedback/<id>/messages → [{"content","created_at"}, ...]
 * The network calls block: call them off the main thread.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Message;
import com.umeng.fb.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";
    private static final String SERVER_PROPERTY = "solbevik.server";
    private static final String PREFS = "umeng_feedback";
    private static final String KEY_CONVERSATION = "conversation_id";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_GENDER = "gender";
    private static final int TIMEOUT = 5000;

    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null when nothing was stored yet. */
    public UserInfo getUserInfo() {
        String contact = prefs.getString(KEY_CONTACT, null);
        String gender = prefs.getString(KEY_GENDER, null);
        if (contact == null && gender == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        if (contact != null) {
            try {
                JSONObject json = new JSONObject(contact);
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, json.optString(key));
                }
                info.setContact(map);
            } catch (JSONException e) {
                Log.e(TAG, "stored contact unreadable", e);
            }
        }
        info.setGender(gender);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = prefs.edit();
        if (info.getContact() != null) {
            editor.putString(KEY_CONTACT, new JSONObject(info.getContact()).toString());
        } else {
            editor.remove(KEY_CONTACT);
        }
        editor.putString(KEY_GENDER, info.getGender());
        editor.commit();
    }

    /** Sends the stored user info to the server; blocks. */
    public boolean updateUserInfo() {
        try {
            request("POST", userQuery(url(getDefaultConversation().getId(), "user_info") + "?"));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "user info not sent", e);
            return false;
        }
    }

    /** The one conversation of this install; its id is made on first use (by one thread only). */
    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            return new Conversation(conversationId());
        }
    }

    private String conversationId() {
        String id = prefs.getString(KEY_CONVERSATION, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CONVERSATION, id).commit();
        }
        return id;
    }

    /** Sends one message with the stored user info; blocks. */
    public void sendMessage(String conversationId, String content) throws IOException {
        String url = url(conversationId, "messages") + "?content=" + encode(content) + "&";
        request("POST", userQuery(url));
    }

    /** The conversation's messages as the server keeps them; blocks. */
    public List<Message> getMessages(String conversationId) throws IOException {
        List<Message> messages = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(request("GET", url(conversationId, "messages")));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Message message = new Message();
                message.content = item.optString("content");
                message.createdAt = item.optString("created_at");
                messages.add(message);
            }
        } catch (JSONException e) {
            throw new IOException("unreadable messages", e);
        }
        return messages;
    }

    private static String url(String conversationId, String path) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            throw new IOException("no server set (" + SERVER_PROPERTY + ")");
        }
        return server + "/api/feedback/" + encode(conversationId) + "/" + path;
    }

    // 在 url 后加上 contact 和 gender 参数
    private String userQuery(String url) {
        UserInfo info = getUserInfo();
        String contact = info == null || info.getContact() == null ? "" : new JSONObject(info.getContact()).toString();
        String gender = info == null || info.getGender() == null ? "" : info.getGender();
        return url + "contact=" + encode(contact) + "&gender=" + encode(gender);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String request(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        try {
            if ("POST".equals(method)) {
                // 参数都在 query 里，请求体为空
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + method + " " + url);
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
