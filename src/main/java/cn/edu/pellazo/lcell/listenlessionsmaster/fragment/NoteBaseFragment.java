/*
 * Checks camera, storage and audio permissions and, once they are granted, starts the system
 * camera or a video recording screen with an output file. For photo and video, each missing
 * permission is requested on its own under the same request code that the launch uses: 1 for a
 * plain photo, 3 for a doodle photo, 5 for video. A grant in onRequestPermissionsResult calls the
 * launcher again, and that call checks the next permission. Audio uses code 6, and a grant does
 * not relaunch anything. getPhotoUrlList must run before getPhotoPosition, because it fills the
 * index table that getPhotoPosition reads.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.camerakit.VideoCameraActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 笔记属性的相机、录音、视屏功能权限操作
 */
public class NoteBaseFragment extends Fragment {
    /***
     * 默认状态  直接跳起相机拍照
     **/
    public static final int PHOTO_MODE_DEFAULT = 1;

    /***
     * 涂鸦状态 权限操作的时候需要区分
     **/
    public static final int PHOTO_MODE_DRAW = 3;

    /**
     * Set in onCreate, so the permission and launch methods below must not be called before the
     * fragment is created.
     */
    public Activity mActivity;

    /**
     * Maps an index in the media list last passed to getPhotoUrlList to that item's index in the
     * returned URL list.
     */
    private int[] arrPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    /**
     * 播放音频的时候根据计时器的开始和暂停计时器计时操作
     */
    public boolean isPauseTimer() {
        // True whenever the application is not in the foreground.
        return !ApplicationUtil.getInstance().isAppForeground();
    }


    /**
     * 获取笔记预览或者编辑时候的图片url集合
     */
    public List<String> getPhotoUrlList(List<Media> mCurrentMedias) {
        List<String> urls = new ArrayList<>();
        String url = "";
        // Sized to the whole media list, so getPhotoPosition accepts any media index; entries for
        // non-image media keep the default 0.
        arrPosition = new int[mCurrentMedias.size()];
        int p = 0;
        for (int i = 0; i < mCurrentMedias.size(); i++) {
            Media media = mCurrentMedias.get(i);
            // Only doodle and photo media produce URLs, and the type must be non-null for equals
            // to be called on it.
            if (media.getType().equals("doodle") || media.getType().equals("photo")) {
                // Local media (local == 1) get a file URI from their File; every other value uses
                // the stored remote URL.
                if (media.getLocal() != 1) {
                    url = media.getUrl();
                }else {
                    url = Uri.fromFile(media.getFile())+"";
                }
                urls.add(url);
                // Example: for media types [audio, photo, doodle], urls has two entries and
                // arrPosition becomes [0, 0, 1].
                arrPosition[i] = p;
                p++;
            }
        }
        return urls;
    }

    /**
     * 预览图片获取图片在列表中的位置默认是从0开始的
     */
    public int getPhotoPosition(int position) {
        // Throws if position is outside the list last passed to getPhotoUrlList, or if
        // getPhotoUrlList has never been called.
        return arrPosition[position];
    }


    /**
     * 开始拍照
     */
    public void startPhotoGraph(int PHOTO_MODE) {
        // Below API 23 the permissions are granted at install time.
            String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/TingkeDashi/";
            String filePath = "photoView";
            // Any mode other than 1 or 3 falls back to request code 1 and the photoView prefix.
            int photoCode = 1;
            if (PHOTO_MODE == PHOTO_MODE_DEFAULT) {
                photoCode = 1;
                filePath = "photoView";
            } else if (PHOTO_MODE == PHOTO_MODE_DRAW) {
                photoCode = 3;
                filePath = "doodleView";
            }
            // Camera is checked before storage; each denial requests only the missing permission,
            // under the mode's code.
            int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // Any exception while building the intent or starting the camera ends in
                        // the same permission toast.
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The name is the prefix followed directly by a timestamp to the
                            // second, so two captures in the same second with the same mode get
                            // the same file.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                            String strDate = sdf.format(new Date());//准确时间
                            // Stored in the static field so the output location can be found once
                            // the camera returns.
                            file = new File(PHOTO_PATH + filePath + strDate + ".jpg");
                            Uri fileuri = Util.getFileUri(getContext(), file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                            // The request code equals the mode, which lets the result tell a plain
                            // photo from a doodle.
                            startActivityForResult(intent, photoCode);
                        } catch (Exception e) {
                            // 需要通过权限
                            Toast.makeText(mActivity, "请在系统设置打开相机权限", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "没有存储卡", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Uses the same code as the camera request, so a grant re-enters
                    // startPhotoGraph with the same mode.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, photoCode);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, photoCode);
            }
    }

    /**
     * 开启视屏模式
     */
    public void startVideo() {
            // Same two-step check as the photo path, with code 5 for both the permission requests
            // and the launch.
            int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String strDate = sdf.format(new Date());//准确时间
                    // Videos go into the video subfolder, named only by the second-level
                    // timestamp.
                    file = new File(Environment.getExternalStorageDirectory() + "/TingkeDashi/video/" + strDate + ".mp4");
                    Uri fileuri = Util.getFileUri(getContext(), file);
                    Intent intent = new Intent(getActivity(), VideoCameraActivity.class);
                    // The recording screen receives the full output path and the bare timestamp as
                    // the file name.
                    intent.putExtra("video_path", file.getPath());//输出文件
                    intent.putExtra("file_name", strDate);
                    startActivityForResult(intent, 5);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
            }
    }


    /**
     * Static, so it is shared by every instance; it holds the output file of the latest photo or
     * video launch.
     */
    public static File file;
    public static File fileDoodle;

    /**
     * 判断录音权限
     */
    public boolean isAudioPermission() {
        // Stays true below API 23, where permissions are granted at install time.
        boolean isPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            // Audio is checked first; if it is missing, audio and storage are requested together.
            int permission = mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    isPermission = false;
                    // Request code 6 is not replayed in onRequestPermissionsResult, so after a
                    // grant the caller has to check again.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                }
            } else {
                isPermission = false;
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            }
        }
        return isPermission;
    }

    /**
     * 权限回调
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is looked at, which covers the single-permission requests for
        // photo and video.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PHOTO_MODE_DEFAULT:
                case PHOTO_MODE_DRAW:
                    // Re-entering the launcher checks the next permission or starts the capture.
                    startPhotoGraph(requestCode);
                    break;

                case 5:
                    startVideo();
                    break;
            }
        }
    }
}
