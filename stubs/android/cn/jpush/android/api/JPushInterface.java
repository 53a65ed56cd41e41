// Stand-in for the JPush push SDK (not served): a push service can't be had here. It keeps the
// alias and tags the app sets, and names the broadcast actions and extras of the push service.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static volatile String alias;
    private static volatile Set<String> tags;
    private static volatile boolean stopped = true;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        stopped = false;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /** Sets the alias (null keeps the old one) and the tags (null keeps the old ones); answers 0. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = newTags;
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
