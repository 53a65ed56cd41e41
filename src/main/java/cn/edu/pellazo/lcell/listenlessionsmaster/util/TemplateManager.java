/*
 * Sends the app's REST calls through two OAuth2 RestTemplates, each built on first use, sharing
 * one base URL, one converter list and one background executor. Callers mostly use the static
 * getAsync and postAsync forms, which pick the user template once it holds an access token and the
 * client-credentials template before that. The chosen template wraps its blocking RestTemplate
 * call in a Call, runs it on the pool and posts either the body or a ServiceException built by
 * failure to the main looper. Login sets the credentials with setUserDetails before the user
 * template first needs a token, and logout drops that template with setUserRestOperationsToNull.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.edu.pellazo.lcell.listenlessionsmaster.BuildConfig;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.support.AllEncompassingFormHttpMessageConverter;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordResourceDetails;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.util.DefaultUriTemplateHandler;

/**
 * The REST layer: OAuth2 RestTemplates with Jackson for the API base URL. The client operations
 * carry a client-credentials token; the user operations carry the password-grant token of the
 * user set by {@link #setUserDetails}. The static calls use the user's operations once that user
 * has a token, the client's otherwise. Async calls run on a background thread and answer on the main
 * thread; a failure reaches the callback as a ServiceException with the HTTP status (0 when no
 * answer came).
 */
public class TemplateManager {
    /**
     * A cached pool hands each call a free thread or a new one, so a slow request does not hold up
     * the others.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Callbacks are posted to the main looper, so onResponse and onFailure may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One shared details object: setUserDetails writes the credentials here, and each user
     * template is built on this same object, so a password grant reads whatever credentials are
     * stored at the moment it runs.
     */
    private static final ResourceOwnerPasswordResourceDetails USER_DETAILS = new ResourceOwnerPasswordResourceDetails();
    /**
     * Built lazily under the class lock; each template keeps its own token context.
     */
    private static Operations clientOperations;
    /**
     * Null until first requested and again after logout; the next getUserRestOperations builds a
     * fresh one with no token.
     */
    private static Operations userOperations;

    public static String getBaseUrl() {
        return ServerSetting.redirect(BuildConfig.API_URL);
    }

    public static synchronized Operations getClientRestOperations() {
        if (clientOperations == null) {
            ClientCredentialsResourceDetails details = new ClientCredentialsResourceDetails();
            // The token endpoint goes through the same redirect as the API base, so tokens and
            // data come from one server.
            details.setAccessTokenUri(ServerSetting.redirect(BuildConfig.ACCESS_TOKEN_URL));
            details.setClientId(BuildConfig.CLIENT_ID);
            details.setClientSecret(BuildConfig.CLIENT_SECRET);
            clientOperations = new Operations(details);
            // The provider chooses the grant; client credentials means these calls act as the app
            // and need no user.
            clientOperations.setAccessTokenProvider(new ClientCredentialsAccessTokenProvider());
        }
        return clientOperations;
    }

    public static synchronized Operations getUserRestOperations() {
        if (userOperations == null) {
            // Token URI and client fields are written again on each build after a reset; the
            // username and password stay as setUserDetails left them.
            USER_DETAILS.setAccessTokenUri(ServerSetting.redirect(BuildConfig.ACCESS_TOKEN_URL));
            USER_DETAILS.setClientId(BuildConfig.CLIENT_ID);
            USER_DETAILS.setClientSecret(BuildConfig.CLIENT_SECRET);
            userOperations = new Operations(USER_DETAILS);
            // Password grant: the first call that needs a token sends the stored username and
            // password to the token URI.
            userOperations.setAccessTokenProvider(new ResourceOwnerPasswordAccessTokenProvider());
        }
        return userOperations;
    }

