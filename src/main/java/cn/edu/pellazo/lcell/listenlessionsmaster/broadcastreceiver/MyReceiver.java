/*
 * Handles broadcasts from the JPush SDK. A notification that arrives is only logged. A custom
 * message is parsed from its extras JSON and is then either stored in Realm with a status-bar
 * notification, or turned into an invite refresh event. A tapped notification is parsed into
 * NoticeExtras and routed either to the comment screen or to the waiting-lesson screen. onReceive
 * first stores the context in a field, and writeMessageData, openNotification, openWaitLesson and
 * getDefalutIntent all read that field. They therefore work only after onReceive has run. Storage
 * goes through MyRealmManager, and screen refreshes go out as EventBus events.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.broadcastreceiver;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.LoginActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.MainActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.MessageCommentActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.MyMessageActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.WaitClassActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Message;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeExtras;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.WaitCr;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.MyRealmManager;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */

public class MyReceiver extends BroadcastReceiver {

    /**
     * Set again on every onReceive. The helper methods read it instead of taking a context
     * parameter, so they depend on the most recent broadcast's context.
     */
    private Context context;
    private FileJsonUtil fileJsonUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Intents without extras are ignored, whatever their action.
        if (bundle != null) {
            // A displayed notification only produces a log line here. Nothing is stored or opened.
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                String notificationAlert = bundle.getString(JPushInterface.EXTRA_ALERT);
                String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                Log.d("MyReceiverLog", "notification_received  --id:" + msgId + "  --alter:" + notificationAlert);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // For a custom message, EXTRA_MESSAGE holds the text body and EXTRA_EXTRA holds
                // the JSON that describes it.
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                Log.d("MyReceiverLog", "message_received  --id:" + msgId + "  --message:" + message);
                Log.d("MyReceiverLog", "extras:" + extra);
                //将Json解析成为对象
                Gson gson = new Gson();

                // The custom message's extras JSON becomes the Message, and its content is then
                // replaced by the message body. lesson, reflection, evaluation and delete are
                // stored, invite only triggers a refresh, and any other type is dropped.
                Message pushMessage = gson.fromJson(extra, Message.class);
                // Gson returns null for a null JSON string, so a message without extras stops here
                // without being stored.
                if (pushMessage == null) {
                    return;
                }
                pushMessage.setContent(message);
                if ("lesson".equals(pushMessage.getType()) ||
                        "reflection".equals(pushMessage.getType()) ||
                        "evaluation".equals(pushMessage.getType()) ||
                        "delete".equals(pushMessage.getType())
                        ) {
                    // Each of the four stored types goes through the same path: save, two refresh
                    // events, then a status-bar notification.
                    writeMessageData(pushMessage);

                } else if ("invite".equals(pushMessage.getType())) {
                    //如果是拿到了邀请啦 就更新邀请
                    EventBus.getDefault().post(new WaitCr());

                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                //将Json解析成为对象
                Gson gson = new Gson();
                // A tapped notification carries its own extras JSON, which is parsed into
                // NoticeExtras rather than Message.
                NoticeExtras noticeExtras = gson.fromJson(extra, NoticeExtras.class);
                if (noticeExtras == null) {
                    return;
                }
                // The same four types open the comment screen, and invite opens the waiting-lesson
                // screen. Any other type, or a null type, does nothing.
                if ("lesson".equals(noticeExtras.getType()) ||
                        "reflection".equals(noticeExtras.getType()) ||
                        "evaluation".equals(noticeExtras.getType()) ||
                        "delete".equals(noticeExtras.getType())
                        ) {
                    //如果是删除或者评论就跳转
                    openNotification(noticeExtras);

                } else if ("invite".equals(noticeExtras.getType())) {
                    openWaitLesson();

                }
            }
        }
    }

    private void writeMessageData(Message pushMessage) {
        if (pushMessage.getType() == null) {
            pushMessage.setType("delete");
        }
        //数据库存储留言
        if (ApplicationUtil.user != null && ApplicationUtil.user.getId() != null) {
            // Without a logged-in user that has an id, the message is stored with no user id
            // attached.
            pushMessage.setUserId(ApplicationUtil.user.getId());

        }
        // 存入数据库
        MyRealmManager.getManager().add(pushMessage);
        //通知留言界面更新界面
        EventBus.getDefault().post(new MyMessageActivity.MyNewMessage());
        //通知未处理页面数据更新啦
        EventBus.getDefault().post(new WaitCr());
        //通知栏提示，点开去我的消息（未登录去登录）
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 onward. Recreating a channel that
        // already exists with the same id does not add a second one, so this can run for every
        // message. The id must match the "default" passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("default", "channel_name", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The message id is the notification id. A later message with the same id replaces the
        // earlier notification, while different ids stack. Auto-cancel removes the notification
        // once it is tapped.
        manager.notify(pushMessage.getId(),
                new NotificationCompat.Builder(context, "default").setSmallIcon(R.drawable.appicon_common)
                        .setContentTitle(context.getString(R.string.app_name)).setContentText(pushMessage.getContent())
                        .setAutoCancel(true).setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT)).build());

    }

    private void openNotification(NoticeExtras noticeExtras) {
        // The notice's time is passed to clickMessage before any routing, so this happens even
        // when the type is missing or the path stays empty.
        MyRealmManager.getManager().clickMessage(noticeExtras.getTime());
        String path = "";
        if (noticeExtras.getType() == null) {
            Toast.makeText(context, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
        } else {
            // Any exception thrown while building the path or starting the activity is caught
            // below and shows the same toast as a missing comment.
            try {
                switch (noticeExtras.getType()) {
                    case "lesson":
                        // Without a post id the toast is shown and nothing is opened.
                        if (noticeExtras.getPostId() == null) {
                            Toast.makeText(context, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For example, lessonId 12 and postId 34 give
                        // "/common/shangke/12/comments/34?page=1&size=999", which asks for up to
                        // 999 comments in a single page.
                        path = "/common/shangke/" + noticeExtras.getLessonId() + "/comments/" + noticeExtras.getPostId() + "?page=1&size=999";
                        noticeExtras.getType();
                        noticeExtras.getLessonId();
                        break;
                    case "reflection":
                        if (noticeExtras.getPostId() == null) {
                            Toast.makeText(context, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Differs from the lesson path only by "@reflection" after the lesson id,
                        // e.g. "/common/shangke/12@reflection/comments/34?page=1&size=999".
                        path = "/common/shangke/" + noticeExtras.getLessonId() + "@reflection/comments/" + noticeExtras.getPostId() + "?page=1&size=999";
                        noticeExtras.getType();
                        noticeExtras.getLessonId();
                        break;
                    case "evaluation":
                        // No post id is checked for this type. For example, evaluationId 5 and
                        // part 2 give "/common/shangke/5@2/replies?page=1&size=999".
                        path = "/common/shangke/" + noticeExtras.getEvaluationId() + "@" + noticeExtras.getPart() + "/replies?page=1&size=999";
                        noticeExtras.getPart();
                        noticeExtras.getEvaluationId();
                        break;
                    // delete and unknown types only toast and leave path empty. The comment screen
                    // below is still started with that empty url.
                    case "delete":
                        Toast.makeText(context, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                        break;
                }
                Intent intent = new Intent(context, MessageCommentActivity.class);
                intent.putExtra("url", path);
                // putExtra accepts the NoticeExtras object itself, so the comment screen receives
                // the whole notice alongside the url.
                intent.putExtra("extras", noticeExtras);
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent[] intents = {intentMain, intent};
                // NEW_TASK is required because a receiver's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, R.string.mabe_delete_comment, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void openWaitLesson() {
        // Invite taps open the waiting-lesson screen in a new task. No Realm update is made and no
        // path is built.
        Intent intent = new Intent(context, WaitClassActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    /**
     * Picks the tap target. A running process opens the messages screen when logged in, or login
     * otherwise. A dead process uses the package's launch intent, and a foreground app always
     * opens the messages screen. This relies on context having been set by onReceive.
     */
    public PendingIntent getDefalutIntent(int flags) {
        Intent intent = null;
        // The package name is written out literally, so it must equal the name of the app's main
        // process for this check to succeed.
        if (isAppAlive(context, "cn.edu.pellazo.lcell.listenlessionsmaster")) {  //判断程序进程是否在运行
            if (ApplicationUtil.user != null) {
                intent = new Intent(context, MyMessageActivity.class);
            } else {
                intent = new Intent(context, LoginActivity.class);
            }

        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage("cn.edu.pellazo.lcell.listenlessionsmaster");
        }
        // Being in the foreground overrides both choices above. The messages screen is chosen even
        // when no user is logged in.
        if (ApplicationUtil.getInstance().isAppForeground()) {
            intent = new Intent(context, MyMessageActivity.class);

        }
        // Request code 1 is fixed, so PendingIntents with equal intents resolve to the same one,
        // and the flags decide how it is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flags);
        return pendingIntent;
    }

    /**
     * Process names are compared exactly, so a process named with a ":suffix" after the package
     * does not count as running.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // Returns true at the first process whose name exactly equals packageName, and false once
        // the whole list has been scanned without a match.
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static void startDetailActivity(Context context, String name, String price, String detail) {
        Intent launch = new Intent(context, MainActivity.class);
        // Starts MainActivity from a bare intent that carries no extras and no flags.
        context.startActivity(launch);
    }


}
