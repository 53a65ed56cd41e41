/*
 * Lets a signed-in user view and edit profile data (name, email, phone, description, region,
 * school, and the period, subject, publisher and semester choices) and change the avatar. The
 * field user is the same object as ApplicationUtil.user, so choices that arrive through the
 * EventBus handlers change the shared profile at once. Meanwhile, localUser keeps a snapshot taken
 * in initView, which onBack copies back when the user leaves without saving. Saving validates the
 * form and sends the user with PUT /me; on success the code either routes to MainActivity through
 * doLogin or just closes. The avatar flow chains request code 1 (camera) or 3 (gallery) into 2
 * (crop), uploads the cropped image to /photo, then refreshes the photo URL through the handler.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileResource;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id handles the back button,
 * save, the avatar and every selection row.
 */
public class RegisterInfoActivity extends BaseActivity implements OnClickListener {
    private ImageView back;
    private EditText edName, edEmail, edPhone, edInfo;
    private RelativeLayout rlAddress, rlSchool, rlXueduan, rlNianji, rlKemu, rlChubanshe, rlRoot;
    private TextView save, tvAddress, tvSchool, tvXueduan, tvNianji, tvKemu, tvChubanshe;
    private User user;
    private User localUser = new User();
    private PopupWindow popupWindow;
    private File fileTouxiang;
    private CircleImageView iv_Touxiang;
    private String strPhone;
    private SharedPreferences mSp;
    /**
     * Message handler keyed on msg.arg1. Value 0 carries a downloaded Bitmap from getHttpBitmap
     * into the avatar view; value 1 is posted after a successful upload and fetches /me again so
     * ApplicationUtil.user picks up the new medium photo URL. Created in a field initializer, it
     * binds to the looper of the thread constructing the activity, which for an activity is the
     * main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                iv_Touxiang.setImageBitmap(bitmap);
            } else if (msg.arg1 == 1) {
                DialogUtils.show(RegisterInfoActivity.this);
                // Only the photo URL is copied from the response; other fields of the shared user,
                // including unsaved edits, keep their current values.
                TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {
                    @Override
                    public void onResponse(User response) {
                        ApplicationUtil.user.setPhotoMedium(response.getPhotoMedium());
                        DialogUtils.dismiss();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        DialogUtils.dismiss();
                    }
                });
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for the base class.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may cause this activity to be recreated. Restoring the output path here
        // keeps request code 1 in onActivityResult working, since that branch calls
        // fileTouxiang.exists() directly.
        if (savedInstanceState != null && savedInstanceState.getString("fileTouxiang") != null) {
            fileTouxiang = new File(savedInstanceState.getString("fileTouxiang"));
        }
        setContentView(R.layout.userinfo_layout);
        ApplicationUtil.getInstance().addActivity(this);
        // Preferences file that doLogin writes the remember flag and credentials into.
        mSp = getSharedPreferences("tingke_userinfo", MODE_PRIVATE);
        // Registered here, and again in onResume if onStop removed it, so selection events reach
        // the @Subscribe handlers while the screen is visible.
        EventBus.getDefault().register(this);
        initView();

        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        // Tapping the background root layout hides the soft keyboard.
        rlRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, once per gesture, and the event is always passed on to
        // super so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Returns true only when the focused view is an EditText and the touch lies outside that
     * view's bounds in window coordinates; any other focus, or none, returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The bounds test is strict. For a field at left 100 with width 200, right is 300, so
            // a touch at x 300 counts as outside and hides the keyboard.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Binds views and listeners, fills the form from ApplicationUtil.user, and copies each
     * non-null field into localUser so onBack can restore it later.
     */
    public void initView() {
        // user holds the shared instance, not a copy, so every later setter on user also changes
        // ApplicationUtil.user.
        user = ApplicationUtil.user;
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        iv_Touxiang = (CircleImageView) findViewById(R.id.iv_touxiang);
        iv_Touxiang.setOnClickListener(this);
        // Shows the default drawable first. Glide replaces it only when a medium photo URL exists,
        // and it uses the same drawable for placeholder and error.
        iv_Touxiang.setImageResource(R.drawable.ic_default_user);
        if (ApplicationUtil.user != null && ApplicationUtil.user.getPhotoMedium() != null) {
            Glide.with(this)
                    .load(ApplicationUtil.user.getPhotoMedium())
                    .placeholder(R.drawable.ic_default_user)
                    .error(R.drawable.ic_default_user)
                    .into(iv_Touxiang);
        }
        edName = (EditText) findViewById(R.id.ed_name);
        edEmail = (EditText) findViewById(R.id.ed_email);
        edPhone = (EditText) findViewById(R.id.ed_phone);
        edInfo = (EditText) findViewById(R.id.ed_info);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvXueduan = (TextView) findViewById(R.id.tv_xueduan);
        tvNianji = (TextView) findViewById(R.id.tv_nianji);
        tvKemu = (TextView) findViewById(R.id.tv_kemu);
        tvChubanshe = (TextView) findViewById(R.id.tv_chubanshe);
        if (user != null) {
            // The name field comes from Util.getLoginName rather than a single getter and is not
            // stored in localUser; the nickname is snapshotted separately below.
            edName.setText(Util.getLoginName(user));
            if (user.getNickname() != null) {
                localUser.setNickname(user.getNickname());
            }
            if (user.getEmail() != null) {
                edEmail.setText(user.getEmail());
                localUser.setEmail(user.getEmail());
            }
            if (user.getPhone() != null) {
                edPhone.setText(user.getPhone());
                localUser.setPhone(user.getPhone());
                // strPhone keeps the phone shown on entry; onBack writes it back last, after the
                // localUser phone.
                strPhone = user.getPhone();
            }
            if (user.getDescription() != null) {
                edInfo.setText(user.getDescription());
                localUser.setDescription(user.getDescription());
            }
            // The region parts are joined with "|" only before city and county. Province A with a
            // null city and county C gives "A|C", and a null province with city B gives "|B".
            String strAddress = "";
            if (user.getProvince() != null) {
                strAddress = strAddress + user.getProvince();
                localUser.setProvince(user.getProvince());
                localUser.setProvinceId(user.getProvinceId());
            }
            if (user.getCity() != null) {
                strAddress = strAddress + "|" + user.getCity();
                localUser.setCity(user.getCity());
                localUser.setCityId(user.getCityId());
            }
            if (user.getCounty() != null) {
                strAddress = strAddress + "|" + user.getCounty();
                localUser.setCounty(user.getCounty());
                localUser.setCountyId(user.getCountyId());
            }
            // Set even when the string is empty, clearing any layout text when the user has no
            // region.
            tvAddress.setText(strAddress);
            if (user.getSchool() != null) {
                tvSchool.setText(user.getSchool());
                localUser.setSchool(user.getSchool());
                localUser.setSchoolId(user.getSchoolId());
            }
            if (user.getPeriod() != null) {
                tvXueduan.setText(user.getPeriod());
                localUser.setPeriod(user.getPeriod());
                localUser.setPeriodId(user.getPeriodId());
            }
            if (user.getPublisher() != null) {
                tvChubanshe.setText(user.getPublisher());
                localUser.setPublisher(user.getPublisher());
                localUser.setPublisherId(user.getPublisherId());
            }
            if (user.getSubject() != null) {
                tvKemu.setText(user.getSubject());
                localUser.setSubject(user.getSubject());
                localUser.setSubjectId(user.getSubjectId());
            }
            if (user.getSemester() != null) {
                tvNianji.setText(user.getSemester());
                localUser.setSemester(user.getSemester());
                localUser.setSemesterId(user.getSemesterId());
            }
        }
        rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        rlAddress.setOnClickListener(this);
        rlSchool = (RelativeLayout) findViewById(R.id.rl_school);
        rlSchool.setOnClickListener(this);
        rlXueduan = (RelativeLayout) findViewById(R.id.rl_xueduan);
        rlXueduan.setOnClickListener(this);
        rlNianji = (RelativeLayout) findViewById(R.id.rl_nianji);
        rlNianji.setOnClickListener(this);
        rlKemu = (RelativeLayout) findViewById(R.id.rl_kemu);
        rlKemu.setOnClickListener(this);
        rlChubanshe = (RelativeLayout) findViewById(R.id.rl_chubanshe);
        rlChubanshe.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // onBack restores the snapshot before the default handling finishes the activity, so popup
        // choices that were never saved are dropped.
        onBack();
        super.onBackPressed();
    }

