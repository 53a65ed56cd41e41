/*
 * Shows a lesson's QR code with its teacher, teaching time and address, and lets the user share
 * that card as an image. The lesson arrives as a Serializable extra that startIntent puts on the
 * intent, and onCreate fills the views from it. onClick handles back, share and close, all three
 * wired by the view binder. Sharing draws rlRoot to a bitmap, saves it to a file, registers the
 * file as an image and hands its URI to a system chooser.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ShareEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ImageUtils;

import com.bumptech.glide.Glide;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShareCodeActivity extends AppCompatActivity {


    @Bind(R.id.back)
    RelativeLayout backIb;
    @Bind(R.id.view_line_1)
    View viewLine;
    @Bind(R.id.tv_share)
    TextView tvShare;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.iv_code)
    ImageView ivCode;
    @Bind(R.id.iv_close)
    ImageView ivClose;
    @Bind(R.id.rl_2)
    RelativeLayout rlRoot;
    Lesson lesson;
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_code);
        ApplicationUtil.getInstance().addActivity(this);
        initViewAction();
    }

    /**
     * 初始化控件数据
     */
    private void initViewAction() {
        ButterKnife.bind(this);
        viewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // getExtras() returns null if the activity was started without extras, which would throw
        // here; startIntent always puts the lesson under this key.
        lesson = (Lesson) getIntent().getExtras().getSerializable("lesson");
        Glide.with(this).load(lesson.getQrCodeUrl()).into(ivCode);
        // The name comes from the teacher via Util.getUserName, else from teacherInfo's name, else
        // it stays an empty string.
        String teacherName = "";
        if (lesson.getTeacher() != null) {
            teacherName = Util.getUserName(lesson.getTeacher());
        } else if (lesson.getTeacherInfo() != null) {
            teacherName = lesson.getTeacherInfo().getName();
        }
        tvName.setText(teacherName);
        tvTime.setText(TimeUtil.getYTime(lesson.getTeachingTime()));
        tvAddress.setText(lesson.getTeachingAddress());
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.back, R.id.tv_share, R.id.iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back posts an empty ShareEntity on the default EventBus before finishing; the
                // close button below finishes without posting it.
                EventBus.getDefault().post(new ShareEntity());
                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                break;
            case R.id.tv_share:
                tvShare.setVisibility(View.GONE);
                file = FileUtil.saveBitmap(this, ImageUtils.loadBitmapFromView(rlRoot));
                String uri = FileUtil.insertImage(this, file);
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_SEND);
                intent1.setType("image/*");
                intent1.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                startActivity(Intent.createChooser(intent1, "分享二维码"));
                // recreate() rebuilds the activity and its views from the layout and the same
                // intent, so the hidden share button is replaced by a freshly inflated one.
                recreate();
                break;
            case R.id.iv_close:
                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy clears the view fields the binder set.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Lesson must be Serializable for putSerializable, and the "lesson" key must match the one
     * read in initViewAction.
     */
    public static void startIntent(Context mContext, Lesson lesson) {
        Intent intent = new Intent(mContext, ShareCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
