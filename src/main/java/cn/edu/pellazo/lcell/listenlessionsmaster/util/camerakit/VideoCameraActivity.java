/*
 * Records one video clip to a path the caller passes in and returns that path with the clip's
 * length. A single button toggles the state: with no recorder it builds one and starts it together
 * with the chronometer; with a recorder it stops both, puts the path and the elapsed whole seconds
 * in the result and finishes. onDestroy releases a recorder that is still open when the screen
 * closes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util.camerakit;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a video note with the camera into "video_path". The first tap starts, the second stops
 * and answers RESULT_OK with the path and its length in whole seconds ("seconds").
 */
public class VideoCameraActivity extends Activity implements View.OnClickListener {
    private MediaRecorder mRecorder;
    private Chronometer mChronometer;
    private Button mButton;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera);
        mPath = getIntent().getStringExtra("video_path");
        mChronometer = (Chronometer) findViewById(R.id.video_chronometer);
        mButton = (Button) findViewById(R.id.bt_video_record);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mRecorder == null) {
            try {
                // Creates any missing parent folders first, since MediaRecorder does not create
                // them; a path with no parent throws here and ends in the catch.
                new File(mPath).getParentFile().mkdirs();
                mRecorder = new MediaRecorder();
                // MediaRecorder needs its sources, then the format, then the encoders and output
                // file, then prepare before start; any other order throws IllegalStateException.
                mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mRecorder.setOutputFile(mPath);
                mRecorder.prepare();
                mRecorder.start();
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                mButton.setText("结束录像");
            } catch (IOException | RuntimeException e) {
                if (mRecorder != null) {
                    mRecorder.release();
                }
                mRecorder = null;
                Toast.makeText(this, "请在系统设置打开相机权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            mChronometer.stop();
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            Intent data = new Intent();
            data.putExtra("video_path", mPath);
            // The base was set when recording started, so 65.4 s of recording reports 65.
            data.putExtra("seconds", (int) ((SystemClock.elapsedRealtime() - mChronometer.getBase()) / 1000));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the camera and recorder when the screen closes mid-recording; no result is set in
        // that case.
        if (mRecorder != null) {
            mRecorder.release();
        }
        super.onDestroy();
    }
}