    /**
     * Copies every snapshotted field from localUser back onto ApplicationUtil.user, nulls
     * included, so fields that were absent at entry are cleared again.
     */
    private void onBack() {
        // Skipped when the shared user is null.
        if (ApplicationUtil.user != null) {
            if (localUser.getPeriod() != null) {
                ApplicationUtil.user.setPeriod(localUser.getPeriod());
            } else {
                ApplicationUtil.user.setPeriod(null);
            }
            if (localUser.getPeriodId() != null) {
                ApplicationUtil.user.setPeriodId(localUser.getPeriodId());
            } else {
                ApplicationUtil.user.setPeriodId(null);
            }
            if (localUser.getSchool() != null) {
                ApplicationUtil.user.setSchool(localUser.getSchool());
            } else {
                ApplicationUtil.user.setSchool(null);
            }
            if (localUser.getSchoolId() != null) {
                ApplicationUtil.user.setSchoolId(localUser.getSchoolId());
            } else {
                ApplicationUtil.user.setSchoolId(null);
            }
            if (localUser.getCounty() != null) {
                ApplicationUtil.user.setCounty(localUser.getCounty());
            } else {
                ApplicationUtil.user.setCounty(null);
            }
            // The county, city, province, semester, publisher and subject ids are copied straight
            // across, null or not; only the period and school ids go through if/else.
            ApplicationUtil.user.setCountyId(localUser.getCountyId());
            if (localUser.getCity() != null) {
                ApplicationUtil.user.setCity(localUser.getCity());
            } else {
                ApplicationUtil.user.setCity(null);
            }
            ApplicationUtil.user.setCityId(localUser.getCityId());
            if (localUser.getProvince() != null) {
                ApplicationUtil.user.setProvince(localUser.getProvince());
            } else {
                ApplicationUtil.user.setProvince(null);
            }
            ApplicationUtil.user.setProvinceId(localUser.getProvinceId());
            if (localUser.getDescription() != null) {
                ApplicationUtil.user.setDescription(localUser.getDescription());
            } else {
                ApplicationUtil.user.setDescription(null);
            }
            if (localUser.getEmail() != null) {
                ApplicationUtil.user.setEmail(localUser.getEmail());
            } else {
                ApplicationUtil.user.setEmail(null);
            }
            if (localUser.getPhone() != null) {
                ApplicationUtil.user.setPhone(localUser.getPhone());
            } else {
                ApplicationUtil.user.setPhone(null);
            }
            // Overrides the phone just set with strPhone. Both were set from the same getPhone()
            // call in initView, so the result equals the localUser value.
            ApplicationUtil.user.setPhone(strPhone);
            if (localUser.getNickname() != null) {
                ApplicationUtil.user.setNickname(localUser.getNickname());
            } else {
                ApplicationUtil.user.setNickname(null);
            }
            ApplicationUtil.user.setSemesterId(localUser.getSemesterId());
            if (localUser.getSemester() != null) {
                ApplicationUtil.user.setSemester(localUser.getSemester());
            } else {
                ApplicationUtil.user.setSemester(null);
            }
            ApplicationUtil.user.setPublisherId(localUser.getPublisherId());
            if (localUser.getPublisher() != null) {
                ApplicationUtil.user.setPublisher(localUser.getPublisher());
            } else {
                ApplicationUtil.user.setPublisher(null);
            }
            ApplicationUtil.user.setSubjectId(localUser.getSubjectId());
            if (localUser.getSubject() != null) {
                ApplicationUtil.user.setSubject(localUser.getSubject());
            } else {
                ApplicationUtil.user.setSubject(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each selection row opens its own popup.
        switch (v.getId()) {
            case R.id.back:
                // The toolbar back button restores the snapshot just as the system back does. It
                // then goes through doLogin, which writes the login preferences and opens
                // MainActivity instead of simply closing.
                onBack();
                doLogin();
                break;
            case R.id.rl_address:
                showPopAddress(v);
                break;
            case R.id.save:
                // Save asks for confirmation first. Only the positive button calls updateUserInfo;
                // the negative button leaves the form unchanged and just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("是否保存?");
                dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        updateUserInfo();
                    }
                });
                dialog.setNegativeButton("算了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
                break;
            case R.id.rl_school:
                showSchoolPopuWindow();
                break;
            case R.id.iv_touxiang:
                // Builds a new full-screen, focusable avatar popup on every tap and keeps it in
                // popupWindow so the upload callbacks can dismiss it. Choosing camera or album
                // does not dismiss it; it stays open until an upload result arrives or cancel is
                // pressed.
                View popupView = LayoutInflater.from(this).inflate(R.layout.pop_selectphoto_main, null);
                popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                TextView tv_Paizhao = (TextView) popupWindow.getContentView().findViewById(R.id.photograph);
                tv_Paizhao.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoGraph();
                    }
                });

