/*
 * Shows one thumbnail per Media item in the record grid, picking a placeholder image by the type
 * string, and opens the media when the thumbnail is tapped. Audio plays through the MediaPlayer
 * kept in the static CourseRecordActivity.mMediaPlayer, which this class creates, replaces and
 * releases. Items whose getLocal() is not 1 are fetched from "/tingke/media/" plus the id into
 * /sdcard/TingkeDashi, with a DialogUtils progress dialog shown until the callback runs.
 * Downloaded photos, doodles and videos open through the intent from FileUtil.openFile. A local
 * video opens ShowCheckPhotoActivity, and a local photo or doodle goes through FileUtil.openFile.
 * EventBus gets an IsShowCangMedia event when playback starts and another, tagged 1, when it
 * completes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.CourseRecordActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.ShowCheckPhotoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsShowCangMedia;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.RemoteFileExtractor;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.springframework.http.HttpMethod;

public class CourseRecordMediaAdapter extends MBaseAdapter<Media> {

    /**
     * Set on every getView call to the holder of the row being bound.
     */
    ViewHolder holder = null;
    private Context context;

    public CourseRecordMediaAdapter(Context context) {
        super(context);
        this.context = context;

    }



    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The same recycling pattern as the record rows: the holder is created once per inflated
        // view and read back from the tag afterwards.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_course_record_media, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Media media = getItem(position);


        // getType() must not be null, since a switch on a null String throws NullPointerException.
        // "photo" and "doodle" share one placeholder, and unknown types get the generic icon.
        switch (media.getType()) {
            case "photo" :
                //设置默认图片
                holder.mImageView.setImageResource(R.drawable.default_photo);
                break;
            case "doodle" :
                holder.mImageView.setImageResource(R.drawable.default_photo);
                break;

            case "audio":
                holder.mImageView.setImageResource(R.drawable.default_adiou);
                break;
            case "video":
                holder.mImageView.setImageResource(R.drawable.default_video);
                break;

            default:
                holder.mImageView.setImageResource(R.drawable.ic_default);
                break;
        }



        // The item is looked up again by position when the tap happens, not when the row is bound.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Media clickMedia = getItem(position);
                capturePhoto(clickMedia);
            }


            private void  capturePhoto(final Media clickMedia) {

                // Only the four listed types are opened; any other type just shows a toast. The
                // equals calls also need a non-null type.
                if (!clickMedia.getType().equals("photo")&& !clickMedia.getType().equals("video")
                        && !clickMedia.getType().equals("doodle")&&!clickMedia.getType().equals("audio")) {
                    ToastUtils.showShortToast(context, "不支持的文件格式，请在电脑端查看");
                }
                else if(clickMedia.getType().equals("audio")) {
                    // Any getLocal() value other than 1 takes the remote path; 1 plays the file
                    // from getFile().
                    if (clickMedia.getLocal() != 1) {
                        // Looks for a file whose name is exactly the media id, the same name
                        // passed to RemoteFileExtractor below, so an audio file already saved
                        // there plays without a new request. listFiles returns null when the
                        // directory does not exist, and the code then falls through to the
                        // download.
                        File file=new File("/sdcard/TingkeDashi");
                        File[] files = file.listFiles();
                        if(files!=null){
                            for (int i = 0, size = files.length; i < size; i++) {
                                File f = files[i];
                                if (f.getName().equals(clickMedia.getId())) {
                                    playLuyin(f.getPath());
                                    // Returning here skips the progress dialog and the request.
                                    return;
                                }
                            }
                        }
                        // The dialog is shown before the async request and dismissed in both
                        // callbacks.
                        DialogUtils.show(context);
                        TemplateManager.getRestOperations().executeAsync("/tingke/media/" + clickMedia.getId(), HttpMethod.GET,
                                null, new RemoteFileExtractor("/sdcard/TingkeDashi", clickMedia.getId()), new CallbackAdapter<File>() {

                                    @Override
                                    public void onResponse(File response) {
                                        if (response != null) {
                                            // Any exception from starting playback is ignored, so
                                            // the dismiss below still runs.
                                            try {
                                                playLuyin(response.getPath());
                                            } catch (Exception e) {
                                            }
                                        }
                                        DialogUtils.dismiss();
                                    }

                                    @Override
                                    public void onFailure(ServiceException e) {
                                        // On failure the error is logged, the dialog is closed and
                                        // a toast says the recording is damaged.
                                        super.onFailure(e);
                                        Log.e("TAG", ""+e.getMessage(), e);
                                        DialogUtils.dismiss();
                                        Toast.makeText(context,"录音文件已损坏",Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                    else{
                        // Local audio is played straight from the Media's own file path.
                        playLuyin(clickMedia.getFile().getPath());
                    }
                }
                else {
                    // This intent is only used by the local video branch below.
                    Intent intent = new Intent(context, ShowCheckPhotoActivity.class);
                    if (clickMedia.getLocal() != 1) {
                        String id = clickMedia.getId();
                        String type =clickMedia.getType();
                        String tg;
                        // The saved name gets an extension by type; for example, id "42" of type
                        // video is saved as "42.3gp", and a photo or doodle as "42.jpg". Unlike
                        // audio, no saved copy is looked for first.
                        if(type.equals("video")){
                            tg=id+".3gp";
                        }else{
                            tg=id+".jpg";
                        }
                        DialogUtils.show(context);
                        TemplateManager.getRestOperations().executeAsync("/tingke/media/" + id, HttpMethod.GET,
                                null, new RemoteFileExtractor("/sdcard/TingkeDashi", tg), new CallbackAdapter<File>() {

                                    @Override
                                    public void onResponse(File response) {
                                        if (response != null) {
                                            try {
                                                // startActivity throws ActivityNotFoundException
                                                // when no app handles the intent. That case, like
                                                // any other exception here, ends in a toast saying
                                                // the format is not supported.
                                                context.startActivity(FileUtil.openFile(response.getAbsolutePath()));
                                            } catch (Exception e) {
                                                Log.e("TAG_erro", ""+e.getMessage(), e);
                                                ToastUtils.showShortToast(context, "不支持的文件格式，请在电脑端查看");
                                            }
                                        }
                                        DialogUtils.dismiss();
                                    }

                                    @Override
                                    public void onFailure(ServiceException e) {
                                        super.onFailure(e);
                                        // The failure is logged and the dialog closed, with no
                                        // message shown to the user.
                                        Log.e("TAG_erro", ""+e.getMessage(), e);
                                        DialogUtils.dismiss();
                                    }
                                });

                    } else {
                        // The Media object itself goes into the intent, which the putExtra
                        // overloads only accept if Media is Serializable or Parcelable.
                        if(clickMedia.getType().equals("video")){
                            Uri uri  = Uri.fromFile(clickMedia.getFile());
                            intent.putExtra("media",clickMedia);
                            intent.putExtra("type",clickMedia.getType());
                            intent.putExtras(intent);
                            context.startActivity(intent);
                        }else {
                            // A local photo or doodle opens by absolute path through the intent
                            // FileUtil builds.
                            String openpath=clickMedia.getFile().getAbsolutePath();
                            Log.d("path",openpath);
                            context.startActivity(FileUtil.openFile(openpath));
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Forwards to playMedia; both download and local audio paths go through here.
     */
    private void playLuyin(String filePath) {
        playMedia(filePath);  //  播放录音
    }

    /**
     * When the shared player exists and is playing, a dialog asks before replacing it. "是" stops
     * and releases the current player, then plays the new file. "否" leaves the current recording
     * playing. With no player at all, the file plays at once.
     */
    private void playMedia(final String fileName) {

            if (CourseRecordActivity.mMediaPlayer != null){
                if(CourseRecordActivity.mMediaPlayer.isPlaying()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("提示");
                    dialog.setMessage("您当前正在播放录音中..是否停止选择播放下个录音？");
                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Checked again because the completion listener may have released and
                            // cleared the player while the dialog was open.
                            if (CourseRecordActivity.mMediaPlayer != null) {
                                CourseRecordActivity.mMediaPlayer.stop();
                                CourseRecordActivity.mMediaPlayer.release();
                            }
                            CourseRecordActivity.mMediaPlayer = null;
                            playMedia1(fileName);
                        }
                    });
                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                }
            }else{
                playMedia1(fileName);
            }
        }


    /**
     * Creates the shared player when none exists, then sets the source, prepares and starts it.
     */
    private void playMedia1(String fileName) {

        try {
            if (CourseRecordActivity.mMediaPlayer == null) {
                CourseRecordActivity.mMediaPlayer = new MediaPlayer();
            }
            // prepare() is synchronous and blocks until the file is ready. An IOException from
            // this block is logged and the player is released.
            CourseRecordActivity.mMediaPlayer.setDataSource(fileName);
            CourseRecordActivity.mMediaPlayer.prepare();
            CourseRecordActivity.mMediaPlayer.start();
            // The listener is set after start. On completion it releases this player, clears the
            // static field so the next playMedia call plays directly, and posts an event tagged 1.
            CourseRecordActivity.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                    CourseRecordActivity.mMediaPlayer = null;
                    IsShowCangMedia event = new IsShowCangMedia();
                    event.setTag(1);
                    EventBus.getDefault().post(event);
                }
            });
            //更新隐藏图
            IsShowCangMedia event = new IsShowCangMedia();
            // This start event gets no tag, unlike the completion event's 1.
            EventBus.getDefault().post(event);

        } catch (IOException e) {
            //打印错误信息
            Log.e("TAG", ""+e.getMessage(), e);
            // Only IOException is caught here; other exceptions from the player calls propagate to
            // the caller.
            if (CourseRecordActivity.mMediaPlayer != null) {
                CourseRecordActivity.mMediaPlayer.release();
                CourseRecordActivity.mMediaPlayer = null;
            }
        }
    }


    /**
     * Holds the thumbnail image, which is also the tap target.
     */
    static class ViewHolder {
        ImageView mImageView;

        public ViewHolder(View view) {
            mImageView = (ImageView) view.findViewById(R.id.item_course_record_media_img);
        }
    }
}
