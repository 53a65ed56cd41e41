/*
 * Declares the form-encoded OAuth token requests that RetrofitClient's authenticators make through
 * createService4Token; all three post to oauth/token under the uc base path and differ only in
 * their grant fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.network;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenApi {

    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getAccessToken(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grant_type);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getClientToken(@Field("grant_type") String grant_type);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getRefreshAccessToken(@Field("refresh_token") String refresh_token, @Field("grant_type") String grant_type);

}