                TextView tv_Xiangce = (TextView) popupWindow.getContentView().findViewById(R.id.albums);
                tv_Xiangce.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gallery pick uses request code 3, and its result goes straight to
                        // cropping.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 3);
                    }
                });
                TextView tv_Cancle = (TextView) popupWindow.getContentView().findViewById(R.id.cancle);
                tv_Cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // Anchored on the decor view at 0,0 with no gravity, so the popup covers the whole
                // window.
                View view = getWindow().getDecorView();
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.rl_xueduan:
                showPeriodPopuWindow();
                break;
            case R.id.rl_kemu:
                showSubjectPopuWindow();
                break;
            case R.id.rl_nianji:
                showGradePopuWindow();
                break;
            case R.id.rl_chubanshe:
                showPressPopuWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads an image on a new thread with a 6000 ms connect timeout and hands the decoded
     * Bitmap to the handler as a message with arg1 0, because views may only be changed on the
     * main thread. Any exception is printed and no message is sent, so the avatar keeps its
     * current image.
     */
    public void getHttpBitmap(final String url)// 加载网络图片
    {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL myFileURL;
                    myFileURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();    //获得连接
                    conn.setConnectTimeout(6000);//设置超时时间为6000毫秒
                    conn.setDoInput(true);
                    conn.setUseCaches(false);//不缓存本地
                    InputStream is = conn.getInputStream();//获得图片的数据流
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Launches the camera with request code 1 and has it write the photo to a file whose path is
     * kept in fileTouxiang, for onActivityResult and onSaveInstanceState.
     */
    private void photoGraph() {
        // Without mounted external storage the camera is not started; only a short toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断是否插入sd卡
        {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 将拍摄的照片保存在指定的文件夹下
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String strDate = sdf.format(new Date());
                // The timestamp has one-second resolution, so captures taken in different seconds
                // get distinct file names.
                fileTouxiang = new File("/sdcard/head" + strDate + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTouxiang));
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                // Any exception while starting the camera is reported to the user as a missing
                // camera permission.
                Toast.makeText(this, "请在系统设置打开相机权限", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the image to the system crop action with request code 2. It asks for a 350 by 350
     * result returned inside the result intent rather than written to a file.
     */
    private void startPhotoZoom(Uri uri) // 剪切图片
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 输出图片大小
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);

        // 在返回的Intent中直接带回图片数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes chain together: codes 1 and 3 both feed startPhotoZoom, and only code 2
        // uploads.
        switch (requestCode) {
            case 1:
                // Needs both a successful result and an existing output file; a cancelled capture
                // leaves no file, so nothing happens.
                if (resultCode == RESULT_OK && fileTouxiang.exists()) {
                    startPhotoZoom(Uri.fromFile(fileTouxiang));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Because return-data was set, the cropped Bitmap arrives under the
                            // "data" extra.
                            Bitmap photo = (Bitmap) extras.get("data");
                            Log.e("TAG", "大他:" + extras.get("data"));
                            if (photo != null) {
                                // The bitmap is inserted into the media store to obtain a file on
                                // disk for upload. insertImage returns a content URI string, which
                                // getRealPathFromURI maps to a file path.
                                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                                        photo, "IMG" + Calendar.getInstance().getTime(), null));
                                final File file = new File(getRealPathFromURI(uri));
                                try {
                                    // FileResource wraps the file with type image/jpg, and its
                                    // params() are what gets posted to /photo.
                                    FileResource fileResource = new FileResource(file, "image/jpg");
                                    DialogUtils.show(this);
                                    TemplateManager.postAsync("/photo", fileResource.params(), String.class, new CallbackAdapter<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Toast.makeText(RegisterInfoActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                                            Log.e("TAG", "不不不不吧1:" + response.toString());
                                            // The avatar is shown from the local file decoded at
                                            // half size on each side, so a 350 by 350 image
                                            // becomes 175 by 175; the server's copy is not waited
                                            // for.
                                            Bitmap bitmap = BitmapFactory.decodeFile(file.toString(),
                                                    getBitmapOption(2));
                                            Log.e("TAG", "不不不不吧2:" + response.toString());
                                            iv_Touxiang.setImageBitmap(bitmap);
                                            Log.e("TAG", "不不不不吧3:" + response.toString());
                                            if (popupWindow != null) {
                                                popupWindow.dismiss();
                                            }
                                            // arg1 1 makes the handler fetch /me so
                                            // ApplicationUtil.user gets the new photo URL.
                                            Message msg = new Message();
                                            msg.arg1 = 1;
                                            handler.sendMessage(msg);
                                            DialogUtils.dismiss();
                                        }

                                        @Override
                                        public void onFailure(ServiceException e) {
                                            Log.e("TAG", "" + e.getMessage(), e);
                                            if (popupWindow != null) {
                                                popupWindow.dismiss();
                                            }
                                            Toast.makeText(RegisterInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                                            DialogUtils.dismiss();
                                        }
                                    });
                                } catch (IOException e) {
                                    Log.e("TAG", "啊啊啊啊啊：" + e.getMessage(), e);
                                    Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
                                }
                                // Recycled once postAsync has been called. The success callback
                                // decodes from the saved file, not from this bitmap.
                                photo.recycle();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the crop-result handling ends here with a toast and no
                        // upload, for example a null path from the media store reaching new File.
                        Toast.makeText(this, "对不起..暂不支持该手机..请耐心等待版本更新", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                // The gallery branch does not check resultCode; only a missing intent or URI skips
                // cropping.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queries the DATA column for a media content URI and returns the first row's value, or null
     * when the cursor has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Builds decode options with the given sample size after requesting a garbage collection;
     * inPurgeable allows pixel memory to be purged on platforms that honour the flag.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Receives User events and switches on getType(). Type 0 is an address choice and
     * SCHOOL_LISTVIEW_POPUWINDOW is a school choice; other types are ignored. Changes go to the
     * shared user immediately, not to localUser.
     */
    @Subscribe
    public void OnEventMainThread(User user) {
        switch (user.getType()) {
            case 0:
                this.user.setProvinceId(user.getProvinceId());
                this.user.setProvince(user.getProvince());
                this.user.setCity(user.getCity());
                this.user.setCityId(user.getCityId());
                this.user.setCounty(user.getCounty());
                this.user.setCountyId(user.getCountyId());
                // A new region invalidates the school: its name is emptied, its id cleared and the
                // label reset to the selection prompt. showSchoolPopuWindow will then query with
                // the new region ids.
                this.user.setSchool("");
                this.user.setSchoolId(null);
                tvSchool.setText("请选择学校");
                // Rebuilt from the event in the same province|city|county form that initView uses.
                tvAddress.setText(user.getProvince() + "|" + user.getCity() + "|" + user.getCounty());
                break;
            case ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW:
                this.user.setSchool(user.getSchool());
                this.user.setSchoolId(user.getSchoolId());
                tvSchool.setText(user.getSchool());
                break;
            default:
                break;
        }
    }

    /**
     * Outline events carry a chosen name and id. The type constant, fixed by whichever
     * show...PopuWindow opened the list, decides which pair of user fields and which label to
     * update.
     */
    @Subscribe
    public void OnEventMainThread(Outline outline) {
        switch (outline.getType()) {
            case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW:
                user.setPeriod(outline.getName());
                user.setPeriodId(outline.getId());
                tvXueduan.setText(outline.getName());
                break;
            case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
                user.setSubject(outline.getName());
                user.setSubjectId(outline.getId());
                tvKemu.setText(outline.getName());
                break;
            case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW:
                user.setPublisher(outline.getName());
                user.setPublisherId(outline.getId());
                tvChubanshe.setText(outline.getName());
                break;
            case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW:
                user.setSemester(outline.getName());
                user.setSemesterId(outline.getId());
                tvNianji.setText(outline.getName());
                break;
            default:
                break;
        }

    }

    /**
     * Saves only the camera output path, the one piece of state onCreate needs to finish a capture
     * after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileTouxiang != null) {
            outState.putString("fileTouxiang", fileTouxiang.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-registers after onStop. The isRegistered guard is needed because EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // While unregistered, events posted during the hidden period are not delivered to this
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    public void showShengFenPopuWindow() {

    }

    public void showCityPopuWindow() {

    }

    /**
     * Hands the shared user and this activity to PopuWindowUtil. In this class, an address change
     * is handled only by OnEventMainThread(User) with type 0.
     */
    public void showPopAddress(View v) {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.popuWindowAddress(v, user, R.layout.window_address, this);
    }

    public void showQuxianPopuWindow() {

    }

    /**
     * Opens the school list with the current province, city and county ids, so it follows the last
     * region chosen; an empty string is passed as the fifth argument.
     */
    public void showSchoolPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupSchool(rlSchool, ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, "", user.getProvinceId(), user.getCityId(), user.getCountyId());
    }

    /**
     * The period, subject, publisher and semester lists share one layout and a fresh
     * OutlingIdEntity. Only the anchor row and the ConstantUtil type differ, and that type is what
     * OnEventMainThread(Outline) switches on.
     */
    public void showPeriodPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlXueduan, ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showSubjectPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlKemu, ConstantUtil.KEMU_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showPressPopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlChubanshe, ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    public void showGradePopuWindow() {
        PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
        popuWindowUtil.showPopupWindow(rlNianji, ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW, R.layout.popuwindow_listview, new OutlingIdEntity());
    }

    /**
     * Validates the form, copies it onto the shared user and sends the whole user with PUT /me.
     * Each failed check shows a toast and returns before any network call.
     */
    private void updateUserInfo() {
        // trim() never returns null, so the empty-string test is what rejects a blank name,
        // including one made only of spaces.
        if (edName.getText().toString().trim() == null || edName.getText().toString().trim().equals("")) {
            Toast.makeText(this, "姓名不可为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // At least one contact is required: if both email and phone are empty the check fails, and
        // either one alone passes.
        if (edEmail.getText().toString().trim().equals("") && edPhone.getText().toString().trim().equals("")) {
            Toast.makeText(this, "邮箱手机号二选一", Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-empty email must match the pattern: a word character, then word characters or - .
        // +, an @, one or more labels each ending in a dot, and a final part of 2 to 14 letters.
        if (!edEmail.getText().toString().trim().equals("") && !edEmail.getText().toString().matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-empty phone must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
        // digits. A number whose second digit is 6 is rejected.
        if (!edPhone.getText().toString().trim().equals("") && !edPhone.getText().toString().matches("^1[34578]\\d{9}$")) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (user != null) {
            // The same trimmed name goes into both nickname and realname.
            user.setNickname(edName.getText().toString().trim());
            user.setRealname(edName.getText().toString().trim());
            user.setEmail(edEmail.getText().toString().trim());
            user.setDescription(edInfo.getText().toString().trim());
            user.setPhone(edPhone.getText().toString().trim());
            // A null school, or the prompt text, is sent as an empty string.
            if (user.getSchool() == null || user.getSchool().equals("请选择学校")) {
                user.setSchool("");
            }
            DialogUtils.show(this);
            TemplateManager.getRestOperations().putAsync("/me", user, new cn.edu.pellazo.lcell.service.Callback<Void>() {

                @Override
                public void onResponse(Void response) {
                    DialogUtils.dismiss();
                    // If province, city, county, school and period are all present, the user
                    // continues through doLogin. Otherwise the save is confirmed with a toast and
                    // the screen closes, returning to whatever started it.
                    if (user.getProvince() != null && user.getCity() != null && user.getCounty() != null && user.getSchool() != null && user.getPeriod() != null) {
                        doLogin();
                    } else {
                        Toast.makeText(RegisterInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e("TAG", "" + e.getMessage(), e);
                    // HTTP 400 is taken to mean the email or phone is already in use; any other
                    // failure is reported as a network problem. The form stays open for another
                    // try.
                    if (e.getStatus() == 400) {
                        Toast.makeText(RegisterInfoActivity.this, "邮箱或手机号已经被使用了！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterInfoActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.dismiss();
                }
            });
        }
    }

    /**
     * Writes the login preferences, binds the push alias to the user id on a worker thread, then
     * opens MainActivity and finishes this screen.
     */
    private void doLogin() {
        Intent mainGoTo = new Intent(this, MainActivity.class);
        SharedPreferences.Editor editor = mSp.edit();
        // The "boo" extra from the starting intent decides whether credentials are remembered.
        // When it is true, the phone (preferred) or else the email is saved as username, together
        // with the intent's password. When it is false or absent, only boo=false is written and
        // any earlier username and password entries remain.
        if (getIntent().getBooleanExtra("boo", false)) {
            editor.putBoolean("boo", true);
            if (user.getPhone() != null) {
                editor.putString("username", user.getPhone());
            } else if (user.getEmail() != null) {
                editor.putString("username", user.getEmail());
            }
            editor.putString("password", getIntent().getStringExtra("password"));
        } else {
            editor.putBoolean("boo", false);
        }
        // commit writes synchronously, so the preferences are stored before MainActivity starts.
        editor.commit();
        // The alias call runs on a new thread, and its outcome arrives in mAliasCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAliasAndTags(getApplicationContext(), user.getId(), null, mAliasCallback);
            }
        }).start();
        baseStartActivity(mainGoTo);
        finish();
    }

    /**
     * Logs the push alias result. Code 0 is success; 6002, a timeout, is passed with this same
     * callback to Util.setAliasLater; every other code is logged as an error.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("CrashHandler", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("CrashHandler", logs);
                    Util.setAliasLater(getApplicationContext(), alias, mAliasCallback);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("CrashHandler", logs);
            }
        }
    };
}