    /** The user's operations once a user has logged in (holds a token), the client's otherwise. */
    public static synchronized Operations getRestOperations() {
        // A user template that exists but holds no token yet still counts as logged out, so
        // requests keep going through the client template until a call made on
        // getUserRestOperations has obtained a token.
        boolean loggedIn = userOperations != null && userOperations.getOAuth2ClientContext().getAccessToken() != null;
        return loggedIn ? userOperations : getClientRestOperations();
    }

    public static synchronized void setUserDetails(String username, String password) {
        // Only stored here; the token request happens on the next call through the user template
        // that has no token.
        USER_DETAILS.setUsername(username);
        USER_DETAILS.setPassword(password);
    }

    public static synchronized void setUserRestOperationsToNull() {
        // Drops the template together with its token, so getRestOperations falls back to the
        // client template until a new user template gets one.
        userOperations = null;
    }

    public static <T> void getAsync(String url, Class<T> type, Callback<T> callback, Object... uriVariables) {
        // The template is chosen when the call is issued, not when it runs, so a request issued
        // before login finishes goes out with the client token.
        getRestOperations().getAsync(url, type, callback, uriVariables);
    }

    public static <T> void getAsync(String url, Class<T> type, Callback<T> callback, Map<String, ?> uriVariables) {
        getRestOperations().getAsync(url, type, callback, uriVariables);
    }

    public static <T> void getAsync(String url, ParameterizedTypeReference<T> type, Callback<T> callback, Object... uriVariables) {
        getRestOperations().getAsync(url, type, callback, uriVariables);
    }

    public static <T> void getAsync(String url, ParameterizedTypeReference<T> type, Callback<T> callback, Map<String, ?> uriVariables) {
        getRestOperations().getAsync(url, type, callback, uriVariables);
    }

    public static <T> void postAsync(String url, Object body, Class<T> type, Callback<T> callback, Object... uriVariables) {
        getRestOperations().postAsync(url, body, type, callback, uriVariables);
    }

    public static <T> void postAsync(String url, Object body, Class<T> type, Callback<T> callback, Map<String, ?> uriVariables) {
        getRestOperations().postAsync(url, body, type, callback, uriVariables);
    }

    /** A call that runs on the background thread and returns the response body. */
    private interface Call<T> {
        /**
         * May throw anything; async turns the exception into a ServiceException through failure.
         */
        T run() throws Exception;
    }

