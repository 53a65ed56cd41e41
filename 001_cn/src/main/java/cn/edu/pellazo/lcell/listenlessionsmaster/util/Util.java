package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import java.io.File;

/**
 * Small helpers the screens share.
 */
public class Util {

    /** A dialog with a title, a message and one button that closes it. */
    public static void DialogView(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A content URI of the app's file provider, which other apps may be granted to read. */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The name to show: the real name, else the nickname, else the user name, else the name. */
    public static String getUserName(User user) {
        if (user == null) {
            return null;
        }
        if (!TextUtils.isEmpty(user.getRealname())) {
            return user.getRealname();
        }
        if (!TextUtils.isEmpty(user.getNickname())) {
            return user.getNickname();
        }
        if (!TextUtils.isEmpty(user.getUsername())) {
            return user.getUsername();
        }
        return user.getName();
    }

    /** The account to log in with: the user name, else the phone, else the email. */
    public static String getLoginName(User user) {
        if (!TextUtils.isEmpty(user.getUsername())) {
            return user.getUsername();
        }
        if (!TextUtils.isEmpty(user.getPhone())) {
            return user.getPhone();
        }
        return user.getEmail();
    }

    /** The device id sent with the district logout: the Android id (the IMEI needs a privileged permission). */
    public static String getImei(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** The sex as shown: Male 男, Female 女, anything else 未知. */
    public static String getSexConvert(String sex) {
        if ("Male".equals(sex)) {
            return "男";
        }
        if ("Female".equals(sex)) {
            return "女";
        }
        return "未知";
    }
}
