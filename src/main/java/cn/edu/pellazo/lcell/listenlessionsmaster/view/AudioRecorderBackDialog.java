/*
 * Runs as its own activity with two buttons, posts one AudioDialogEntity on the default EventBus
 * when either is tapped, and then closes; whichever screen subscribes to that event acts on the
 * answer.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.AudioDialogEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks whether to leave the recording screen; the answer goes out as an AudioDialogEntity.
 */
public class AudioRecorderBackDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_back);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // True only for bt_ok; leaving by the back key posts nothing.
        EventBus.getDefault().post(new AudioDialogEntity(v.getId() == R.id.bt_ok));
        finish();
    }
}
