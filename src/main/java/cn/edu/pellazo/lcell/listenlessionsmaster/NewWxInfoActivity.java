/*
 * Shows a profile edit screen with a head image row, a name field and a save button, whose views
 * ButterKnife injects into the @Bind fields. onCreate inflates the layout, binds the fields, then
 * sets this activity as the click listener on the back arrow, head row and save button. onClick
 * finishes the screen for the back arrow; clicks on the other two views fall to the default
 * branch.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

public class NewWxInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_INFO = "param_info";

    @Bind(R.id.iv_toolbar_back)
    ImageView ivBack;
    @Bind(R.id.rl_info_head)
    RelativeLayout rlHead;
    @Bind(R.id.iv_info_head)
    ImageView ivHead;
    @Bind(R.id.et_info_name)
    EditText etName;
    @Bind(R.id.bt_info_save)
    Button btSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wx_info);
        // Must follow setContentView so the ids resolve in the inflated layout, and precede
        // initView because the listeners are set on the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        rlHead.setOnClickListener(this);
        btSave.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
