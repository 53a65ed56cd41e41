/*
 * Callback pair for a network request, keyed by the caller's request id.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

/**
 * 网络请求响应监听
 */
public interface HttpListener {
    void onSuccess(int requestId, String jsonStr);

    void onFail(int requestId, Exception e);
}
