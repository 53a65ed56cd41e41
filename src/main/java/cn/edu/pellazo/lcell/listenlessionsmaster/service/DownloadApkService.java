/*
 * Started Android service that downloads an APK, from the URL in an incoming Version extra, to a
 * fixed file on external storage using the FileDownloader library. It shows download status in a
 * notification and, once the download finishes, launches the system package installer.
 * onStartCommand registers CompleteReceiver, builds the save path, deletes any old file and starts
 * the task. A NotificationListener drives the notification for that task and broadcasts
 * ACTION_COMPLETE after launching the installer or on error. The receiver answers that broadcast
 * with stopSelf, and onDestroy then unregisters it. The listener reaches the service only through
 * a WeakReference.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Version;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadApkService extends Service {
    /**
     * Broadcast action sent by NotificationListener. CompleteReceiver stops the service whenever
     * it receives it, whatever else the intent carries.
     */
    public static final String ACTION_COMPLETE = "action.complete";
    /**
     * Intent extra key under which the caller puts a Parcelable Version; its getPath value is used
     * as the download URL.
     */
    public static final String EXTRA_VERSION = "version";
    /**
     * Created once in the constructor, so the same instance is registered in onStartCommand and
     * unregistered in onDestroy.
     */
    private CompleteReceiver mReceiver;
    private final static String TAG = "DownloadApkService";

    /**
     * Passed to each NotificationListener through its super constructor, which lets the library
     * track notification items by task.
     */
    private final FileDownloadNotificationHelper<NotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();
    /**
     * Set in onStartCommand before downLoadApk runs; downLoadApk and the listener both depend on
     * it being non-null by then.
     */
    private  String savePath = null;
    private Version version;
    private NotificationListener listener;
    public DownloadApkService() {
       mReceiver= new CompleteReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is registered here rather than in onCreate, so this runs on every start
        // command.
        IntentFilter intentFilter = new IntentFilter(ACTION_COMPLETE);
        registerReceiver(mReceiver, intentFilter);
        // The resulting file is <external storage>/TingkeDashi/apk/tingkedashi.apk, so every
        // download writes to the same path.
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "TingkeDashi"
                + File.separator + "apk";
        savePath=saveDir+ File.separator+"tingkedashi.apk";

        downLoadApk(intent,saveDir);

        // START_STICKY lets the system restart the service with a null intent. downLoadApk handles
        // that case by stopping.
        return START_STICKY;
    }

    private void downLoadApk(Intent intent,String saveDir) {
        // A null intent, such as one from a sticky restart, leaves version null and takes the
        // stopSelf branch below.
        version = intent == null ? null : (Version) intent.getParcelableExtra(EXTRA_VERSION);
        listener = new NotificationListener(new WeakReference<>(this));
        listener.setApkFilePath(savePath);
        // The old file is deleted before the version is checked, so it is gone even when no new
        // download starts.
        File file = new File(savePath);
        if(file.exists())
            file.delete();
        // A missing version or URL ends the service without downloading; stopSelf leads to
        // onDestroy, which unregisters the receiver.
        if(version==null)
            stopSelf();
        else if(version.getPath()==null)
            stopSelf();
        else
            FileDownloader.getImpl().create(version.getPath())
                .setPath(savePath)
                .setListener(listener)
                .start();
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

     /**
      * One notification per download task, posted through NotificationCompat on the "default"
      * channel. The apkFilePath parameter is accepted but not stored.
      */
     public static class NotificationItem extends com.liulishuo.filedownloader.notification.BaseNotificationItem {

        PendingIntent pendingIntent;
        NotificationCompat.Builder builder;
        private NotificationItem(int id, String title, String desc, String apkFilePath) {
            super(id, title, desc);
            String channelID="default";
            // On Android O and later a notification must name an existing channel, so the channel
            // is created before the builder is used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelID, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                getManager().createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(),channelID);
            builder.setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(getTitle())
                    .setContentText(desc)
                    .setAutoCancel(true)
                           .setSmallIcon(R.mipmap.appicon_common);
         }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            // Adds a status word to the base description; for example, a description "X" with
            // status progress becomes "X progress". Any status not listed leaves it unchanged.
            String desc = getDesc();
            switch (status) {
                case FileDownloadStatus.pending:
                    desc += " pending";
                    break;
                case FileDownloadStatus.started:
                    desc += " started";
                    break;
                case FileDownloadStatus.progress:
                    desc += " progress";
                    break;
                case FileDownloadStatus.retry:
                    desc += " retry";
                    break;
                case FileDownloadStatus.error:
                    desc += " error";
                    break;
                case FileDownloadStatus.paused:
                    desc += " paused";
                    break;
                case FileDownloadStatus.completed:
                    desc += " completed";
                    break;
                case FileDownloadStatus.warn:
                    desc += " warn";
                    break;
            }
            builder.setContentTitle(getTitle())
                    .setContentText(desc);

            // The ticker is set only on a status change, so repeated progress updates do not set
            // it again.
            if (statusChanged) {
                builder.setTicker(desc);
            }

             // The third argument is the indeterminate flag, so the bar shows a spinner whenever
             // isShowProgress is false.
             builder.setProgress(getTotal(), getSofar(), !isShowProgress);

            // Posting under the task id replaces the earlier notification for that task instead of
            // adding a new one.
            getManager().notify(getId(), builder.build());
        }
    }
    /**
     * Static nested class, so it does not hold the service implicitly; it reaches the service only
     * through wActivity.
     */
    private static class NotificationListener extends FileDownloadNotificationListener {

        private NotificationItem mItem;
        private WeakReference<DownloadApkService> wActivity;
        private String apkFilePath;
        public NotificationListener(
                final WeakReference<DownloadApkService> wActivity) {
            // Dereferences the weak reference immediately, which works because downLoadApk builds
            // it from a live this.
            super(wActivity.get().notificationHelper);
            this.wActivity = wActivity;
        }
        public void setApkFilePath(String apkFilePath){
            this.apkFilePath = apkFilePath;
        }
        @Override
        protected BaseNotificationItem create(final BaseDownloadTask task) {
             // The library calls this for each task. The item is kept in mItem so completed can
             // cancel it, and its title and description are fixed strings.
             mItem = new NotificationItem(task.getId(),
                    "下载中.....","2131296472最新版", apkFilePath);
            return mItem;
        }
        @Override
        public void addNotificationItem(BaseDownloadTask task) {
            super.addNotificationItem(task);
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        @Override
        protected boolean interceptCancel(
                final BaseDownloadTask task,
                final BaseNotificationItem n) {
            // Returns true for every task instead of deferring to the base class; completed
            // cancels the item itself through mItem.
            return true;
        }

        @Override
        protected boolean disableNotification(BaseDownloadTask task) {
               return super.disableNotification(task);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // super runs first so the base listener updates the notification before the byte
            // counts are logged.
            super.pending(task, soFarBytes, totalBytes);
            Log.i(TAG, "pending: soFarBytes="+soFarBytes+"  totalBytes="+totalBytes);

        }



        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            Log.i(TAG, "progress: soFarBytes="+soFarBytes+"  totalBytes="+totalBytes);

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            Log.i(TAG, "completed: ");
            Log.d(TAG, "task:" + task.getPath());
            installAPK(new File(task.getPath()));
            mItem.cancel();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            wActivity.get().sendBroadcast(new Intent(ACTION_COMPLETE));
        }



        /**
         * Opens the file with ACTION_VIEW and the APK MIME type, which the system routes to the
         * package installer. If the file is missing, the method skips the installer but still
         * stops the service.
         */
        private void installAPK(File file) {
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Util.getFileUri(wActivity.get(), file);
                Log.d(TAG, "uri:" + uri.getPath());
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is needed to start an activity from a Service context, and the read-URI
                // grant lets the installer open the file through the returned Uri.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                wActivity.get().startActivity(intent);

                // Tell the service the installer has been launched so it can stop
                Intent completeIntent = new Intent(ACTION_COMPLETE);
                wActivity.get().sendBroadcast(completeIntent);

            } else {
                // A missing file still sends ACTION_COMPLETE, so the service ends either way.
                wActivity.get().sendBroadcast(new Intent(ACTION_COMPLETE));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onStartCommand.
        unregisterReceiver(mReceiver);
    }
    /**
     * Non-static inner class so it can call the enclosing service's stopSelf.
     */
    public class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    }
}
