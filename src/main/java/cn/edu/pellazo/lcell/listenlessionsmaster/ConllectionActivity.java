/*
 * Lists the current user's favorited course-record sections and lets each be opened or removed
 * with a swipe-revealed delete button. onCreate calls initView, which wires listeners and then
 * calls initData to fetch all favorites in one page of up to 999. updateUi installs the adapter
 * and swipe menu only when that page is not empty. A tap fetches the full section and opens
 * CourseRecordActivity; the delete item asks for confirmation, deletes the favorite on the server
 * and, only after that succeeds, drops it from the local list.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ConllectionAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuCreator;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

public class ConllectionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    private RelativeLayout mBack;
    private SwipeMenuListView mListView;
    private List<CourseRecordSection> mListSection;
    private ConllectionAdapter mAdapter;
    private RelativeLayout mNullDataRl;
    /**
     * Anonymous subclass that keeps the generic argument Page<CourseRecordSection> so the response
     * is read into typed sections.
     */
    private static ParameterizedTypeReference<Page<CourseRecordSection>> mPageType = new ParameterizedTypeReference<Page<CourseRecordSection>>() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    /**
     * Paging is sent in the query string of the URL itself; the map built here is not passed to
     * the request.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", "999");
        TemplateManager.getAsync("/tingke/favorites/sections?page=1&size=999", mPageType, new CallbackAdapter<Page<CourseRecordSection>>() {
            @Override
            public void onResponse(Page<CourseRecordSection> courseRecordSectionPage) {
                mListSection = courseRecordSectionPage.getContent();
                // On an empty result the adapter and swipe menu are never installed, so the list
                // stays blank behind the no-data background.
                if (mListSection.size() <= 0) {
                    mNullDataRl.setVisibility(View.VISIBLE);
                } else {
                    updateUi();
                }
            }

            @Override
            public void onFailure(ServiceException exception) {
                Log.e("TAG", exception.getMessage() + "", exception);
                Toast.makeText(ConllectionActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.back);
        mListView = (SwipeMenuListView) findViewById(R.id.collection_listview);
        mNullDataRl = (RelativeLayout) findViewById(R.id.nodata_bg);
        // Listeners are wired before the fetch starts, so the views are ready when the
        // asynchronous response arrives.
        initListener();
        initData();
    }

    /**
     * Each load creates a new adapter over mListSection, so later removals from that list show up
     * after notifyDataSetChanged.
     */
    private void updateUi() {
        mAdapter = new ConllectionAdapter(this, mListSection);
        mListView.setAdapter(mAdapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        ConllectionActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(R.string.delete);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates; 90 dp at density 2.0
     * gives 180 px, and at 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnMenuItemClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Loads a fresh copy of the section by id instead of reusing the list entry, and passes
        // that copy as the "response" extra.
        TemplateManager.getAsync("/tingke/sections/" + mListSection.get(position).getId(), CourseRecordSection.class, new Callback<CourseRecordSection>() {
            @Override
            public void onResponse(CourseRecordSection courseRecordSection) {
                Log.e("TAG", courseRecordSection.toString() + "");
                Intent intent = new Intent(ConllectionActivity.this, CourseRecordActivity.class);
                intent.putExtra("response", courseRecordSection);
                startActivity(intent);
            }

            @Override
            public void onFailure(ServiceException exception) {
                Log.e("TAG", exception.getMessage() + "", exception);
                Toast.makeText(ConllectionActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * @param position 被点击的条目索引
     * @param menu     SwipeMenu实例
     * @param index    MenuItem索引
     */
    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // Index 0 is the delete item, the only one the menu creator adds.
        switch (index) {
            case 0: // 删除
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.alter);
                dialog.setMessage(R.string.ok_delete);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The entry at the position captured when the menu was opened is taken
                        // here, and the same entry is used for both the request and the local removal.
                        final CourseRecordSection section = mListSection.get(position);
                        // The delete request goes straight through the REST operations object; the
                        // local list changes only in the success callback.
                        TemplateManager.getRestOperations().deleteAsync("/tingke/sections/" + section.getId() + "/favorites", new Callback<Void>() {
                            @Override
                            public void onResponse(Void aVoid) {
                                // remove(Object) finds the entry by equals instead of by index, so
                                // it removes the captured section even if positions have shifted
                                // since.
                                mListSection.remove(section);
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(ConllectionActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(ServiceException exception) {
                                Log.e("TAG", exception.getMessage() + "", exception);
                                Toast.makeText(ConllectionActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog.show();
                break;
        }
    }
}
