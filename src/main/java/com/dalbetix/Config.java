/*
 * Holds app IDs and secret keys for four social platforms as public static string constants for
 * other classes to read.
 */
package com.dalbetix;

/**
 * 这个文件可供第三方开发者参考
 * <p>
 * 包含了各个平台的appId和密钥
 */
public class Config {

    /**
     * weixin
     */
    public final static String WEIXIN_ID = "YOUR_WEIXIN_APP_ID";
    public final static String WEIXIN_SECRET_KEY = "YOUR_WEIXIN_SECRET_KEY";

    /**
     * qq
     */
    public final static String QQ_ID = "YOUR_QQ_APP_ID";
    public final static String QQ_SECRET_KEY = "YOUR_QQ_SECRET_KEY";

    /**
     * RENREN
     */
    public final static String RENREN_ID = "YOUR_RENREN_APP_ID";
    public final static String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
    /**
     * Renren alone has a third value, an API key, beside its ID and secret key.
     */
    public final static String RENREN_API_KEY = "YOUR_RENREN_API_KEY";

    /**
     * weibo
     */
    public final static String WEIBO_ID = "YOUR_WEIBO_APP_ID";
    public final static String WEIBO_SECRECT_KEY = "YOUR_WEIBO_SECRET_KEY";
}
