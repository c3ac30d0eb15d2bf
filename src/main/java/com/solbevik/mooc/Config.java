/*
 * Stores the signed-in user's profile, the app switches, the study alarm, the video clarity and
 * the user's current job in one private SharedPreferences file. init creates the single instance,
 * and callers then reach it through getInstance. Every read goes straight to the preferences
 * object, and every write goes through one shared editor; most setters commit at once. getUser and
 * setUser map the stored keys to and from a User, keeping the job as JSON and the account bindings
 * as a comma-separated string. Clarity is the only value held in memory, cached after its first
 * read.
 */
package com.solbevik.mooc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.dest.data.DestJobData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 程序配置保存类<br>
 */
public class Config {
    /**
     * 默认画质
     */
    public static final int    DEFAULT_MEDIA_CLARITY  = 1;
    /**
     * These three values are the only ones setClarity accepts, because validClarities lists
     * exactly them; the default of 1 is medium.
     */
    public static final int    MEDIA_CLARITY_LOW      = 0;
    public static final int    MEDIA_CLARITY_MEDIUM   = 1;
    public static final int    MEDIA_CLARITY_HIGH     = 2;

    public static final int    SAVE_RATE              = 100;
    /**
     * string login name
     */
    private static final String PROP_LOGIN_NAME        = "login_name";
    /**
     * long user id
     */
    private static final String PROP_UID               = "user_id";
    /**
     * string user nick name
     */
    private static final String PROP_NICKNAME          = "user_nickname";
    /**
     * long user birthday (milliseconds)
     */
    private static final String PROP_BIRTHDAY          = "user_birthday";
    /**
     * string user avatar url
     */
    private static final String PROP_AVATAR_URL        = "user_avatar_url";
    /**
     * string access_token
     */
    private static final String PROP_ACCESS_TOKEN      = "access_token";
    /**
     * boolean user gender
     */
    private static final String PROP_GENDER            = "user_gender";
    /**
     * string
     */
    private static final String PROP_INDUSTRY          = "user_industry";
    /**
     * string
     */
    private static final String PROP_JOB               = "user_job";
    /**
     * int
     */
    private static final String PROP_WORK_EXPERIENCE   = "prop_work_experience";
    /**
     * String
     */
    private static final String PROP_EDUCATION         = "prop_education";

    /**
     * int
     */
    private static final String PROP_BALANCE           = "prop_balance";

    /**
     * 换算比例
     */
    private static final String PROP_COIN_RATIO        = "prop_coin_ratio";

    /**
     * 手机号
     */
    private static final String PROP_MOBILE            = "prop_mobile";

    private static final String PROP_PUSH_SWITCH       = "prop_push_switcher";

    /**
     * Key for the alarm on/off flag; the study time itself is kept under ALARM_STUDY as text such
     * as "7: 05".
     */
    private static final String ALARM_SWITCH           = "alarm_switcher";

    private static final String ALARM_STUDY            = "alarm_value";

    private static final String PROP_CLARITY           = "prop_clarity";

    // 绑定状态，逗号分隔
    private static final String PROP_OAUTH_BIND        = "prop_oauth_bind";

    /**
     * Name of the preferences file, which is opened in private mode.
     */
    public static final String  PREFS_NAME             = "neolion_config";

    private List<Integer>       validClarities         = Arrays.asList(new Integer[] {
            MEDIA_CLARITY_LOW, MEDIA_CLARITY_MEDIUM, MEDIA_CLARITY_HIGH });

    /**
     * Null until the first getClarity or setClarity, and again after removeUserPref or clearCache;
     * otherwise getClarity answers from here without reading preferences.
     */
    private Integer             userAboveClarytiCache  = null;

    /**
     * Every setter shares this one editor, so a put from setClarity that has not been committed is
     * written out by the next commit from any other setter.
     */
    private SharedPreferences.Editor         editor;
    private SharedPreferences                settings;
    private Context                          context;
    /**
     * The constructor sets this, so it stays null until init has run.
     */
    private static Config                    config;

    // 当前职业
    private static final String PROP_CURRENT_USER_DEST_JOB = "PROP_CURRENT_USER_DEST_JOB";

    private Gson                             gson;

