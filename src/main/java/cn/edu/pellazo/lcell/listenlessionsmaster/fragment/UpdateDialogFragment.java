/*
 * Shows an update prompt for a Version passed in through the arguments and starts the APK download
 * when the user accepts. newInstance stores the Version, and onAttach keeps the Context that later
 * starts the service. onCreateView strips the dialog's title and background, wires the buttons in
 * initView, then fills the text in inflateView. For a forced update the cancel button is hidden
 * and the dialog cannot be dismissed. Accepting checks the storage-write permission on Android 6.0
 * and later before starting DownloadApkService, and onRequestPermissionsResult starts it once that
 * permission is granted.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Version;
import cn.edu.pellazo.lcell.listenlessionsmaster.service.DownloadApkService;

/**
 * 提示更新版本内容的界面
 */
public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button mBtnCancel,mBtnOk;
    private TextView mTvContent;
    /**
     * Matched against requestCode in onRequestPermissionsResult to tell this storage request
     * apart.
     */
    public static final int UPDATE_STORAGE_CODE=10;//请求下载和读取sdcard内存权限
    private Context mContext;
    private Version mVersion;
    private boolean isForceUpdate;
    private TextView tvTitle;

    public static UpdateDialogFragment newInstance(Version version){
        Bundle bundle=new Bundle();
        bundle.putParcelable("version",version);
        UpdateDialogFragment fragment=new UpdateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of colour 0 is fully transparent, so only the inflated layout's own
        // background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view=inflater.inflate(R.layout.fragment_update_dialog,container,false);
        initView(view);
        inflateView();
        return view;
    }

    private void inflateView() {
        mVersion=getArguments().getParcelable("version");
        if(mVersion!=null&&mVersion.getReleaseNotes()!=null){
            mTvContent.setText(mVersion.getReleaseNotes());
        }
        // A missing Version is treated as a non-forced update.
        isForceUpdate= mVersion!=null?mVersion .isForceUpdate():false;
        if(isForceUpdate){
            tvTitle.setText("发现新版本");
            mBtnCancel.setVisibility(View.GONE);
            mBtnOk.setBackgroundResource(R.drawable.btn_update_bg);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int  keyCode, KeyEvent event) {//不让按返回键
                    // Returning true consumes the back key so it cannot close the dialog. Every
                    // other key returns false and is handled normally.
                    return KeyEvent.KEYCODE_BACK==(keyCode);
                }
            });
        }else{
            tvTitle.setText("发现新版本");
            // In the optional case, this generic prompt replaces any release notes set above. When
            // the Version is null, the name part is empty.
            mTvContent.setText("听课本"+(mVersion!=null?mVersion.getVersionName():"")+"上线了，是否立即更新？");
        }
    }

    private void initView(View inflate) {
        mBtnCancel= (Button) inflate.findViewById(R.id.btn_update_cancel);
        mBtnOk= (Button) inflate.findViewById(R.id.btn_update_ok);
        mTvContent= (TextView) inflate.findViewById(R.id.tv_content);
        tvTitle= (TextView) inflate.findViewById(R.id.tv_update_title);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_update_cancel:
                dismiss();
                break;
            case R.id.btn_update_ok:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//sdk 6.0
                    // A granted permission starts the download at once. Otherwise the system
                    // dialog is shown and the download waits for the permission result.
                    if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                        updateApp();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, UPDATE_STORAGE_CODE);
                    }
                } else {
                    updateApp();
                }
                // Runs on every branch, so the dialog closes even while the permission request is
                // still pending.
                dismiss();
                break;
        }
    }

    private void updateApp() {
        // The Version is handed to the service as the "version" extra, and the Context is the one
        // saved in onAttach.
        Intent intent=new Intent(mContext, DownloadApkService.class);
        intent.putExtra("version",mVersion);
        mContext.startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since exactly one permission is requested. A denial shows
        // a toast and starts nothing.
        if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
            switch (requestCode){
                case UPDATE_STORAGE_CODE:
                    updateApp();
                    break;
            }
        }else{
            Toast.makeText(mContext, "获取内存读取权限失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    }
}
