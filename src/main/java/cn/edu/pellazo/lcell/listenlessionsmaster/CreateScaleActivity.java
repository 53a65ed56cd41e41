/*
 * Lets the user build or copy a rating scale: a list of score items edited through a swipe-menu
 * list, then given a name, a subject and an open flag, and saved. The incoming scale arrives as an
 * Intent extra, and intTag picks the mode. getData prepares the working Scale, updateUI binds its
 * item list to the adapter, and the add, insert, edit and delete dialogs change that list in
 * place. Pressing OK runs the adapter's check, then isCreate collects the name and subject and may
 * check the name with the server. createScale then either posts the scale or hands it back
 * locally, and on success it announces the result over EventBus and finishes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ScaleItemAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SpinnerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsClickEdit;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.EventScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuCreator;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

/**
 * Acts as its own listener for view clicks, row clicks and swipe-menu clicks; initListener wires
 * all three to the views found in initView.
 */
public class CreateScaleActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private ImageView mBack;
    private SwipeMenuListView mListview;
    private TextView tvOk;
    private Button btnAddScore;
    private ScaleItemAdapter mAdapter;
    /**
     * Working scale that every dialog edits; its item list is the list handed to each
     * ScaleItemAdapter, so the list must never be null once getData has run.
     */
    private Scale scale;
    private Scale oldScale;
    private String mName;
    private TextView tvTitle;

    /**
     * Read from the Intent with default 0. Value 1 turns on copy mode in getData, a local fallback
     * in createScale, and a different success path after the server save.
     */
    private int intTag;

    /**
     * Parallel to kemuNames: index i of one pairs with index i of the other. isCreate walks
     * kemuNames with kemuIds' length, so both arrays must keep the same length, 18 each.
     */
    private String[] kemuIds = {"4001", "4002", "4003", "4004", "4005", "4006", "4007", "4008", "4009", "4010", "4011", "4012", "4013", "4014", "4015", "4016", "4017", "4018"};
    private String[] kemuNames = {"语文", "数学", "英语", "品德与生活", "品德与社会", "音乐", "美术", "生活与科技", "科学", "信息技术", "物理", "化学", "生物", "历史", "地理", "思想品德", "历史与社会", "政治"};

    ParameterizedTypeReference<Page<Scale>> mPageType = new ParameterizedTypeReference<Page<Scale>>() {
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_scale_layout);
        ApplicationUtil.getInstance().addActivity(this);
        // Registration lets OnEventMainThread receive IsClickEdit events; onDestroy must
        // unregister it, or EventBus keeps a reference to the finished activity.
        EventBus.getDefault().register(this);
        // Views are looked up first because initListener and getData both use these fields.
        initView();
        initListener();
        getData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no threadMode given, EventBus calls this on whatever thread posts the event; it scrolls
     * the list to the row index carried in the event's tag.
     */
    @Subscribe
    public void OnEventMainThread(IsClickEdit isClickEdit) {
        Log.e("TAG", "" + isClickEdit.getTag());
        mListview.setSelection(isClickEdit.getTag());
    }

    private void initView() {

        oldScale = new Scale();

        mBack = (ImageView) findViewById(R.id.back);
        mListview = (SwipeMenuListView) findViewById(R.id.score_new_listview);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        btnAddScore = (Button) findViewById(R.id.add_score);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // Builds three menu items in the order insert, edit, delete. That order is the index that
        // onMenuItemClick switches on, as 0, 1 and 2. Each item is 90 dp wide, converted to pixels
        // by dp2px.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "insert" item
                SwipeMenuItem addItem = new SwipeMenuItem(CreateScaleActivity.this);
                addItem.setBackground(R.drawable.gray_bg);
                addItem.setWidth(dp2px(90));
                addItem.setTitle("插入");
                addItem.setTitleSize(18);
                addItem.setTitleColor(Color.GRAY);
                menu.addMenuItem(addItem);

                // create "edit" item
                SwipeMenuItem updateItem = new SwipeMenuItem(CreateScaleActivity.this);
                updateItem.setBackground(R.drawable.gray_bg);
                updateItem.setWidth(dp2px(90));
                updateItem.setTitle("编辑");
                updateItem.setTitleSize(18);
                updateItem.setTitleColor(Color.GRAY);
                menu.addMenuItem(updateItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(CreateScaleActivity.this);
                deleteItem.setBackground(R.drawable.gray_bg);
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.GRAY);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListview.setMenuCreator(creator);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mListview.setOnItemClickListener(this);
        mListview.setOnMenuItemClickListener(this);
        tvOk.setOnClickListener(this);
        btnAddScore.setOnClickListener(this);
    }

    /**
     * Resolves the working scale from the Intent extras, normalises it, then binds it to the list.
     */
    private void getData() {
        scale = (Scale) getIntent().getSerializableExtra("scale");
        intTag = getIntent().getIntExtra("intTag", 0);
        // In copy mode the extra is replaced by a fresh custom Scale with the same name and
        // subject and a new creation time; if the extra is null, the empty-scale branch below
        // applies.
        if (intTag == 1) {
            if (scale != null) {
                Scale scaleNew = new Scale();
                scaleNew.setCustom(true);
                scaleNew.setName(scale.getName());
                scaleNew.setScaleItems(new ArrayList<ScaleItem>());
                for (int i = 0; i < scale.getScaleItems().size(); i++) {
                    ScaleItem scaleItem = scale.getScaleItems().get(i);
                    // A custom source keeps every item. A non-custom source keeps only items with
                    // a non-empty parentId and clears their parent fields. Example: items A
                    // (parentId "") and B (parentId "x") give a copy holding only B, now with
                    // parentId "". The kept items are the same objects as the extra's, changed in
                    // place.
                    if (scale.isCustom()) {
                        scaleNew.getScaleItems().add(scaleItem);
                    } else {
                        if (scaleItem.getParentId() != null && !scaleItem.getParentId().equals("")) {
                            scaleItem.setParentId("");
                            scaleItem.setParentName("");
                            scaleNew.getScaleItems().add(scaleItem);
                        }
                    }
                }
                scaleNew.setCreateTime(new Date());
                scaleNew.setSubject(scale.getSubject());
                scaleNew.setSubjectId(scale.getSubjectId());
                scale = scaleNew;
            }
        }
        if (scale != null) {
            // A null name leaves the title and mName untouched.
            if (scale.getName() != null) {
                tvTitle.setText(scale.getName() + "");
                mName = scale.getName();
            }
            // Ensures a list exists, because the add and insert paths call getScaleItems().add
            // without null checks.
            if (scale.getScaleItems() == null) {
                scale.setScaleItems(new ArrayList<ScaleItem>());
            }
        } else {
            // With no extra, the screen starts from an empty scale with an empty name.
            scale = new Scale();
            scale.setName("");
            scale.setScaleItems(new ArrayList<ScaleItem>());
        }
        updateUI();
    }

    /**
     * Always builds a new adapter over scale's current item list rather than reusing the old one.
     */
    private void updateUI() {
        mAdapter = new ScaleItemAdapter(this, scale.getScaleItems());
        mListview.setAdapter(mAdapter);
    }

    /**
     * Shows the dialog that finishes the scale. On a positive answer with a valid name, it fills
     * in name, subject and open flag, then calls createScale. Empty names and failed name checks
     * reopen the dialog by calling this method again.
     */
    private void isCreate() {
        View viewCreateScale = LayoutInflater.from(CreateScaleActivity.this).inflate(R.layout.view_create_scale_layout, null);

        final EditText inputServer = (EditText) viewCreateScale.findViewById(R.id.view_create_scale_edittext);
        final Spinner spinner = (Spinner) viewCreateScale.findViewById(R.id.view_create_scale_spinner);
        final SwitchButton switchButton = (SwitchButton) viewCreateScale.findViewById(R.id.swb_download);
        List<Outline> listOutline = new ArrayList<Outline>();
        // Pairs each id with its name into Outlines for the spinner, in array order.
        for (int i = 0; i < kemuIds.length; i++) {
            Outline outline = new Outline(kemuIds[i], kemuNames[i]);
            listOutline.add(outline);
        }
        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(CreateScaleActivity.this, listOutline, 0);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(0);
        // Preselects the scale's own subject if it has one, otherwise the app-wide subject id. If
        // neither matches any kemuIds entry, the selection stays at 0.
        if (scale.getSubject() != null && scale.getSubject().getId() != null) {
            for (int i = 0; i < kemuIds.length; i++) {
                if (kemuIds[i].equals(scale.getSubject().getId())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < kemuIds.length; i++) {
                if (kemuIds[i].equals(ApplicationUtil.mSubjectId)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
        // A non-empty app-wide subject locks the spinner, so the preselected subject cannot be
        // changed.
        if (ApplicationUtil.mSubjectId != null && !ApplicationUtil.mSubjectId.equals("")) {
            spinner.setEnabled(false);
        }
        // Prefills the box with the current name plus a fixed suffix, so a scale named "X" shows
        // "X-副本". An empty name leaves the box blank.
        if (scale.getName() != null && !scale.getName().equals("")) {
            inputServer.setText(scale.getName() + "-副本");
        }
        switchButton.setChecked(scale.isOpen());
        // Caps the name at 255 characters.
        inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        AlertDialog.Builder builder = new AlertDialog.Builder(CreateScaleActivity.this);
        builder.setTitle("请完善量表信息").setIcon(android.R.drawable.ic_dialog_info).setView(viewCreateScale)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputServer.getWindowToken(), 0);
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed, so input made only of whitespace counts as empty and takes
                // the toast-and-reopen branch.
                final String name = inputServer.getText().toString().trim();
                if (!name.equals("") && name != null) {
                    // The open flag is written before the name check, so it sticks even when the
                    // check fails.
                    scale.setOpen(switchButton.isChecked());
                    // Online and logged in: the name is substituted into {name} and checked with a
                    // GET. Any failure, of the network or of the check, is shown as a duplicate
                    // name, and the dialog reopens.
                    if (ApplicationUtil.user != null && Util.isNetworkAvailable(CreateScaleActivity.this)) {
                        String url = "/tingke/scales/check?name={name}";
                        TemplateManager.getAsync(url, String.class, new Callback<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Name and subject are applied only after the check succeeds, so a
                                // failed check leaves them as they were.
                                scale.setName(name);
                                int position = spinner.getSelectedItemPosition();
                                // The subject id is parsed from the text form of the adapter's id,
                                // so an id that is not numeric throws NumberFormatException.
                                scale.setSubjectId(Long.parseLong("" + spinnerAdapter.getId(position)));
                                if (scale.getSubject() == null) {
                                    scale.setSubject(new Outline());
                                }
                                scale.getSubject().setId(spinnerAdapter.getId(position));
                                scale.getSubject().setName(spinnerAdapter.getName(position));
                                createScale();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputServer.getWindowToken(), 0);
                            }

                            @Override
                            public void onFailure(ServiceException e) {
                                Log.e("TAG", "" + e.getMessage(), e);
                                Toast.makeText(CreateScaleActivity.this, "名字重复，换个名称吧~", Toast.LENGTH_SHORT).show();
                                isCreate();
                            }
                        }, name);
                    } else {
                        // Offline or without a user, the name check is skipped and the same fields
                        // are applied directly.
                        scale.setName(name);
                        int position = spinner.getSelectedItemPosition();
                        scale.setSubjectId(Long.parseLong("" + spinnerAdapter.getId(position)));
                        if (scale.getSubject() == null) {
                            scale.setSubject(new Outline());
                        }
                        scale.getSubject().setId(spinnerAdapter.getId(position));
                        scale.getSubject().setName(spinnerAdapter.getName(position));
                        createScale();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputServer.getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(CreateScaleActivity.this, "名称不许为空", Toast.LENGTH_SHORT).show();
                    // The reopened dialog is rebuilt from scale, so the text just typed is lost
                    // and the prefill comes from the scale's earlier name.
                    isCreate();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_score:
                // Adds a new score item at the end of the list.
                final EditText inputServer1 = new EditText(CreateScaleActivity.this);
                inputServer1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
                AlertDialog.Builder builder1 = new AlertDialog.Builder(CreateScaleActivity.this);
                builder1.setTitle("请输入评分项").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer1)
                        .setNegativeButton("一会输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The deferred button still appends an empty item, which can be
                                // filled in later through the swipe menu's edit action.
                                scale.getScaleItems().add(new ScaleItem(""));
                                mAdapter.notifyDataSetChanged();
                                mListview.setSelection(scale.getScaleItems().size() - 1);
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputServer1.getWindowToken(), 0);
                            }
                        });
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The empty check runs on the untrimmed text. Whitespace-only input fails
                        // it but is trimmed to "" anyway, so both branches store an empty name.
                        if (inputServer1.getText().toString().equals("")) {
                            scale.getScaleItems().add(new ScaleItem(""));
                        } else {
                            scale.getScaleItems().add(new ScaleItem(inputServer1.getText().toString().trim()));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the new last row: after adding to a two-item list the size is
                        // 3, so row 2 is selected.
                        mListview.setSelection(scale.getScaleItems().size() - 1);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputServer1.getWindowToken(), 0);
                    }
                });
                builder1.show();
                break;
            case R.id.tv_ok:
                // Proceeds to the naming dialog only when the adapter's getBoo accepts the scale;
                // otherwise nothing happens here.
                if (mAdapter.getBoo(scale)) {
                    isCreate();
                }
                break;
        }
    }

    /**
     * Row taps do nothing; rows are edited through the swipe menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // The index follows the creation order in initView's menu creator: 0 inserts, 1 edits, 2
        // deletes the row at position.
        switch (index) {
            case 0:
                // 插入
                final EditText inputServer1 = new EditText(CreateScaleActivity.this);
                inputServer1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
                AlertDialog.Builder builder1 = new AlertDialog.Builder(CreateScaleActivity.this);
                builder1.setTitle("请输入评分项").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer1)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputServer1.getWindowToken(), 0);
                            }
                        });
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (inputServer1.getText().toString().equals("")) {
                            // Hands the new item's text and the swiped row's position to the
                            // adapter, then redraws and scrolls to that position.
                            mAdapter.add(position, "");
                        } else {
                            mAdapter.add(position, inputServer1.getText().toString().trim());
                        }
                        mAdapter.notifyDataSetChanged();
                        mListview.setSelection(position);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputServer1.getWindowToken(), 0);
                    }
                });
                builder1.show();
                break;
            case 1:
                // 编辑
                final EditText inputServer = new EditText(CreateScaleActivity.this);
                inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
                // A null name leaves the box empty with no hint. An empty name shows a hint, and
                // any other name is prefilled for editing.
                if (mAdapter.getItemSection(position).getName() != null) {
                    if (mAdapter.getItemSection(position).getName().equals("")) {
                        inputServer.setHint("请填写");
                    } else {
                        inputServer.setText(mAdapter.getItemSection(position).getName());
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateScaleActivity.this);
                builder.setTitle("修改评分项").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputServer.getWindowToken(), 0);
                            }
                        });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the trimmed text straight into the ScaleItem at position in
                        // scale's list, then asks the adapter to redraw.
                        scale.getScaleItems().get(position).setName(inputServer.getText().toString().trim());
                        mAdapter.notifyDataSetChanged();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputServer.getWindowToken(), 0);
                    }
                });
                builder.show();
                break;
            case 2:
                // 删除
                AlertDialog.Builder dialog = new AlertDialog.Builder(CreateScaleActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage("确定删除吗");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the item from scale's list, then binds a freshly built adapter
                        // over the shortened list.
                        scale.getScaleItems().remove(position);
                        mAdapter = new ScaleItemAdapter(CreateScaleActivity.this, scale.getScaleItems());
                        mListview.setAdapter(mAdapter);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Marks the scale custom, then either hands it back locally or saves it on the server.
     */
    private void createScale() {
        scale.setCustom(true);
        // The local fallback applies only in copy mode when offline or logged out. The id is
        // cleared before the scale is posted as an EventScale.
        if (intTag == 1 && (!Util.isNetworkAvailable(CreateScaleActivity.this) || ApplicationUtil.user == null)) {
            scale.setId(null);
            goScore(scale);
        } else {
            // The progress dialog opened here is dismissed in each server callback branch, on
            // success and on failure.
            DialogUtils.show(CreateScaleActivity.this);
            String url = "/tingke/scales/";
            TemplateManager.postAsync(url, scale, Scale.class, new Callback<Scale>() {
                @Override
                public void onResponse(Scale response) {
                    // Copy mode returns the server's Scale as an EventScale through goScore.
                    // Otherwise the raw Scale is posted and the screen closes. Outside copy mode
                    // this path runs even offline, and a failure only shows a toast and leaves the
                    // screen open for another try.
                    if (intTag == 1) {
                        Toast.makeText(CreateScaleActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismiss();
                        goScore(response);
                    } else {
                        Toast.makeText(CreateScaleActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(response);
                        finish();
                        DialogUtils.dismiss();
                    }
                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e("TAG", "" + e.getMessage(), e);
                    Toast.makeText(CreateScaleActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismiss();
                }
            });
        }
    }

    /**
     * Wraps the given scale, which is the server response when called from the save callback, in
     * an EventScale. It posts the event before finishing, so subscribers get it while this
     * activity still exists.
     */
    private void goScore(Scale scale) {
        EventScale evScale = new EventScale();
        evScale.setScale(scale);
        EventBus.getDefault().post(evScale);
        finish();
    }

    /**
     * Converts dp to pixels using the display density: 90 dp at density 1.5 gives 135 px, and the
     * cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


}