    /**
     * Runs call on the executor and posts one callback to the main thread: onResponse with the
     * body, which is null for Void calls and empty bodies, or onFailure. An exception thrown by
     * the callback itself is raised on the main thread and is not caught here.
     */
    private static <T> void async(final Call<T> call, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T response = call.run();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    // The exception is mapped on the worker thread, so reading an error body never
                    // happens on the main thread.
                    final ServiceException failure = failure(e);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(failure);
                        }
                    });
                }
            }
        });
    }

    private static ServiceException failure(Exception e) {
        // HTTP errors keep the server's status and body, so for example a 404 arrives with the
        // server's error text as the message.
        if (e instanceof HttpStatusCodeException) {
            HttpStatusCodeException http = (HttpStatusCodeException) e;
            return new ServiceException(http.getRawStatusCode(), http.getResponseBodyAsString(), e);
        }
        // Walks the cause chain because token failures can arrive wrapped in other exceptions; the
        // first OAuth2Exception found supplies its own HTTP error code.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof OAuth2Exception) {
                return new ServiceException(((OAuth2Exception) t).getHttpErrorCode(), t.getMessage(), e);
            }
        }
        // Anything else, such as a connection or parse failure, gets status 0; String.valueOf
        // turns a null message into the text "null".
        return new ServiceException(0, String.valueOf(e.getMessage()), e);
    }

    /** RestTemplate operations with async forms of the calls the app makes. */
    public static class Operations extends OAuth2RestTemplate {

        /**
         * Package-private, so templates with this setup come only from the factories above.
         */
        Operations(OAuth2ProtectedResourceDetails resource) {
            super(resource);
            DefaultUriTemplateHandler uriTemplateHandler = new DefaultUriTemplateHandler();
            // Relative templates such as "/items/{id}" are expanded against the redirected API
            // base; absolute URLs are left as they are.
            uriTemplateHandler.setBaseUrl(getBaseUrl());
            setUriTemplateHandler(uriTemplateHandler);
            // Replaces RestTemplate's default converters with this fixed list. When several of
            // them could write a body, the first one in the list is used, so a String body goes
            // out as UTF-8 text rather than as JSON.
            List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
            converters.add(new ByteArrayHttpMessageConverter());
            converters.add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
            converters.add(new ResourceHttpMessageConverter());
            converters.add(new AllEncompassingFormHttpMessageConverter());
            // A plain ObjectMapper with Jackson's defaults, under which a JSON field with no
            // matching property makes reading fail.
            converters.add(new MappingJackson2HttpMessageConverter(new ObjectMapper()));
            setMessageConverters(converters);
        }

        public <T> void getAsync(final String url, final Class<T> type, Callback<T> callback, final Object... uriVariables) {
            async(new Call<T>() {
                public T run() {
                    // getForObject yields null for an empty body, and that null reaches
                    // onResponse.
                    return getForObject(url, type, uriVariables);
                }
            }, callback);
        }

        public <T> void getAsync(final String url, final Class<T> type, Callback<T> callback, final Map<String, ?> uriVariables) {
            async(new Call<T>() {
                public T run() {
                    return getForObject(url, type, uriVariables);
                }
            }, callback);
        }

        public <T> void getAsync(final String url, final ParameterizedTypeReference<T> type, Callback<T> callback, final Object... uriVariables) {
            async(new Call<T>() {
                public T run() {
                    // exchange keeps a generic type such as a List of entities, which a Class
                    // cannot carry; only the body is passed on.
                    return exchange(url, HttpMethod.GET, null, type, uriVariables).getBody();
                }
            }, callback);
        }

        public <T> void getAsync(final String url, final ParameterizedTypeReference<T> type, Callback<T> callback, final Map<String, ?> uriVariables) {
            async(new Call<T>() {
                public T run() {
                    return exchange(url, HttpMethod.GET, null, type, uriVariables).getBody();
                }
            }, callback);
        }

        public <T> void postAsync(final String url, final Object body, final Class<T> type, Callback<T> callback, final Object... uriVariables) {
            async(new Call<T>() {
                public T run() {
                    return postForObject(url, body, type, uriVariables);
                }
            }, callback);
        }

        public <T> void postAsync(final String url, final Object body, final Class<T> type, Callback<T> callback, final Map<String, ?> uriVariables) {
            async(new Call<T>() {
                public T run() {
                    return postForObject(url, body, type, uriVariables);
                }
            }, callback);
        }

        public void putAsync(final String url, final Object body, Callback<Void> callback, final Object... uriVariables) {
            async(new Call<Void>() {
                public Void run() {
                    put(url, body, uriVariables);
                    // Void calls report success as null.
                    return null;
                }
            }, callback);
        }

        public void deleteAsync(final String url, Callback<Void> callback, final Object... uriVariables) {
            async(new Call<Void>() {
                public Void run() {
                    delete(url, uriVariables);
                    return null;
                }
            }, callback);
        }

        /**
         * The extractor runs on the background thread while the response is still open, so it can
         * stream a large body; its return value is what onResponse receives.
         */
        public <T> void executeAsync(final String url, final HttpMethod method, final RequestCallback requestCallback,
                                     final ResponseExtractor<T> responseExtractor, Callback<T> callback) {
            async(new Call<T>() {
                public T run() {
                    return execute(url, method, requestCallback, responseExtractor);
                }
            }, callback);
        }

        public <T> void executeAsync(Context context, String url, HttpMethod method, RequestCallback requestCallback,
                                     ResponseExtractor<T> responseExtractor, Callback<T> callback) {
            executeAsync(url, method, requestCallback, responseExtractor, callback);
        }
    }
}
