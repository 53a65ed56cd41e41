// Stand-in for the JPush push SDK (not served): a push service can't be had here. It keeps the
// alias and tags the app sets, names the broadcast actions and extras of the push service, and
// delivers what a run gives it (deliver) as the push service's broadcast to the alias the app set.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
    private static int lastMsgId;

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

    /**
     * The push service's side: a push for this alias reaches the app as the service's broadcast of
     * the action (a custom message received, a notification received or opened), with the text
     * (the message, or a notification's alert) and the extras JSON, sent to the app's receivers
     * of that action. Only while push is on and when the alias is the one the app set; answers
     * whether it was delivered.
     */
    public static synchronized boolean deliver(Context context, String toAlias, String action, String text, String extras) {
        if (stopped || alias == null || !alias.equals(toAlias)) {
            return false;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(++lastMsgId));
        intent.putExtra(ACTION_MESSAGE_RECEIVED.equals(action) ? EXTRA_MESSAGE : EXTRA_ALERT, text);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
        return true;
    }
}
