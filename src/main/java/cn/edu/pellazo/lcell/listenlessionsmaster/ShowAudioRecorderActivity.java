/*
 * Records microphone audio to a path given by the caller and returns that path when recording
 * stops. The start button runs initRecorder, which sets up and starts the MediaRecorder and the
 * chronometer; the stop button runs release and finishes with the path in the result intent.
 * Pressing back opens a confirm dialog instead of leaving. An AudioDialogEntity received over
 * EventBus with a finish state closes the screen, stopping the recording first if one started.
 * mIsPrepare and mCheckBackPress carry state between these paths, and onDestroy releases any
 * recorder still held.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.AudioDialogEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.AudioRecorderBackDialog;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShowAudioRecorderActivity extends BaseActivity implements View.OnClickListener {
    private Button mButtonStart;
    private Button mButtonStop;
    private MediaRecorder mRecorder;
    private TextView mAudioText;
    private Chronometer mChronometer;
    /**
     * Set once back is pressed and never cleared, so onResume stops resetting the chronometer
     * after returning from the dialog.
     */
    private boolean mCheckBackPress;
    /**
     * True only after start() succeeded; the dialog event uses it to decide whether there is a
     * recording to stop.
     */
    private boolean mIsPrepare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        ApplicationUtil.getInstance().addActivity(this);
        // Registered here and unregistered in onDestroy, so onAudioDialogEvent receives events
        // while the activity exists.
        EventBus.getDefault().register(this);

        mButtonStart = (Button) findViewById(R.id.audio_start);
        mButtonStop = (Button) findViewById(R.id.audio_stop);
        mButtonStart.setOnClickListener(this);
        mButtonStop.setOnClickListener(this);
        mButtonStop.setEnabled(false);
        mCheckBackPress = false;
        mIsPrepare = false;
        mAudioText = (TextView) findViewById(R.id.audio_tv);
        mChronometer = (Chronometer) findViewById(R.id.audio_chronometer);
        // One recorder per activity; release sets it to null, and onDestroy frees it if release
        // never ran.
        mRecorder = new MediaRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mCheckBackPress) {
            /*首次进入录音界面*/
            mChronometer.setBase(SystemClock.elapsedRealtime());
        }
    }

    @Override
    public void onBackPressed() {
        /*弹出退出确认对话框*/
        Intent intent = new Intent(this, AudioRecorderBackDialog.class);
        startActivity(intent);
        mCheckBackPress = true;
    }

    /**
     * 初始化录音设备
     */
    public void initRecorder() {
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
        // IOException and runtime failures are caught here.
        try {
            //设置音频麦克风来源
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置音频格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //设置音频编码
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // The output path comes from the "filePath" intent extra, the same value returned as
            // "data" on stop.
            mRecorder.setOutputFile(getIntent().getStringExtra("filePath"));
            mRecorder.prepare();
            mRecorder.start();   // 开始录音
            mIsPrepare = true;
            mAudioText.setVisibility(View.VISIBLE);
            /*开始录音，禁止按钮*/
            mButtonStart.setEnabled(false);
            mButtonStop.setEnabled(true);

            /*开始计时*/
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();

        } catch (IOException | RuntimeException e) {
            // reset returns the recorder to its idle state so another start tap can retry; the
            // buttons were not changed yet, so start stays enabled.
            mRecorder.reset();
            Toast.makeText(this, "请前往系统设置打开录音权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止录音
     */
    public void release() {
        /*结束计时*/
        mChronometer.stop();
        // Reached only after a successful start: through the stop button, which is enabled only
        // then, or through the dialog event when mIsPrepare is true.
        mRecorder.stop();
        mRecorder.reset(); // You can reuse the object by going back to setAudioSource() step
        mRecorder.release(); // Now the object cannot be reused
        mRecorder = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_start:
                initRecorder();
                break;
            case R.id.audio_stop:
                mAudioText.setVisibility(View.GONE);
                mButtonStart.setEnabled(true);
                mButtonStop.setEnabled(false);
                release();//录音结束
                Intent intent = new Intent();
                intent.putExtra("data", getIntent().getStringExtra("filePath"));
                // The result code is RESULT_CANCELED, so the caller has to look for the "data" extra
                // rather than RESULT_OK.
                setResult(RESULT_CANCELED, intent);
                Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Subscribe
    public void onAudioDialogEvent(AudioDialogEntity audioDialogEntity) {
        if (audioDialogEntity.getFinishState()) {
            if (mIsPrepare) {
                release();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
