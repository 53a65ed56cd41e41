/*
 * Shows an update prompt in a dialog-sized activity. onCreate inflates the dialog layout and wires
 * both buttons, then reads the server version name, changelog and download address from the
 * launching intent's extras and shows the changelog in the message view. Either button closes the
 * activity.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

public class UpdateDialog extends AppCompatActivity {
    String serverName=null;
    String localName=null;
    int serverCode=0;
    int localCode=0;
    String message=null;
    String url;
    private Button cancelBtn;
    private Button updateBtn;
    TextView mesageTv;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ApplicationUtil.getInstance().addActivity(this);//将此Activity添加入管理类
        mesageTv= (TextView) findViewById(R.id.message);
        updateBtn=(Button) findViewById(R.id.update_btn);
        cancelBtn= (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancleClick();
            }
        });
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSureClick();
            }
        });
        this.setFinishOnTouchOutside(false);//Touching outside this window does not finish it
        // WRAP_CONTENT in both directions sizes the window to its layout instead of filling the
        // screen, so the activity appears as a small dialog.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //获取服务器的版本名称、
        serverName=this.getIntent().getStringExtra("serverName");
        //获取更新日志
        message=this.getIntent().getStringExtra("message");
        //获取下载地址
        url=this.getIntent().getStringExtra("url");
        //更新的内容写入TextView
        mesageTv.setText(message);
    }

    /**
     * Both handlers only call finish, so pressing update or cancel has the same visible result.
     */
    public void onSureClick() {
        this.finish();
    }

    public void onCancleClick() {
        this.finish();
    }
}
