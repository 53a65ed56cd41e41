/*
 * Lists recommended course records for a lesson, filtered by a tag cloud of words passed in the
 * intent, with pull-to-refresh and load-more. Every load goes through getData, which always asks
 * for page 1 and serves load-more by raising the requested size by 10 instead of asking for the
 * next page. updateUI then replaces the adapter and uses jiazaiTag, the row count before a
 * load-more, to restore the scroll position or report that nothing new arrived. Tapping a row
 * fetches the full record and opens PreviewActivity read-only.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ResourceListviewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Word;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.PullToRefreshSwipeMenuListView;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.pulltorefresh.interfaces.IXListViewListener;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.util.RefreshTime;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.next.tagview.TagCloudView;

import org.springframework.core.ParameterizedTypeReference;

/**
 * 推荐资源activity
 */
public class ResourceActivity extends BaseActivity implements View.OnClickListener, TagCloudView.OnTagClickListener, AdapterView.OnItemClickListener, IXListViewListener {
    private ImageView ivBack;
    private TagCloudView tagCloudView;
    /**
     * Index 0 holds the "全部" label, followed by each passed word's name, in the same order as
     * listWord.
     */
    private List<String> listStr;
    /**
     * Parallel to listStr: index 0 is a word with id "0" for "全部", so a tag position indexes both
     * lists.
     */
    private List<Word> listWord;
    /**
     * Anonymous subclass preserves the generic type so responses are read as a Page of
     * CourseRecord.
     */
    static ParameterizedTypeReference<Page<CourseRecord>> parameterizedTypeReference = new ParameterizedTypeReference<Page<CourseRecord>>() {
    };
    private String lessonId;
    private PullToRefreshSwipeMenuListView mListview;
    private ResourceListviewAdapter mAdapter;
    private List<CourseRecord> mListCourseRecord;
    /**
     * 0 means no load-more is pending; otherwise it holds the row count from before the load-more.
     */
    private int jiazaiTag = 0;
    /**
     * Number of records requested; reset to 10 on refresh and raised by 10 per load-more.
     */
    private int size=10;
    /**
     * Current filter word id, empty for all; load-more reuses it.
     */
    private String ws;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        listWord = new ArrayList<>();
        listStr = new ArrayList<>();
        mListCourseRecord = new ArrayList<>();
        Word word = new Word();
        word.setId("0");
        word.setName("全部");
        listWord.add(word);
        listStr.add("全部");
        lessonId = getIntent().getStringExtra("lessonId");
        // The "listWord" extra must be present, since its size is read without a null check.
        List<Word> list = (List<Word>) getIntent().getSerializableExtra("listWord");
        for (int i = 0; i < list.size(); i++) {
            listStr.add(list.get(i).getName());
            listWord.add(list.get(i));
        }

