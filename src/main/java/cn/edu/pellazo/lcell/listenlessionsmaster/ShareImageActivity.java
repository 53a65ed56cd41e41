/*
 * Shows an image file full screen and offers, on long press, a menu to save it to the device's
 * images, share it, or cancel. startIntent passes the File as an extra; onCreate loads it with
 * Picasso and wires the back button and the long press. showRightMenuPop builds a fresh
 * full-screen popup on each long press. The file field read in onCreate is used by both the save
 * and share handlers. Write access to external storage is requested at start if it is not yet
 * granted.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 长按可以保存或分享图片
 */

public class ShareImageActivity extends AppCompatActivity {

    RelativeLayout back;
    ImageView iv;
    /**
     * Holds the popup from the latest long press; each menu handler dismisses this one.
     */
    private PopupWindow newPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image_layout);
        ApplicationUtil.getInstance().addActivity(this);
        // File is Serializable, so it travels as an extra under the "file" key that startIntent
        // sets.
        file = (File) getIntent().getSerializableExtra("file");
        back = (RelativeLayout) findViewById(R.id.back);
        iv = (ImageView) findViewById(R.id.iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareImageActivity.this.finish();
            }
        });
        // If the file cannot be loaded, Picasso shows the default user drawable instead.
        Picasso.with(this)
                .load(file)
                .error(R.drawable.ic_default_user)
                .into(iv);
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRightMenuPop(v);
                // Returning false leaves the long press unconsumed, so this listener does not
                // report it as handled.
                return false;
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 identifies this request in the permission result callback; onCreate
            // goes on without waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    private File file;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showRightMenuPop(View view) {
        View rightMenuView = LayoutInflater.from(this).inflate(R.layout.pop_share_item_layout, null);

        // Width and height of MATCH_PARENT make the menu cover the screen. The true
        // argument makes it focusable, so it takes key input while shown.
        newPopupWindow = new PopupWindow(
                rightMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        newPopupWindow.setOutsideTouchable(true);

        // On older platform versions a PopupWindow only closes on an outside touch or the back key
        // when it has a background drawable, so an empty BitmapDrawable is set.
        newPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_add = (TextView) rightMenuView.findViewById(R.id.tv_add);
        tv_add.setText("保存图片");
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The returned URI is ignored here; any exception from the insert shows the
                    // failure toast instead of the success toast, and finally always dismisses the
                    // menu.
                    FileUtil.insertImage(ShareImageActivity.this, file);
                    ToastUtils.showShortToast(ShareImageActivity.this, "保存成功");
                } catch (Exception e) {
                    ToastUtils.showShortToast(ShareImageActivity.this, "保存失败");

                } finally {
                    newPopupWindow.dismiss();
                }
            }
        });
        TextView tv_name = (TextView) rightMenuView.findViewById(R.id.tv_name);
        tv_name.setText("分享");
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share tap inserts the image again. Any exception shows the failure toast;
                // finally closes the menu in both cases.
                try {
                    String uri = FileUtil.insertImage(ShareImageActivity.this, file);
                    Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_SEND);
                    intent1.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                    intent1.setType("image/*");
                    startActivity(Intent.createChooser(intent1, "分享图片"));
                } catch (Exception e) {
                    ToastUtils.showShortToast(ShareImageActivity.this, "分享失败");
                } finally {
                    newPopupWindow.dismiss();
                }
            }
        });
        TextView tv_delete = (TextView) rightMenuView.findViewById(R.id.tv_delete);
        tv_delete.setText("取消");
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPopupWindow.dismiss();
            }
        });
        // The popup fills the screen, so a tap anywhere on its root outside the three items closes
        // it, the same as cancel.
        RelativeLayout rl_root = (RelativeLayout) rightMenuView.findViewById(R.id.rl_root);
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPopupWindow.dismiss();
            }
        });
        // Centered in the window that holds the given view, with no offset.
        newPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * The file is put straight on the intent as a Serializable extra and read back in onCreate
     * with getSerializableExtra.
     */
    public static void startIntent(Context mContext, File file) {
        Intent intent = new Intent(mContext, ShareImageActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("file", file);
        mContext.startActivity(intent);
    }
}
