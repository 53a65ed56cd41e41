/*
 * Collects a feedback report (network type from two radio buttons, a description, a phone number
 * and up to three picked images) and posts it through the ClassInfoService Retrofit service.
 * Images are chosen with the Album library, which onCreate sets up with MediaLoader so thumbnails
 * are drawn by Glide. Picked files are appended to list, the same List instance
 * FeedGridviewAdapter displays. Removals arrive as FeedBackEntity events on EventBus, which the
 * activity receives between register in onCreate and unregister in onDestroy. After each change to
 * list, initImaTag refreshes the counter and hides the add tile at three images; tapping outside a
 * focused EditText hides the soft keyboard.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.api.ServiceGenerator;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.FeedBackEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.network.api.ClassInfoService;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener{

    private RadioButton rb4g, rbWALN;
    private TextView tv_btn, tv_edit_tag,tv_tag_img;
    private EditText edit_msg, edit_phone;
    private GridView grid_view;
    private Context mContext;
    /**
     * Request code compared in onActivityResult; value 1.
     */
    private int ACTIVITY_REQUEST_SELECT_PHOTO = 1;
    /**
     * Picked image files; handed to the adapter by reference in initViewAction, so every add or
     * remove here must be followed by adapter.notifyDataSetChanged().
     */
    private List<File> list;
    private RelativeLayout rl_root;
    private FeedGridviewAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Subscribes this activity so onFeedBackEntity receives events; the matching unregister in
        // onDestroy keeps the bus from holding the finished activity.
        EventBus.getDefault().register(this);
        initViewAction();
        ApplicationUtil.getInstance().addActivity(this);
        mContext = this;
        // Configures Album with MediaLoader before any picker is opened from the add tile, so its
        // image views load through Glide.
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .build());
    }

    /**
     * Convenience launcher; uses the caller's context, so callers need not build the Intent
     * themselves.
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, which the adapter and view updates below
     * require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedBackEntity(FeedBackEntity feedBackEntity){
        // Drops the image the event identifies by its position, then redraws the grid and the
        // counter so the add tile can reappear below three.
        list.remove(feedBackEntity.getPosition());
        adapter.notifyDataSetChanged();
        initImaTag();
    }

    private void initImaTag(){
        // With 3 files the add tile is GONE and the label reads "上传图片3/3"; with 1 file it is
        // VISIBLE and reads "上传图片1/3".
        rl_root.setVisibility(list.size()>=3?View.GONE:View.VISIBLE);
        tv_tag_img.setText("上传图片"+list.size()+"/3");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViewAction(){
        RelativeLayout backIb = (RelativeLayout)findViewById(R.id.back);
        backIb.setOnClickListener(this);
        rb4g = (RadioButton)findViewById(R.id.yidong_rb);
        rbWALN = (RadioButton)findViewById(R.id.wifi_rb);

        tv_btn = (TextView)findViewById(R.id.tv_btn);
        tv_edit_tag = (TextView)findViewById(R.id.tv_edit_tag);

        edit_msg = (EditText)findViewById(R.id.edit_msg);
        edit_phone = (EditText)findViewById(R.id.edit_phone);

        grid_view = (GridView)findViewById(R.id.grid_view);
        tv_tag_img = (TextView)findViewById(R.id.tv_tag_img);
        rl_root = (RelativeLayout)findViewById(R.id.rl_root);

        tv_btn.setOnClickListener(this);

        edit_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only updates the label with the current character count; for example, 15 typed
                // characters show "15/200".
                tv_edit_tag.setText(s.toString().length()+"/200");
            }
        });
        // The list is created before the adapter so both share one instance.
        list = new ArrayList<>();
        adapter = new FeedGridviewAdapter(this,list);
        grid_view.setAdapter(adapter);

        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-select picker; selectCount(3 - list.size()) caps the new picks
                // so the total stays at three, e.g. with 1 already chosen at most 2 more can be
                // picked.
                Album.image(mContext)
                        .multipleChoice()
                        .selectCount(3 - list.size())
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> albumFiles) {
                                // Wraps each returned path as a File and appends it in picker
                                // order, then refreshes the counter and grid.
                                for (int i=0;i<albumFiles.size();i++){
                                    File file = new File(albumFiles.get(i).getPath());
                                    list.add(file);
                                }
                                initImaTag();
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String s) {
                                // Cancelling the picker only shows a hint suggesting a screenshot
                                // of the problem; list is left untouched.
                                ToastUtils.showShortToast(mContext,"建议选择问题图片，以便我们提供更好的帮助。");
                            }
                        })
                        .start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results for request code 1; a cancelled result shows the same hint toast as the
        // Album cancel path.
        if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                List<String> path = new ArrayList<>();
                for (int i=0;i<path.size();i++){
                    File file = new File(path.get(i));
                    list.add(file);
                }
                initImaTag();
                adapter.notifyDataSetChanged();
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtils.showShortToast(this,"建议选择问题图片，以便我们提供更好的帮助。");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
               finish();
                // Called right after finish() so the closing uses the left-in/right-out animation
                // pair.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
                break;
            case R.id.tv_btn:
                // isOk shows its own toast when a field is missing, so nothing more is needed on
                // failure.
                if (isOk()) {
                    postContent();
                }
                break;
            default:
                break;
        }
    }

    private void postContent(){
        DialogUtils.show(this);
        // Network code sent to the server: 0 for mobile data, 1 when the WLAN button is checked;
        // isOk already guaranteed one of them is checked.
        int err_network = 0;
        if (rbWALN.isChecked()){
            err_network = 1;
        }
        PackageInfo pi=null;
        try {
            // Looks up this app's own package to read its versionName for the device string.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        FeedBackEntity feedBackEntity = new FeedBackEntity();
        feedBackEntity.setFiles(list);
        // Builds "<model>、<Android release>、<app versionName>" joined with the ideographic comma.
        String err_model = Build.MODEL + "、" + Build.VERSION.RELEASE+"、"+pi.versionName;
        // Sends the picked files, the description as typed, the trimmed phone, the device string
        // and the network code; the loading dialog shown above is dismissed in every callback
        // branch.
        ServiceGenerator.createService(ClassInfoService.class, this)
                .postFeed(list,edit_msg.getText().toString(),edit_phone.getText().toString().trim(),err_model,err_network)
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        // Success is judged by HTTP status only; the Boolean body is not read
                        // before closing the screen.
                        if (response.isSuccessful()){
                            DialogUtils.dismiss();
                            ToastUtils.showShortToast(FeedBackActivity.this,"提交成功");
                            finish();
                        } else {
                            DialogUtils.dismiss();
                            ToastUtils.showShortToast(FeedBackActivity.this,"服务器出了点小问题，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        Log.e("TAG","" + t.getMessage(), t);
                        DialogUtils.dismiss();
                        ToastUtils.showShortToast(FeedBackActivity.this,"服务器出了点小问题，请稍后重试");
                    }
                });
    }

    public boolean isOk(){
        boolean valid = true;
        String msg = "";
        // Checks run in order (network choice first, then description), so only the first missing
        // item is toasted.
        if (!rb4g.isChecked() && !rbWALN.isChecked()) {
            msg = "请选择听课本出问题时手机使用的网络。";
            valid = false;
        }else if (edit_msg.getText().toString().equals("")){
            msg = "问题描述尚未填写";
            valid = false;
        }

        if (!msg.equals("")){
            ToastUtils.showShortToast(this,msg);
        }
        return valid;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on ACTION_DOWN and always passes the event on to super, so normal touch
        // handling is unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch lies outside its on-screen
     * rectangle; any other focus, or none, returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Strict comparisons make a touch exactly on an edge count as outside; e.g. a field at
            // left 20, top 100, size 300x50 keeps the keyboard for (150,120) but hides it for
            // (10,120).
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Album image loader; both overloads end in Glide loading the file path with a cross-fade.
     */
    class MediaLoader implements AlbumLoader {
        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
            load(imageView, albumFile.getPath());
        }

        @Override
        public void load(ImageView imageView, String url) {
            Glide.with(imageView.getContext())
                    .load(url)
                    .crossFade()
                    .into(imageView);
        }
    }

}