    private Config(Context context) {
        this.context = context;

        // The preferences and the editor are obtained once here, and every later read and write
        // goes through these two objects.
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The static instance is assigned inside the constructor, so calling init again replaces
        // it with a new object bound to the new context.
        config = this;

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        gson = builder.create();
    }

    /**
     * Must run before any call to getInstance, which returns null until then.
     */
    static void init(Context context) {
        new Config(context);
    }

    public static Config getInstance() {
        return config;
    }

    /**
     * Builds a fresh User from the stored keys; a key that is absent falls back to the getter
     * default, which is null for strings, -1 for numbers and true for gender.
     */
    public User getUser() {
        User user = new User();
        user.id = getLongPref(PROP_UID);
        user.login = getStringPref(PROP_LOGIN_NAME);
        user.nickname = getStringPref(PROP_NICKNAME);
        user.avatarUrl = getStringPref(PROP_AVATAR_URL);
        user.accessToken = getStringPref(PROP_ACCESS_TOKEN);
        // getBooleanPref defaults to true, so a user who never saved a gender reads as true.
        user.gender = getBooleanPref(PROP_GENDER);
        // With no saved birthday this stays null, so screens can show their own default.
        user.birthday = settings.contains(PROP_BIRTHDAY) ? new Date(getLongPref(PROP_BIRTHDAY)) : null;
        user.industry = getStringPref(PROP_INDUSTRY);
        user.job = getStringPref(PROP_JOB);
        user.workExperience = getIntegerPref(PROP_WORK_EXPERIENCE);
        user.education = getStringPref(PROP_EDUCATION);
        user.balance = getIntegerPref(PROP_BALANCE);
        user.coinRatio = getCoinRatio();
        user.mobile = getStringPref(PROP_MOBILE);
        // The job is stored as JSON; an absent or empty string leaves currentJob untouched.
        String gsonJob = getStringPref(PROP_CURRENT_USER_DEST_JOB);
        if (!TextUtils.isEmpty(gsonJob)) {
            user.currentJob = new Gson().fromJson(getStringPref(PROP_CURRENT_USER_DEST_JOB),
                    new TypeToken<DestJobData>() {
                    }.getType());
        }

        // An experience value that was never set reads as -1 and is clamped here, so callers see
        // 0.
        if (user.workExperience < 0) {
            user.workExperience = 0;
        }

        // 用户的绑定信息
        String oauthBind = getStringPref(PROP_OAUTH_BIND);
        // This check keeps the list non-null, so callers can always iterate it.
        if (user.oauthBind == null) {
            user.oauthBind = new ArrayList<String>();
        }
        // A stored "a,b" adds two entries; an absent or empty value leaves the list empty.
        if (!TextUtils.isEmpty(oauthBind)) {
            String[] arrays = oauthBind.split(",");
            for (String i : arrays) {
                user.oauthBind.add(i);
            }
        }
        return user;
    }

    /**
     * 设置用户信息
     * 
     * @param user
     *            新的用户信息
     */
    public void setUser(User user) {
        // Each set*Pref call commits on its own, so the profile is saved as a series of separate
        // commits.
        setLongPref(PROP_UID, user.id);
        setStringPref(PROP_LOGIN_NAME, user.login);
        setStringPref(PROP_NICKNAME, user.nickname);
        setStringPref(PROP_AVATAR_URL, user.avatarUrl);
        setStringPref(PROP_ACCESS_TOKEN, user.accessToken);
        // Gender, birthday, experience and job are written only when they are non-null, so a null
        // here keeps the value already stored rather than erasing it.
        if (user.gender != null) {
            setBooleanPref(PROP_GENDER, user.gender);
        }
        if (user.birthday != null) {
            setLongPref(PROP_BIRTHDAY, user.birthday.getTime());
        }
        setStringPref(PROP_INDUSTRY, user.industry);
        setStringPref(PROP_JOB, user.job);
        if (user.workExperience != null) {
            setIntegerPref(PROP_WORK_EXPERIENCE, user.workExperience);
        }
        setStringPref(PROP_EDUCATION, user.education);
        setIntegerPref(PROP_BALANCE, user.balance);
        // getCoinRatio reads this back and falls back to 1 when the key is absent.
        setIntegerPref(PROP_COIN_RATIO, user.coinRatio);
        setStringPref(PROP_MOBILE, user.mobile);
        // Saved as a single string, which getUser splits on commas.
        setStringPref(PROP_OAUTH_BIND, user.getOauthBind());
        if (user.currentJob != null) {
            setStringPref(PROP_CURRENT_USER_DEST_JOB, new Gson().toJson(user.currentJob));
        }
    }

