/*
 * Uploads queued media in the background when the broadcast arrives. onReceive copies each pending
 * course record's media group from ApplicationUtil.mListPostCourseRecord into a queue and starts
 * uploadFile. uploadFile uploads one media at a time through UploadTask and is called again from
 * the upload callbacks until every group is drained. Each success is posted on EventBus and the
 * media is kept in listPostMeda. Once the queue is empty, a message to handler sends that list in
 * one batch request. ApplicationUtil.mUploading is the shared flag that keeps a second chain from
 * starting, and notification id 3 shows progress while a chain runs.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.PostMediaNew;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.UploadOver;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalMedia;
import cn.edu.pellazo.lcell.listenlessionsmaster.net.UploadTask;
import cn.edu.pellazo.lcell.listenlessionsmaster.net.UploadUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MyPostReceiver extends BroadcastReceiver {
    private static final String TAG = "MyPostReceiver";
    /**
     * Set only on the branch that starts a chain; uploadFile and sendNotification rely on it, so
     * they need that branch to have run first in this instance.
     */
    public NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Queue of media groups still to upload; uploadFile takes groups from index 0, so they go in
     * the order of mListPostCourseRecord.
     */
    private List<List<Media>> savelistmedia;
    /**
     * The group being uploaded; its head is the media in flight and is removed only after that
     * upload succeeds.
     */
    private List<Media> listMeda;
    private FileJsonUtil fileJsonUtil;
    /**
     * File name of the last media started; its folder under getFilesDir is deleted when the chain
     * moves to the next group or ends, then the field is set to null.
     */
    private String fileName;
    /**
     * Every successfully uploaded media across all groups, sent in one batch by the handler once
     * the queue empties.
     */
    private List<Media> listPostMeda;
    /**
     * The Realm instance is taken at the start of each onReceive and closed at its end.
     */
    private Realm realm;
    /**
     * Creation dates of all LocalMedia rows, filled by getLocalMediaFileName.
     */
    private List<Date> listDate;
    /**
     * Setting ids of the queued records, nulls skipped, handed to the final UploadOver.
     */
    private List<String> listStrCrName;
    private Set<Date> mMapDateTag;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        // The Realm must be open before getLocalMediaFileName queries it; the asynchronous upload
        // chain does not use it, so closing it at the end of this method does not affect the
        // chain.
        realm = Realm.getDefaultInstance();
        // All working lists are rebuilt here, so each broadcast starts from empty state in this
        // instance.
        savelistmedia = new ArrayList<>();
        mMapDateTag = new HashSet<>();
        listMeda = new ArrayList<>();
        listStrCrName = new ArrayList<>();
        listPostMeda = new ArrayList<>();
        // ApplicationUtil.mUploading marks an upload chain in progress. uploadFile sets it and
        // clears it when every group is done or the network is lost. While it is set no new chain starts, and this
        // branch only gathers groups not already in this instance's list, compared by equals.
        if (!ApplicationUtil.mUploading) {
            getLocalMediaFileName();
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int mLenth = ApplicationUtil.mListPostCourseRecord.size();
            for (int j = 0; j < mLenth; j++) {
                savelistmedia.add(ApplicationUtil.mListPostCourseRecord.get(j).getSavelistmedia());
                if (ApplicationUtil.mListPostCourseRecord.get(j).getSettingId() != null) {
                    listStrCrName.add(ApplicationUtil.mListPostCourseRecord.get(j).getSettingId());
                }
            }
            // With no pending records nothing is shown and mUploading stays clear.
            if (savelistmedia.size() > 0) {
                Toast.makeText(mContext, "媒体文件在后台进行上传中..", Toast.LENGTH_LONG).show();
                uploadFile();
            }
        } else {
            int mLenth = ApplicationUtil.mListPostCourseRecord.size();
            for (int j = 0; j < mLenth; j++) {
                if (!savelistmedia.contains(ApplicationUtil.mListPostCourseRecord.get(j).getSavelistmedia())) {
                    savelistmedia.add(ApplicationUtil.mListPostCourseRecord.get(j).getSavelistmedia());
                }
            }
        }
        realm.close();

    }

    /**
     * Runs one step of the chain. Example: queue [[a,b],[c]] takes [a,b] and uploads a, then b;
     * the empty group pulls [c], deleting b's folder; after c the queue is empty, so c's folder is
     * deleted and the batch message goes out.
     */
    private void uploadFile() {
        ApplicationUtil.mUploading = true;
        // An empty current group means either the next group is needed or the whole chain is
        // finished.
        if (listMeda.size() <= 0) {
            if (savelistmedia.size() <= 0) {
                if (fileName != null) {
                    String path = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
                    File temp = new File(path);
                    FileJsonUtil.deleteFolder(temp);
                    Log.d(TAG, "ReceiverFileName:" + fileName);
                    fileName = null;
                }
                // Removes the progress notification, because no further upload follows.
                mNotificationManager.cancel(3);
                ApplicationUtil.mUploading = false;
                //全部上传成功
                //用户课程发送
                UploadOver uploadOver = new UploadOver();
                uploadOver.setListStr(listStrCrName);
                Message msg = new Message();
                msg.obj = uploadOver;
                msg.arg1 = 1;
                // The batch request is made from the handler, not from inside the upload callback.
                handler.sendMessage(msg);
                return;
            }
            //取出下一组待上传的媒体
            listMeda = savelistmedia.get(0);
            if (savelistmedia.size() > 0)
                savelistmedia.remove(0);
            // Leaving a group deletes the folder of its last uploaded file before the next group
            // starts.
            if (fileName != null) {
                String path = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
                File temp = new File(path);
                FileJsonUtil.deleteFolder(temp);
                Log.d(TAG, "ReceiverFileName:" + fileName);
                fileName = null;
            }
        }
        // Each call starts at most one UploadTask; the next step is started only from that task's
        // listener.
        if (listMeda != null && listMeda.size() > 0) {
            final Media media = listMeda.get(0);
            sendNotification(media.getCourseRecordName(), media.getType());
            fileName = media.getFileName();
            UploadTask task = new UploadTask(media.getFile().getAbsolutePath(), "upload", media.getType());
            task.setListener(new UploadTask.UploadListener() {
                @Override
                public void onPreUpload(String path) {

                }

                // With no network the chain stops here with arg1 = 2, and mUploading is cleared.
                // With network the head media was not removed, so the same file is uploaded again
                // until it succeeds or the network drops.
                @Override
                public void onUploadFail(String path) {
                    //网络异常
                    if (!Util.isNetworkAvailable(mContext)) {
                        ApplicationUtil.mUploading = false;
                        Message msg = new Message();
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                    } else {
                        uploadFile();

                    }
                }

                @Override
                public void onUploadSuccess(UploadUtils result, String path) {
                    // listMeda.get(0) is still the media just uploaded, because heads are removed
                    // only after this point.
                    final Media currentMedia = listMeda.get(0);
                    UploadOver uploadOver = new UploadOver();
                    uploadOver.setTag(1);
                    uploadOver.setRecordId(currentMedia.getSettingCrId());
                    EventBus.getDefault().post(uploadOver);
                    if (media.getFile() != null) {
                        //同一创建时间的媒体只设置一次资源id
                        boolean firstOfItsTime = true;
                        for (int j = 0; j < listPostMeda.size(); j++) {
                            if (currentMedia.getCreated().getTime() == listPostMeda.get(j).getCreated().getTime()) {
                                firstOfItsTime = false;
                                break;
                            }
                        }
                        if (firstOfItsTime) {
                            currentMedia.setResourceId(result.getId());
                        }
                        listPostMeda.add(currentMedia);
                    }
                    // Dropping the head only after success is what lets onUploadFail retry the
                    // same file.
                    listMeda.remove(0);
                    Log.e("tag", "");
                    uploadFile();
                }
            });
            task.execute();

        }

    }

    /**
     * Bound to the looper of the thread that constructs this receiver; arg1 1 means all groups are
     * finished and arg1 2 means the network is lost.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                PostMediaNew postMediaNew = new PostMediaNew();
                postMediaNew.setMedia(listPostMeda);
                final UploadOver uploadOver = (UploadOver) msg.obj;
                // The EventBus post of the final UploadOver, with its setting id list, happens
                // only if this batch request succeeds; on failure only a toast is shown.
                TemplateManager.postAsync("/tingke/records/oss/batch/media/", postMediaNew, PostMediaNew.class, new Callback<PostMediaNew>() {
                    @Override
                    public void onResponse(PostMediaNew result) {
                        EventBus.getDefault().post(uploadOver);
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Toast.makeText(mContext, "网络好像有问题..", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (msg.arg1 == 2) {
                Toast.makeText(mContext, "网络好像有问题..", Toast.LENGTH_SHORT).show();


            }
            // Returning false lets Handler.handleMessage also run, which does nothing in the base
            // class.
            return false;
        }
    });

    /**
     * Shows the course record name as the title with fixed text and the default sound.
     */
    private void sendNotification(String crName, String type) {
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(R.drawable.appicon_common);
        builder.setTicker("听课本通知:" + "后台上传媒体中...");
        builder.setContentTitle(crName);
        String msg = "正在上传媒体..";

        builder.setContentText(msg);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND);
        Notification notification = builder.build();
        // Reusing id 3 replaces the previous media's notification rather than adding one per file,
        // and uploadFile cancels the same id when the queue empties.
        mNotificationManager.notify(3, notification);
    }

    /**
     * Must run while realm is open, before onReceive closes it.
     */
    public void getLocalMediaFileName() {
        List<LocalMedia> localMedias = getAll();
        listDate = new ArrayList<>();
        for (LocalMedia localMedia : localMedias) {
            listDate.add(localMedia.getCreated());
        }

    }

    /**
     * Returns every LocalMedia row from the Realm opened in onReceive.
     */
    private RealmResults<LocalMedia> getAll() {
        return realm.where(LocalMedia.class).findAll();
    }
}
