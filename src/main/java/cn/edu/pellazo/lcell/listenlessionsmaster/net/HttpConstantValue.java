/*
 * Holds shared network constants: a cookie store name, request-type codes (GET 0, POST 1), the
 * UTF-8 charset name and 10,000 ms timeouts.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

public abstract class HttpConstantValue {
    public static final String sp_cookie = "cookie_container";
    public static final int TYPE_POST = 1;
    public static final int TYPE_GET = 0;
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 10 * 1000;
    public static final int WRITE_TIMEOUT = 10*1000;
    public static final String UTF_8 = "UTF-8";
}