    /**
     * Returns null when no job is stored, and also when parsing the stored JSON throws, because
     * the exception is caught and ignored.
     */
    public DestJobData getDestJob() {
        DestJobData data = null;

        String json = getStringPref(PROP_CURRENT_USER_DEST_JOB);
        try {
            if (!TextUtils.isEmpty(json)) {
                data = new Gson().fromJson(getStringPref(PROP_CURRENT_USER_DEST_JOB),
                        new TypeToken<DestJobData>() {
                        }.getType());
            }
        } catch (Exception e) {

        }

        return data;
    }

    /**
     * 设置职业
     * 
     * @param job
     *            新的职业，为 null 时不保存
     */
    public void setDestJob(DestJobData job) {
        if (job != null)
            setStringPref(PROP_CURRENT_USER_DEST_JOB, new Gson().toJson(job));
    }

    /**
     * remove the cache user info .
     */
    public void removeUserPref() {
        // Only these keys are removed, clarity and the goal among them; push, alarm, mobile,
        // binding and job values stay.
        String[] prefs = { PROP_UID, PROP_LOGIN_NAME, PROP_NICKNAME, PROP_AVATAR_URL,
                PROP_ACCESS_TOKEN, PROP_GENDER, PROP_BIRTHDAY, PROP_INDUSTRY,
                PROP_WORK_EXPERIENCE, PROP_EDUCATION, PROP_BALANCE, PROP_CLARITY,
                PROP_CURRENT_USER_DEST_JOB, };
        for (String item : prefs) {
            removePref(item);
        }
        // Clearing the cache makes the next getClarity read preferences again; because the key was
        // removed, that read now yields DEFAULT_MEDIA_CLARITY.
        userAboveClarytiCache = null;
    }

    /**
     * Returns null when no token is stored.
     */
    public String getAccessToken() {
        return settings.getString(PROP_ACCESS_TOKEN, null);
    }

    /**
     * Minutes below 10 are padded with a zero after ": ", so (7, 5) is saved as "7: 05" and (18,
     * 30) as "18: 30".
     */
    public void setAlarmStudy(int hour, int minute) {
        String targetString = hour + ((minute < 10) ? ": 0" : ": ") + minute;
        setStringPref(ALARM_STUDY, targetString);
    }

