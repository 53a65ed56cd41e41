/*
 * Displays a single media item. The source path comes from the "file" extra or from a passed
 * Media, and the "type" extra decides whether a VideoView plays it or Glide loads it into the
 * ImageView. The view that is not used is hidden.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows one photo or plays one video: a "media" extra (its file, else its url) with its "type", or
 * a "file" extra for a video already saved.
 */
public class ShowCheckPhotoActivity extends BaseActivity {

    /**
     * Starts this screen to play a video file stored on the device, passing its absolute path and
     * the type "video".
     */
    public static void startShowVideo(Context context, File file) {
        Intent intent = new Intent(context, ShowCheckPhotoActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        intent.putExtra("type", "video");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_check_photo);
        ApplicationUtil.getInstance().addActivity(this);
        Media media = (Media) getIntent().getSerializableExtra("media");
        String path = getIntent().getStringExtra("file");
        // The path is chosen in order: the "file" extra first, then the Media's local file, then
        // its url.
        if (path == null && media != null) {
            path = media.getFile() != null ? media.getFile().getAbsolutePath() : media.getUrl();
        }
        ImageView image = (ImageView) findViewById(R.id.iv);
        VideoView video = (VideoView) findViewById(R.id.video);
        // A video is played only when the type is "video" and a path was found. Any other case
        // falls through to the image, where Glide shows the placeholder.
        if ("video".equals(getIntent().getStringExtra("type")) && path != null) {
            image.setVisibility(View.GONE);
            video.setVideoURI(Uri.parse(path));
            video.start();
        } else {
            video.setVisibility(View.GONE);
            Glide.with(this).load(path).placeholder(R.drawable.default_photo).into(image);
        }
        // Tapping the image closes the screen; the video view has no such listener.
        image.setOnClickListener(v -> finish());
    }
}
