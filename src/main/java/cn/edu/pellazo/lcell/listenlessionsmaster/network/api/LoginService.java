/*
 * Declares the token, login, phone verification, registration and record upload endpoints as
 * Retrofit calls. Calls declared here carry no auth header of their own; it comes from the
 * interceptor of whichever RetrofitClient client creates the service. The four token methods post
 * form fields to oauth/token and differ only in grant fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.network.api;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NewCourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * "/login" starts with a slash, so Retrofit resolves it from the host root, unlike the relative
 * paths. checkCode and sendCode post to the same path and differ only in whether a code query
 * parameter is sent.
 */
public interface LoginService {
    //申请access_token 全新
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getNewAccessToken(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grant_type);

    //申请access_token
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getOfflineToken(@Field("grant_type") String grant_type);

    //申请access_token
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getClientToken(@Field("grant_type") String grant_type);

    //刷新过期的access_token
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getRefreshAccessToken(@Field("refresh_token") String refresh_token, @Field("grant_type") String grant_type);

    //基于Token进行用户登录
    @POST("/login")
    Call<User> login();

    // 按手机号查询用户
    @GET("user/check")
    Call<ResponseBody> checkWithPhone(@Query("phone") String phone);

    //获取当前用户的信息
    @GET("me")
    Call<User> getUserInfo();

    //校验手机号和验证码是否匹配
    @POST("users/verify_phone")
    Call<ResponseBody> checkCode(@Query("phone") String phone, @Query("code") String code);

    //发送验证码
    @POST("users/verify_phone")
    Call<ResponseBody> sendCode(@Query("phone") String phone);

    //用户注册
    @POST("users")
    Call<User> register(@Body User user);

    //重置密码
    @FormUrlEncoded
    @POST("users/reset_password")
    Call<ResponseBody> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    //检查api是否开通
    @GET("users/verify_config")
    Call<ResponseBody> checkPermission();

    // 上传听课记录
    @POST("tingke/courses")
    Call<ResponseBody> postCr(@Body NewCourseRecord cr);
}
