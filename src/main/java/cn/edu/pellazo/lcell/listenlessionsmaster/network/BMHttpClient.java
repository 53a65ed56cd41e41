package cn.edu.pellazo.lcell.listenlessionsmaster.network;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.Global;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Form posts to the district portal: {@link #post} to a page of {@link Global#APP_SERVER},
 * {@link #postMethod} to a full address.
 */
public class BMHttpClient {
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public static void post(String page, RequestParams params, AsyncHttpResponseHandler handler) {
        CLIENT.post(ServerSetting.redirect(Global.APP_SERVER + page), params, handler);
    }

    public static void postMethod(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        CLIENT.post(ServerSetting.redirect(url), params, handler);
    }
}
