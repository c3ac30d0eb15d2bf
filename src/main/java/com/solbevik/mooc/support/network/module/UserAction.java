/*
 * Declares the account calls for Retrofit: password and third-party login, registration, captcha
 * requests and checks, password reset and change, mobile and account binding, profile reads and
 * updates, promo codes and invitation details. Every argument goes out as a query parameter or a
 * path segment, never as a body. The string constants are the values callers pass as the captcha
 * type and the login provider. Results arrive only through the WrapperCallback that ends each
 * signature.
 */
package com.solbevik.mooc.support.network.module;

import com.solbevik.mooc.support.bean.Invitation;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.WrapperCallback;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Get account information request
 */
public interface UserAction {

    /**
     * Values for the type query of requestValidateCode and verifyCaptcha, which tell the server
     * which flow a captcha belongs to: one each for registration, mobile binding and password
     * reset.
     */
    public static final String TYPE_VERIFY_REGISTOR = "register";
    public static final String TYPE_VERIFY_BINDING_MOBILE = "binding_mobile";
    public static final String TYPE_VERIFY_FORGET_PASSWORD = "forget_password";
    /**
     * Provider names for the {provider} segment of the third-party login, so PROVIDER_QQ makes the
     * request POST /auth/qq_connect. They also fill the provider query of bindOauth.
     */
    public static final String PROVIDER_QQ = "qq_connect";
    public static final String PROVIDER_WEIBO = "weibo";
    public static final String PROVIDER_WEIXIN = "weixin";

    /**
     * Login by account+password
     *
     * @param login
     * @param password
     * @param callback
     */
    @POST("/auth")
    void login(@Query("login") String login, @Query("password") String password, WrapperCallback<User> callback);

    /**
     * Login by third party
     *
     * @param uid
     * @param unionid
     * @param avatar_url
     * @param nickname
     * @param gender
     * @param callback
     */
    @POST("/auth/{provider}")
    void login(@Path("provider") String provider,
               @Query("uid") String uid,
               @Query("unionid") String unionid,
               @Query("avatar_url") String avatar_url,
               @Query("nickname") String nickname,
               @Query("gender") Boolean gender,
               WrapperCallback<User> callback);

    /**
     * The loginName argument is sent under the query name mobile, not login.
     */
    @POST("/binding_mobile")
    void bindingMobile(@Query("mobile") String loginName, @Query("password") String password, WrapperCallback<String> callback);


    /**
     * Resets a forgotten password from the login, the captcha and the new password, and answers
     * with a User rather than a plain string.
     */
    @POST("/forget_password")
    void resetPassword(@Query("login") String loginName, @Query("captcha") String captcha,
                       @Query("password") String password,
                       WrapperCallback<User> callback);

    /**
     * Uses PATCH with both passwords as query values, and reports success as a string.
     */
    @PATCH("/change_password")
    void changePassword(@Query("old_password") String oldPassword, @Query("new_password") String newPassword,
                        WrapperCallback<String> callback);

    /**
     * Unlike the third-party login, this call puts the provider in the query, not in the path.
     */
    @PATCH("/binding_account")
    void bindOauth(@Query("provider") String provider, @Query("uid") String uid, @Query("unionid") String unionid, WrapperCallback<String> callback);

    /**
     * @param mobile
     * @param captcha
     * @param callback
     */
    @POST("/verify_captcha")
    void verifyCaptcha(@Query("mobile") String mobile, @Query("captcha") String captcha, @Query("type") String type,
                       WrapperCallback<String> callback);

    /**
     * Get user info
     *
     * @param callback
     */
    @GET("/me")
    void getUserInfo(WrapperCallback<User> callback);

    /**
     * @param register
     * @param captcha
     * @param password
     * @param callback
     */
    @POST("/users")
    public void register(@Query("login") String register, @Query("captcha") String captcha,
                         @Query("password") String password,
                         WrapperCallback<User> callback);

    /**
     * Request a verification code
     *
     * @param login
     * @param type
     * @param callback
     */
    @POST("/captcha")
    public void requestValidateCode(@Query("mobile") String login, @Query("type") String type, WrapperCallback<String> callback);

    /**
     * Returns plain strings, and updateUserInfo also takes the industry as a String.
     */
    @GET("/industries")
    public void industries(WrapperCallback<List<String>> callback);

    /**
     * Refresh user info
     *
     * @param nickname
     * @param gender
     * @param birthday
     * @param callback
     */
    @PATCH("/me")
    void updateUserInfo(
            @Query("nickname") String nickname,
            @Query("gender") Boolean gender,
            @Query("birthday") String birthday,
            @Query("avatar_url") String avatar_url,
            @Query("industry") String industry,
            @Query("job") String job,
            @Query("education") String education,
            @Query("work_experience") Integer work_experience,
            WrapperCallback<User> callback);

    /**
     * Submits the code with PATCH, and the answer is a string.
     */
    @PATCH("/promo_code")
    public void getDiscount(@Query("code") String code, WrapperCallback<String> callback);


    /**
     * 获取邀请情况详情
     *
     * @param callback
     */
    @GET("/activities/invitation")
    public void invitation(WrapperCallback<Invitation> callback);
}
