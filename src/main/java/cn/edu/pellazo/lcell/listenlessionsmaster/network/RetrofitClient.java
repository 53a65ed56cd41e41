/*
 * Builds Retrofit service proxies on OkHttp clients that share one disk cache, logging, Stetho
 * inspection, timeouts and a TLS factory that uses the system trust store. createApi picks a
 * user-token client when an account is stored, and a client-credentials client otherwise. Each
 * client adds an interceptor that sets the Authorization and User-Agent headers. When a call gets
 * 401, the client's authenticator synchronously fetches a new token through a separate token
 * service, stores it in UserPrefs and replays the request with the new header. The token service
 * has no authenticator, so a failed refresh does not start another one.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.network;

import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.account.Account;
import cn.edu.pellazo.lcell.listenlessionsmaster.account.UserPrefs;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Shared by every client built here; it is created on first use under the class lock so only
     * one Cache instance opens the HttpCache directory.
     */
    private static Cache sCache;

    /**
     * Throwing keeps the class for static use only.
     */
    public RetrofitClient() {
        throw new UnsupportedOperationException("cannot be  instantiated");
    }

    /**
     * The account check runs on each call, so a service created before login keeps the
     * client-credentials setup until it is created again.
     */
    public static <T> T createApi(Class<T> clazz) {
        if (UserPrefs.getInstance().getAccount() != null) {
            return createAccessApi(clazz);
        } else {
            return createClientApi(clazz);
        }
    }

    public static <T> T createAccessApi(Class<T> clazz) {
        // The token is read once here and the interceptor keeps sending it for every call through
        // the returned service; a call that then gets 401 triggers a new refresh.
        AccessTokenEntity accessToken = UserPrefs.getInstance().getAccessToken();
        OkHttpClient okHttpClient = initOkHttpBuilder()
                .authenticator(new RefreshAuthenticator())
                .addInterceptor(new Authorization(accessToken))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.redirect("https://api.example/v2/api/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }

    public static <T> T createClientApi(Class<T> clazz) {
        OkHttpClient okHttpClient = initOkHttpBuilder()
                .addInterceptor(new TokenAuthorization())
                .authenticator(new RefreshAuthenticatorClient())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.redirect("https://api.example/v2/api/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }

    /**
     * Token endpoints use the uc base path and only Basic client authentication; with no
     * authenticator, a 401 from the token endpoint reaches the caller instead of starting another
     * refresh.
     */
    public static <T> T createService4Token(Class<T> clazz) {
        OkHttpClient okHttpClient = initOkHttpBuilder()
                .addInterceptor(new TokenAuthorization())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.redirect("https://api.example/v2/uc/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }

    /**
     * Returns a new builder each time, so each create method builds its own OkHttpClient after
     * adding its auth pieces.
     */
    private static OkHttpClient.Builder initOkHttpBuilder() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("httpInfo", message);
            }
        });
        // 只记录请求行和响应行，避免把凭据和token写进日志
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        synchronized (RetrofitClient.class) {
            //配置缓存路径
            if (sCache == null) {
                // Capacity below is 1024 * 1024 * 10 = 10,485,760 bytes inside the app's cache
                // directory.
                File cacheDirectory = new File(ApplicationUtil.getAppContext().getCacheDir(), "HttpCache");
                //cache的容量
                sCache = new Cache(cacheDirectory, 1024 * 1024 * 10);
            }
            Cache cache = sCache;
            // Logging is an application interceptor and sees each call once, while Stetho is a
            // network interceptor and sees each request as sent, including authenticator retries.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(httpLoggingInterceptor)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS);

            // If building the TLS factory throws, the stack trace is printed and the builder keeps
            // OkHttp's default socket factory.
            try {
                builder = builder.sslSocketFactory(getSSLSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder;
        }
    }

    /**
     * Sets the header to "<tokenType> <accessToken>", for example "Bearer abc". header() replaces
     * any existing value, and the method and body are carried over unchanged.
     */
    private static class Authorization implements Interceptor {
        private AccessTokenEntity token;

        Authorization(AccessTokenEntity token) {
            this.token = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization", token.getTokenType() + " " + token.getAccessToken())
                    .header("User-Agent", getUserAgent())
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    private static class RefreshAuthenticatorClient implements Authenticator {

        @Nullable
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // Only a 401 leads to a refresh; returning null tells OkHttp to stop and hand the 401
            // response to the caller.
            if (response.code() == 401) {
                // 同步请求刷新Token的接口，需要注意这里的token 要保存到本地
                Call<AccessTokenEntity> refresh_token = createService4Token(TokenApi.class)
                        .getClientToken("client_credentials");
                // execute() blocks the current OkHttp thread, and an IOException from it fails the
                // original call.
                retrofit2.Response<AccessTokenEntity> refreshResponse = refresh_token.execute();
                if (refreshResponse.isSuccessful()) {
                    // 刷新token 成功继续请求操作,这里新建一个请求对象，就是在原来请求的基础上替换了新的token
                    AccessTokenEntity newTokenEntity = refreshResponse.body();
                    // The new token is saved before the replay. A reply that is not successful
                    // falls through to null, so the original 401 is returned.
                    UserPrefs.getInstance().saveClientToken(newTokenEntity);
                    return response.request().newBuilder()
                            .header("Authorization", newTokenEntity.getTokenType() + " " + newTokenEntity.getAccessToken())
                            .build();
                }
            }
            return null;
        }
    }

    private static class RefreshAuthenticator implements Authenticator {

        @Nullable
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            if (response.code() == 401) {
                // The account is read when the 401 arrives, and its username and password go to
                // the token endpoint with the password grant.
                Account account = UserPrefs.getInstance().getAccount();
                // 同步请求刷新Token的接口，需要注意这里的token 要保存到本地
                Call<AccessTokenEntity> refresh_token = createService4Token(TokenApi.class)
                        .getAccessToken(account.getUsername(), account.getPassword(), "password");
                retrofit2.Response<AccessTokenEntity> refreshResponse = refresh_token.execute();
                if (refreshResponse.isSuccessful()) {
                    // 刷新token 成功继续请求操作,这里新建一个请求对象，就是在原来请求的基础上替换了新的token
                    AccessTokenEntity newTokenEntity = refreshResponse.body();
                    // Services created later by createAccessApi read this saved token, but
                    // services already created keep their original token in the interceptor.
                    UserPrefs.getInstance().saveAccessToken(newTokenEntity);
                    return response.request().newBuilder()
                            .header("Authorization", newTokenEntity.getTokenType() + " " + newTokenEntity.getAccessToken())
                            .build();
                }
            }
            return null;
        }
    }

    /**
     * Sends the fixed credential string as HTTP Basic auth. NO_WRAP keeps the Base64 text on one
     * line, since a line break would break the header value; getBytes() uses the platform default
     * charset.
     */
    private static class TokenAuthorization implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            String authorization = "<CLIENT_ID>:<CLIENT_SECRET>";
            String authorizationCode = Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization", "Basic " + authorizationCode)
                    .header("User-Agent", getUserAgent())
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    /**
     * Produces "(MANUFACTURER/MODEL) Android/RELEASE" from the device Build fields on every call.
     */
    private static String getUserAgent() {
        return "(" + Build.MANUFACTURER + "/" + Build.MODEL + ") Android/" + Build.VERSION.RELEASE;
    }

    /**
     * A null KeyStore makes the factory use the platform's default trusted certificates, and null
     * key managers mean no client certificate is offered; exceptions propagate to
     * initOkHttpBuilder, which catches them.
     */
    public static javax.net.ssl.SSLSocketFactory getSSLSocketFactory() throws Exception {

        // 使用系统默认的证书校验
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext.getSocketFactory();
    }

}