    /**
     * Returns "" when the value is absent or shorter than three characters, and otherwise returns
     * the stored text unchanged.
     */
    public String getAlarmStudyTimeString() {
        String value = getStringPref(ALARM_STUDY);
        if (TextUtils.isEmpty(value)) {
            return "";
        } else if (value.length() < 3) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * @return { hour, minute }，未设置或格式错误时为 null
     */
    public int[] getAlarmStudyTime() {
        String value = getStringPref(ALARM_STUDY);

        int[] values = null;
        // "7: 05" splits on ':' into "7" and " 05", which trim and parse to {7, 5}; if either part
        // is not numeric, the error is logged and null is returned.
        if (!TextUtils.isEmpty(value) && (value.length() >= 3)) {
            String[] temp = value.split(":");
            values = new int[2];
            try {
                values[0] = Integer.valueOf(temp[0].trim());
                values[1] = Integer.valueOf(temp[1].trim());
            } catch (NumberFormatException e) {
                SMLogger.e("castError", "error", e);
                values = null;
            }
        }
        return values;
    }

    public void setAlarmSwitch(boolean state) {
        setBooleanPref(ALARM_SWITCH, state);
    }

    /**
     * Push defaults to off when it was never set, and isAlarmEnable below follows the same rule.
     */
    public boolean isPushEnable() {
        return settings.getBoolean(PROP_PUSH_SWITCH, false);
    }

    public void setPushEnable(boolean enable) {
        setBooleanPref(PROP_PUSH_SWITCH, enable);
    }

    public boolean isAlarmEnable() {
        return settings.getBoolean(ALARM_SWITCH, false);
    }

    public String getLoginName() {
        return settings.getString(PROP_LOGIN_NAME, "");
    }

    public Long getUserid() {

        // An absent id reads as 0 here, unlike getLongPref, which returns -1.
        Long uid = settings.getLong(PROP_UID, 0L);

        return uid;
    }

    /**
     * 获取余额
     */
    public Integer getBalance() {
        // getIntegerPref yields -1 for an absent key, and that is reported as a balance of 0.
        int bal = getIntegerPref(PROP_BALANCE);
        if (bal == -1) {
            bal = 0;
        }
        return bal;
    }

    public void setBalance(int balance) {
        setIntegerPref(PROP_BALANCE, balance);
    }

    /**
     * 获得换算比例
     */
    public int getCoinRatio() {
        return settings.getInt(PROP_COIN_RATIO, 1);
    }

    /**
     * 设置用户的 avatar url path
     * 
     * @param url
     */
    public void setUserAvatar(String url) {
        setStringPref(PROP_AVATAR_URL, url);
    }

    /**
     * commit writes synchronously and returns only after the preferences are saved.
     */
    public void commit() {
        editor.commit();
    }

    /**
     * Removes every key in the file, not only the user keys, and resets the clarity cache so that
     * it is read again.
     */
    public void clearCache() {
        editor.clear();
        commit();
        userAboveClarytiCache = null;
    }

    /**
     * Each of these setters commits immediately after its put.
     */
    public void setStringPref(String key, String value) {
        editor.putString(key, value);
        commit();
    }

    public void setIntegerPref(String key, Integer value) {
        editor.putInt(key, value);
        commit();

    }

    public void setLongPref(String key, Long value) {
        editor.putLong(key, value);
        commit();
    }

    public void setBooleanPref(String key, boolean value) {
        editor.putBoolean(key, value);
        commit();
    }

    /**
     * An absent key reads as true here, whereas getKeyContains reads keys with false as the
     * default.
     */
    public boolean getBooleanPref(String key) {
        return settings.getBoolean((key), true);
    }

    /**
     * -1 marks an absent key; getBalance and getUser turn it into 0 wherever a count is expected.
     */
    public Integer getIntegerPref(String key) {
        final Integer defaultValue = -1;
        return settings.getInt((key), defaultValue);
    }

    public Long getLongPref(String key) {
        final Long defaultValue = -1L;
        return settings.getLong((key), defaultValue);
    }

    /**
     * An absent key returns null, which callers test with TextUtils.isEmpty.
     */
    public String getStringPref(String key) {
        final String defaultValue = null;

        return settings.getString((key), defaultValue);
    }

    /**
     * Each removal is committed at once, so removeUserPref issues one commit per key.
     */
    public void removePref(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Together with writeKeyContains and cleanAllKeys, this keeps a boolean flag per key: an
     * absent or cleaned key reads false, and a written one reads true.
     */
    public boolean getKeyContains(String key) {
        return settings.getBoolean(key, false);
    }

    public void writeKeyContains(String key) {
        editor.putBoolean(key, true);
        commit();
    }

    /**
     * Sets every given flag to false and then commits once for the whole batch.
     */
    public void cleanAllKeys(String... keys) {
        for (String key : keys) {
            editor.putBoolean(key, false);
        }
        commit();
    }

    /**
     * clarity
     */
    public int getClarity() {
        // Preferences are read only on the first call or after the cache has been cleared, and the
        // default is medium (1).
        if (userAboveClarytiCache == null) {
            userAboveClarytiCache = settings.getInt(PROP_CLARITY, DEFAULT_MEDIA_CLARITY);
        }
        return userAboveClarytiCache;
    }

    public void setClarity(int clarity) {
        // Only 0, 1 and 2 are accepted; 3, for example, throws a RuntimeException and leaves both
        // the cache and the editor unchanged. The put is not committed here, so it reaches disk
        // with the next commit.
        if (validClarities.contains(clarity)) {
            editor.putInt(PROP_CLARITY, clarity);
            userAboveClarytiCache = clarity;
        } else {
            throw new RuntimeException("set clarity value not validated :" + clarity);
        }
    }

}
