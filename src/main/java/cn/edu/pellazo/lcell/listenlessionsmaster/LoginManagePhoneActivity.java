/*
 * Lets a user signed in through WeChat view, add and delete the phone numbers linked to the
 * account. The WxUserInfo passed in the info extra supplies the unionid that keys every request.
 * getWxPhone loads the numbers into a RecyclerView, and deleting an entry sends a delete request
 * and then reloads. Adding a number is handled by LoginOtherModeActivity, and a result code of 1
 * from it is passed straight back to this screen's caller.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.RcvManagePhoneAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.LoginPhoneEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.WxUserInfo;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;

/**
 * 微信登录管理手机号界面
 */
public class LoginManagePhoneActivity extends BaseActivity {

    /**
     * Extra key for the WxUserInfo read in onCreate. The caller must supply it, because getWxPhone
     * and deletePhone both read its unionid.
     */
    public static final String PARAM_INFO = "info";
    public static final String PARAM_LIST = "list";

    private TextView tvManage;
    private TextView tvTip;
    private TextView tvAddPhone;
    private RecyclerView rcvPhone;
    private RcvManagePhoneAdapter mAdapter;
    /**
     * The same list object is given to the adapter and later refilled in place, never replaced.
     */
    private ArrayList<String> mPhoneList = new ArrayList<>();
    private ImageView ivBack;

    private WxUserInfo mInfo;

    /**
     * Whether the list is in delete mode. The toolbar button toggles it, and the adapter is given
     * the same value.
     */
    private boolean isManage = false;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_manage_phone);
        mContext = this;
        mInfo = (WxUserInfo) getIntent().getSerializableExtra(PARAM_INFO);
        initView();
        getWxPhone();
    }

    private void initView() {
        tvManage = (TextView) findViewById(R.id.tv_toolbar_right);
        tvTip = (TextView) findViewById(R.id.tv_manage_phone_tip);
        tvAddPhone = (TextView) findViewById(R.id.tv_add_phone);
        rcvPhone = (RecyclerView) findViewById(R.id.rcv_manage_phone);
        ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);

        mAdapter = new RcvManagePhoneAdapter(this, mPhoneList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcvPhone.setLayoutManager(manager);
        rcvPhone.setAdapter(mAdapter);

        // 点击删除回调
        mAdapter.setOnClickDeleteListener(new RcvManagePhoneAdapter.OnClickDeleteListener() {
            @Override
            public void onClickDelete(int position) {
                // 调用删除该手机号码网络请求
                deletePhone(mPhoneList.get(position));
            }
        });

        tvAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginOtherModeActivity in add mode with the account and the current
                // numbers. onActivityResult checks only the result code, not request code 1.
                Intent intent = new Intent(mContext, LoginOtherModeActivity.class);
                intent.putExtra("mode", LoginOtherModeActivity.MODE_WX_ADD);
                intent.putExtra("param_info", mInfo);
                intent.putStringArrayListExtra("param_list", mPhoneList);
                startActivityForResult(intent, 1);
            }
        });

        tvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the button offers to finish, otherwise it offers delete.
                // notifyDataSetChanged rebinds every row with the new mode.
                isManage = !isManage;
                if (isManage) {
                    tvManage.setText("完成");
                } else {
                    tvManage.setText("删除");
                }
                mAdapter.setManage(isManage);
                mAdapter.notifyDataSetChanged();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Fetches the linked numbers for the unionid, and a null response leaves the list unchanged.
     * With fewer than three numbers the add button is enabled and the tip hidden. With three or
     * more, for example a reply of three numbers, the tip shows and the add button is greyed and
     * disabled. A failure only shows a toast.
     */
    private void getWxPhone() {
        String wxId = mInfo.getUnionid();
        TemplateManager.getClientRestOperations().
                getAsync("/users/social/phoneinfo?source=weixin&sourceId=" + wxId, LoginPhoneEntity.class,
                        new cn.edu.pellazo.lcell.service.Callback<LoginPhoneEntity>() {
                            @Override
                            public void onResponse(LoginPhoneEntity response) {
                                if (response != null) {

                                    mPhoneList.clear();
                                    mPhoneList.addAll(response.getPhoneinfo());

                                    if (mPhoneList.size() < 3) {
                                        tvTip.setVisibility(View.GONE);
                                        tvAddPhone.setTextColor(getResources().getColor(R.color.color_333333));
                                        tvAddPhone.setEnabled(true);
                                    } else {
                                        tvTip.setVisibility(View.VISIBLE);
                                        tvAddPhone.setTextColor(getResources().getColor(R.color.color_999999));
                                        tvAddPhone.setEnabled(false);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(ServiceException e) {
                                Toast.makeText(mContext, "获取手机号失败", Toast.LENGTH_SHORT).show();
                            }
                        });

    }

    /**
     * Deletes one number and, on success, reloads through getWxPhone, so the list and the
     * three-number limit are recomputed from the server. A failed delete changes nothing on
     * screen.
     */
    private void deletePhone(String phone) {
        String wxId = mInfo.getUnionid();
        TemplateManager.getClientRestOperations().
                deleteAsync("/users/delete/social/phone?source=weixin&sourceId=" + wxId + "&phone=" + phone,
                        new cn.edu.pellazo.lcell.service.Callback<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                getWxPhone();
                            }

                            @Override
                            public void onFailure(ServiceException e) {

                            }
                        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is acted on: the add screen's data is forwarded unchanged with code 1
        // and this screen closes, so the caller receives it directly. Any other code leaves this
        // screen open with its list as it was.
        if (resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }
}
