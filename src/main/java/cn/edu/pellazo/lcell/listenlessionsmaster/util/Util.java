package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.File;
import java.io.IOException;

/**
 * Small helpers the screens share.
 */
public class Util {

    /** A dialog with a title, a message and one button that closes it. */
    public static void DialogView(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    /** Sets the push alias again after 60 s, as the push service asks after a timeout (6002). */
    public static void setAliasLater(final Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAliasAndTags(context, alias, null, callback);
            }
        }, 60 * 1000);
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

    /** The sex as shown: 男 for "Male", 女 for "Female", 未知 for anything else ("Unknown"). */
    public static String getSexConvert(String sex) {
        if ("Male".equals(sex)) {
            return "男";
        }
        if ("Female".equals(sex)) {
            return "女";
        }
        return "未知";
    }

    /** The record's title, else its name, else 未填写. */
    public static String getCrTitle(CourseRecord courseRecord) {
        if (!TextUtils.isEmpty(courseRecord.getTitle())) {
            return courseRecord.getTitle();
        }
        return TextUtils.isEmpty(courseRecord.getName()) ? "未填写" : courseRecord.getName();
    }

    /** The record's name, else its title, else 未填写. */
    public static String getCrName(CourseRecord courseRecord) {
        if (!TextUtils.isEmpty(courseRecord.getName())) {
            return courseRecord.getName();
        }
        return TextUtils.isEmpty(courseRecord.getTitle()) ? "未填写" : courseRecord.getTitle();
    }

    /**
     * The skill-question entry of a record: {label, 1} when the record was observed with a process
     * scale (so its questions can be answered), {label, 0} otherwise.
     */
    public static Object[] isCheckQuestion(CourseRecord courseRecord) {
        boolean hasScale = courseRecord != null && (courseRecord.getProcessScale() != null
                || (courseRecord.getOptionResults() != null && !courseRecord.getOptionResults().isEmpty()));
        return new Object[]{"技能问答", hasScale ? 1 : 0};
    }

    /** Hides the soft keyboard that view is typing into. */
    public static void closeKey(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the pen service is installed on this device, telling the user when it is not. */
    public static boolean isPenService(Context context) {
        boolean installed = isAppInstalled(context, "com.rallavio.android.penservice");
        if (!installed) {
            Toast.makeText(context, "请先安装点阵笔服务", Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    /** The rotation in degrees that the photo's EXIF orientation asks for (0 if none). */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