        ivBack = (ImageView) findViewById(R.id.back);
        tagCloudView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        mListview = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        mListview.setItemsCanFocus(true);
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);
        mListview.setOnItemClickListener(this);

        // Tags are set in listStr order, so a tag's position matches the list indexes.
        tagCloudView.setTags(listStr);
        ivBack.setOnClickListener(this);
        // First load has no filter.
        getData("");
    }

    /**
     * Always requests page 1; the map holds page, size and ws to match the URL's placeholders.
     */
    private void getData(String ws) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", size);
        map.put("ws", ws);
        // Stored so a later load-more repeats the same filter.
        this.ws = ws;
        TemplateManager.getAsync("/shangke/lessons/" + lessonId + "/recommend/courses?page={page}&size={size}&ws={ws}", parameterizedTypeReference, new CallbackAdapter<Page<CourseRecord>>() {
            @Override
            public void onResponse(Page<CourseRecord> response) {
                mListCourseRecord = response.getContent();
                updateUI();
            }

            @Override
            public void onFailure(ServiceException e) {
                ToastUtils.showShortToast(ResourceActivity.this, "获取推荐资源失败");
                // On failure the pending load-more marker is cleared and both indicators are
                // stopped; errors from stopLoadMore are ignored.
                jiazaiTag = 0;
                mListview.stopRefresh();
                try {
                    mListview.stopLoadMore();
                } catch (Exception ex) {
                }
            }
        }, map);
    }

    private void updateUI() {
        // Tag listeners are attached only after the first successful load, so taps before that do
        // nothing.
        tagCloudView.setOnTagClickListener(this);
        tagCloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A new adapter is set on every load, which resets the list position; the posted runnable
        // restores it.
        mAdapter = new ResourceListviewAdapter(this, mListCourseRecord, listStr);
        mListview.setAdapter(mAdapter);
        mListview.stopRefresh();
        // Posting defers the selection until the list has taken the new adapter.
        mListview.post(new Runnable() {
            @Override
            public void run() {
                // Example: with 20 rows before load-more, jiazaiTag is 20 and size becomes 30; a
                // 30-row reply selects position 20, while a reply still holding 20 selects the end
                // and shows the no-more toast.
                if (jiazaiTag != 0) {
                    if (jiazaiTag != mListCourseRecord.size()) {
                        mListview.setSelection(mListCourseRecord.size() - 10);
                    } else {
                        mListview.setSelection(mListCourseRecord.size());
                        Toast.makeText(ResourceActivity.this, R.string.not_more_cr, Toast.LENGTH_SHORT).show();
                    }
                }
                jiazaiTag = 0;
                try {
                    mListview.stopLoadMore();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * listWord is cast to Serializable, so the caller must pass a serializable list such as
     * ArrayList.
     */
    public static void startIntent(Context context, List<Word> listWord, String lessonId) {
        Intent intent = new Intent(context, ResourceActivity.class);
        intent.putExtra("listWord", (Serializable) listWord);
        intent.putExtra("lessonId", lessonId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onTagClick(int position) {
        // Position -1 only shows a toast and loads nothing.
        if (position == -1) {
            Toast.makeText(getApplicationContext(), "点击末尾文字", Toast.LENGTH_SHORT).show();
        } else {
            // "全部" clears the filter; any other tag filters by the id of the word at the same
            // index. The current size is kept.
            if (listStr.get(position).equals("全部")) {
                getData("");
            } else {
                getData(listWord.get(position).getId());
            }
            // Highlights the tapped tag and resets the others, assuming child i of the cloud is
            // the TextView for tag i.
            for (int i = 0; i < listStr.size(); i++) {
                if (i == position) {
                    ((TextView) tagCloudView.getChildAt(i)).setTextColor(Color.parseColor("#ffc600"));
                } else {
                    ((TextView) tagCloudView.getChildAt(i)).setTextColor(Color.parseColor("#7297F4"));
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogUtils.show(this);
        TemplateManager.getAsync("/tingke/course/{id}", CourseRecord.class, new cn.edu.pellazo.lcell.service.Callback<CourseRecord>() {
            @Override
            public void onResponse(CourseRecord response) {
                DialogUtils.dismiss();
                // The record is marked read-only before being passed to the preview as type
                // "resource".
                response.setReadonly(true);
                Intent intent = new Intent(ResourceActivity.this, PreviewActivity.class);
                intent.putExtra("type", "resource");
                intent.putExtra("cr", response);
                startActivity(intent);
            }

            @Override
            public void onFailure(ServiceException e) {
                DialogUtils.dismiss();
                Toast.makeText(ResourceActivity.this, "网络好像有问题哦..", Toast.LENGTH_LONG).show();
            }
        }, mListCourseRecord.get(position - 1).getId());
    }

    @Override
    public void onRefresh() {
        // Saves the refresh time as month-day and hour:minute, then shows the stored value in the
        // header.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        RefreshTime.setRefreshTime(ResourceActivity.this, df.format(new Date()));
        mListview.setRefreshTime(RefreshTime.getRefreshTime(ResourceActivity.this));
        // Refresh drops back to 10 records and loads without a filter.
        size=10;
        getData("");
    }

    @Override
    public void onLoadMore() {
        // Saves the current row count so updateUI can tell whether more rows arrived.
        if (mListCourseRecord != null) {
            jiazaiTag = mListCourseRecord.size();
        }
        size += 10;
        // Repeats the current filter, or loads unfiltered when it is empty.
        if (!ws.equals("") && ws != null){
            getData(ws);
        }else{
            getData("");
        }

    }
}
