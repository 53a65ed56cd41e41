/*
 * Retrofit endpoints for accounts, relative to the base URL: login, student and teacher sign-up,
 * fetching the current user, availability checks, password reset and phone-code verification. Each
 * method returns a Call that the caller must execute or enqueue.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginRegisterImpl {

    @FormUrlEncoded
    @POST("yueyeya/login")
    Call<Void> login(@Field("nullObject") String nullObject);

    @POST("yueyeya/students")//注册数据
    Call<User> registerForStudent(@Body User user);

    @POST("yueyeya/teachers")//注册数据
    Call<User> registerForTeacher(@Body User user);

    @GET("me")
    Call<User> identify();

    /**
     * The three check methods hit the same path and differ only in which query parameter they
     * send.
     */
    @GET("user/check")
    Call<ResponseBody> checkUserName(@Query("username") String username);

    @GET("user/check")
    Call<ResponseBody> checkWithEmail(@Query("email") String email);

    @GET("user/check")
    Call<ResponseBody> checkWithPhone(@Query("phone") String phone);

    @FormUrlEncoded
    @POST("users/reset_password")
    Call<ResponseBody> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    @GET("users/verify_config")
    Call<VerifyConfig> verifyConfig();

    @POST("users/verify_phone")//发送验证码
    Call<ResponseBody> sendCode(@Query("phone") String phone);

    /**
     * Both verification calls share one path. Adding the more flag maps the reply to a result type
     * instead of a status type.
     */
    @GET("users/verify_phone")//验证验证码返回验证码状态
    Call<VerifyCodeStatus> verifyCode(@Query("phone") String phone, @Query("code") String code);

    @GET("users/verify_phone")//验证验证码返回是否验证成功
    Call<VerifyCodeStatsForResult> verifyCode4Result(@Query("phone") String phone, @Query("code") String code, @Query("more") boolean more);

}
