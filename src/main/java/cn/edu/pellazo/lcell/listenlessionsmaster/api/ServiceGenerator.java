package cn.edu.pellazo.lcell.listenlessionsmaster.api;

import android.content.Context;
import android.text.TextUtils;

import cn.edu.pellazo.lcell.listenlessionsmaster.BuildConfig;
import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.network.RetrofitClient;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit services of the app: the factories of {@link RetrofitClient}, under the name the
 * screens use.
 */
public class ServiceGenerator extends RetrofitClient {

    /**
     * A service on the API base URL that sends the token saved at login (SP "access_token", the
     * token's JSON) as its Authorization.
     */
    public static <T> T createService(Class<T> clazz, Context context) {
        String json = (String) SPUtil.get(context, "access_token", "");
        final AccessTokenEntity token = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AccessTokenEntity.class);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                if (token != null) {
                    request.header("Authorization", token.getTokenType() + " " + token.getAccessToken());
                }
                return chain.proceed(request.build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.redirect(BuildConfig.API_URL) + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(clazz);
    }
}
