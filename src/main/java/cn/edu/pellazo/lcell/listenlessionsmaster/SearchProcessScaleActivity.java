/*
 * Searches process scales by name and lists the results with paging. A query starts from the
 * keyboard's search action, the search button or a pull-to-refresh, and each sets page to 1 and,
 * when the trimmed text is not empty, calls getData. getData fetches asynchronously and either
 * replaces the list (page 1) or appends to it. Scrolling to the bottom and stopping adds a loading
 * footer and calls loadMore, which advances page. The page counter, the result list and the
 * adapter are shared by all of these paths, and the callbacks in getData stop the refresh
 * indicator and remove the footer.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SearchProcessAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.PageImpl;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.core.ParameterizedTypeReference;

public class SearchProcessScaleActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    private ListView mListView;
    private int mTotalItemCount;
    /**
     * Set on every scroll callback when the last visible row reaches the second-to-last item or
     * beyond; read when scrolling stops to decide whether to load the next page.
     */
    private boolean mIsEnd;
    private View mFootView;
    /**
     * Page number sent to the server: 1 means a fresh result list, and anything higher is
     * appended. Every new search resets it to 1, and only loadMore increments it.
     */
    private int page = 1;
    private int size = 5;
    private RelativeLayout mEmptyRl;
    private ImageView mIvClear;
    private TextView textView;
    private SearchProcessAdapter mAdapter;
    private PtrClassicFrameLayout mPtrLayout;
    private EditText editText;
    private View mFootViewNoMore;
    private ImageView ivBack;
    private List<ProcessScale> mListProcessScale;
    private PageImpl<ProcessScale> mPageProcessScale;
    /**
     * The anonymous subclass keeps the full generic type Page<ProcessScale> at runtime so the
     * response can be deserialized into that type; one instance is shared by the class.
     */
    static ParameterizedTypeReference<Page<ProcessScale>> mPageType = new ParameterizedTypeReference<Page<ProcessScale>>() {
    };
    private ListenContext mMap1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_process_layout);
        ApplicationUtil.getInstance().addActivity(this);
        initViewAction();
        // ptrMore uses the list and pull layout looked up in initViewAction, so it must run after
        // it.
        ptrMore();
    }


    private void initViewAction() {
        mListProcessScale = new ArrayList<ProcessScale>();
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mIvClear.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_search);
        mEmptyRl = (RelativeLayout) findViewById(R.id.rl_empty);
        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.search_kuang_normal);
        editText.setOnEditorActionListener(this);
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_search);
        // Both footers are inflated with the list as parent but not attached; mFootView is added
        // only while a next page is loading and is removed again in getData's callbacks or in
        // loadMore.
        mFootView = LayoutInflater.from(this).inflate(R.layout.footer_list, mListView, false);
        mFootViewNoMore = LayoutInflater.from(this).inflate(R.layout.footer_no_more, mListView, false);
        // Requests the soft keyboard for the search box once, 500 ms after setup; the task runs on
        // the Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 500);
        textView = (TextView) findViewById(R.id.search_btn);
        textView.setOnClickListener(this);
        // The adapter starts on the empty list created above; getData may later swap in a new list
        // and a new adapter.
        mAdapter = new SearchProcessAdapter(this, mListProcessScale);
        mListView.setAdapter(mAdapter);
        //edittext监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the box holds at least one character, spaces
                // included, even though searches use the trimmed text.
                if (s.toString().length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                // The result area follows the total text length, so it stays visible while any
                // text remains.
                if (s.toString().length() > 0) {
                    mPtrLayout.setVisibility(View.VISIBLE);
                } else
                    mPtrLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



            }
        });
        // The list shows mEmptyRl instead of rows whenever the adapter holds no items.
        mListView.setEmptyView(mEmptyRl);
    }

    private void ptrMore() {
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the library's default check finds the list content
                // can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                String name = editText.getText().toString().trim();
                // With no name, refreshComplete is called here because no request is made, and
                // otherwise only getData's callbacks stop the refresh indicator.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(SearchProcessScaleActivity.this, "请输入量表名称", Toast.LENGTH_SHORT).show();
                    frame.refreshComplete();
                } else {
                    // Resetting page and clearing the list before fetching makes the response
                    // replace the results rather than extend them.
                    page = 1;
                    mListProcessScale.clear();
                    getData(name);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling comes to rest near the end; mIsEnd holds
                // the result of the last onScroll check.
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
                    addFooterView(mFootView);
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 3 plus visibleItemCount 5 gives 8, and with
                // totalItemCount 9 the test is 8 >= 8, so the end counts as reached;
                // totalItemCount includes any footer view.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                    mIsEnd = true;
                } else {
                    mIsEnd = false;

                }
            }
        });
    }

    private void loadMore() {
        // page advances before the name is checked; every new search sets it back to 1.
        page++;
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(SearchProcessScaleActivity.this, "请输入量表名称", Toast.LENGTH_SHORT).show();
            // The footer added in onScrollStateChanged is taken down here since no request will
            // remove it.
            mListView.removeFooterView(mFootView);
        } else {
            getData(name);
        }
    }


    private void addFooterView(View footView) {
        mListView.addFooterView(footView);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action triggers a query, and the list is not cleared because
        // a page-1 response replaces it anyway. Returning false lets the editor also handle the
        // action as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            page = 1;
            search();
        }
        return false;
    }

    /**
     * Reads the trimmed box text and calls getData with it, or shows a prompt toast when it is
     * empty; callers set page beforehand.
     */
    public void search() {
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(SearchProcessScaleActivity.this, "请输入量表名称", Toast.LENGTH_SHORT).show();
        } else {
            getData(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_btn:
                page = 1;
                mListProcessScale.clear();
                search();
                break;
            case R.id.iv_clear:
                clearInput();
                break;
        }
    }


    private void clearInput() {
        // Emptying the text also fires onTextChanged, which hides the clear icon and the result
        // area.
        editText.setText("");
        mListProcessScale.clear();
        mAdapter.notifyDataSetChanged();
    }


    private void getData(final String name) {

        // The map's keys fill the {page}, {size} and {q} placeholders in the URL template by name.
        // The page field is sent as the page, with a size of 999.
        Map<String, Object> map = new HashMap<>();
        map.put("q", name);
        map.put("page", page);
        map.put("size", 999);
        // The request runs asynchronously; both callbacks stop the refresh indicator and remove
        // the loading footer, whichever path started the request.
        TemplateManager.<Page<ProcessScale>>getAsync("/tingke/process/scales?page={page}&size={size}&q={q}", mPageType, new CallbackAdapter<Page<ProcessScale>>() {
            @Override
            public void onResponse(Page<ProcessScale> response) {
                mPtrLayout.refreshComplete();
                // Each item is passed to ProcessScale.restore together with the page's context
                // before it is listed.
                for (ProcessScale processScale : response.getContent()) {
                    ProcessScale.restore(processScale, response.getContext());
                }
                mListView.removeFooterView(mFootView);
                // A later page is added below the rows already shown, which stay where they are.
                if (page > 1) {
                    mListProcessScale.addAll(response.getContent());
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                // For page 1 the field is pointed at the response's own list and a new adapter is
                // built on it, so later addAll and clear calls act on that list.
                mListProcessScale = response.getContent();
                mAdapter = new SearchProcessAdapter(SearchProcessScaleActivity.this, mListProcessScale);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(ServiceException e) {
                mPtrLayout.refreshComplete();
                mListView.removeFooterView(mFootView);
                ToastUtils.showShortToast(SearchProcessScaleActivity.this, "网络好像有问题哦");
                // After the indicator and footer are reset and the toast is shown, the callback
                // adapter's default failure handling still runs.
                super.onFailure(e);
            }
        }, map);

    }
}
