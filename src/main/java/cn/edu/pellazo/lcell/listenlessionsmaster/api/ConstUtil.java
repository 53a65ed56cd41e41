/*
 * Keys under which the access token, client token, user role, username and password are stored,
 * plus a user-agent string of the form "(manufacturer/model) Android/release" built from the
 * device's Build fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.api;

import android.os.Build;

public class ConstUtil {
    public static String SP_ACCESS_TOKEN ="access_token";//获取accessToken
    public static String SP_CLIENT_TOKEN ="client_token";//获取认证
    public static String SP_USER_ROLE ="user_role";//获取用户权限
    public static String SP_USERNAME ="username";//获取用户名
    public static String SP_PASSWORD ="password";//获取用户密码
    public static String getUserAgent(){
        return "("+ Build.MANUFACTURER+"/"+ Build.MODEL+") Android/"+ Build.VERSION.RELEASE;
    }
}
