/*
 * Edits one text field of a course group, either the lesson strengths or the points to discuss, as
 * chosen by the title extra. onCreate reads the title and the group from the intent, sets up the
 * toolbar, attaches the listeners and then fills the editor with the chosen field. Saving checks
 * the length and emptiness of the text, writes the trimmed text into the group and posts the whole
 * group to the server. On success it returns the text under "str" and closes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordGroup;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

/**
 * 讨论区编辑界面
 */
public class DiscussEditActivity extends AppCompatActivity {

    private EditText etDiscuss;
    private TextView tvNumber, tvSave;
    /**
     * Also selects the field: the exact string "本课优点" picks the strengths field, and any other
     * value picks the points field.
     */
    private String title;
    /**
     * Received from the caller. postData changes one field of it and sends the whole object.
     */
    private CourseRecordGroup mGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_edit);
        initData();
        initView();
        initListen();
        // Runs after initListen so that the setText in updateUi fires the watcher. The counter
        // therefore starts at the existing length, for example "30/1200" for 30 characters.
        updateUi();
    }

    /**
     * 更新UI
     */
    private void updateUi() {
        String text = "";
        if (title.equals("本课优点")) {
            if (mGroup.getAdvantage() != null) {
                text = mGroup.getAdvantage();
            }
        } else if (mGroup.getDiscussing() != null) {
            text = mGroup.getDiscussing();
        }
        etDiscuss.setText(text);
        // Puts the cursor after the last character. A null field becomes "", which gives position
        // 0.
        etDiscuss.setSelection(text.length());
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        mGroup = (CourseRecordGroup) getIntent().getSerializableExtra("data");
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_discuss);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white);
        etDiscuss = (EditText) findViewById(R.id.et_discuss);
        tvNumber = (TextView) findViewById(R.id.tv_discuss_number);
        tvSave = (TextView) findViewById(R.id.tv_discuss_save);
    }

    /**
     * 监听
     */
    private void initListen() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length limit uses the untrimmed length, while postData trims afterwards. The
                // empty check uses the trimmed text, so input of only spaces is rejected.
                if (etDiscuss.getText().toString().length() > 1200) {
                    Toast.makeText(DiscussEditActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();
                } else if (etDiscuss.getText().toString().trim().length() == 0) {
                    Toast.makeText(DiscussEditActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    postData();
                }
            }
        });

        etDiscuss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, spaces included, which matches the untrimmed length
                // check on save.
                tvNumber.setText(s.length() + "/1200");
            }
        });
    }

    /**
     * 提交数据
     */
    private void postData() {
        String text = etDiscuss.getText().toString().trim();
        if (title.equals("本课优点")) {
            // The field is set before the request is sent, so after a failed save the group
            // already holds the new text while the screen stays open for another try.
            mGroup.setAdvantage(text);
        } else {
            mGroup.setDiscussing(text);
        }
        TemplateManager.postAsync("/tingke/courses/groups", mGroup, String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(DiscussEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("str", etDiscuss.getText().toString().trim());
                // DiscussAreaActivity does not read the result code 1; it only checks that data is
                // present.
                setResult(1, intent);
                finish();
            }

            @Override
            public void onFailure(ServiceException e) {
                // The activity stays open with the entered text intact.
                Toast.makeText(DiscussEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported as handled, and only the up arrow closes the screen.
        return true;
    }
}
