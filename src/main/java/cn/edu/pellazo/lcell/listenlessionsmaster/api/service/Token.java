/*
 * Retrofit form posts to the OAuth token path, each returning an AccessTokenEntity. They differ in
 * the credentials they send: a username and password, a refresh token, or none for a client token.
 * In every case the caller supplies the grant type string.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Token {
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getNewAccessToken(@Field("username") String username,
                                 @Field("password") String password,
                                 @Field("grant_type") String grantType);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getRefreshAccessToken(@Field("refresh_token") String refreshToken,
                                     @Field("grant_type") String grantType);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessTokenEntity> getClientToken(@Field("grant_type") String grantType);
}
