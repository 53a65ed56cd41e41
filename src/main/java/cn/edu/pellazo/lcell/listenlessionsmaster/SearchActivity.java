/*
 * Lets the user type a course name and lists matching course records, mixing a paged server query
 * with records saved as JSON files on the device. Searching from the keyboard action, the search
 * button or a pull-to-refresh resets page to 1 and clears the list, while scrolling to the bottom
 * advances page and asks for the next five records. Each response in getData appends the server
 * records, then (on the first page only) the matching local ones, sorts everything newest first
 * and moves uploading local records to ApplicationUtil's shared list before the adapter is
 * refreshed. The flags mIsEnd and mIsLoading, with the two footer views, keep at most one
 * load-more in flight. A per-row popup offers edit, design view, export, upload and delete, each
 * requiring ApplicationUtil.user to be set.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.MainListviewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.PageImpl;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.RemoteFileExtractors;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.realm.Realm;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * Plays three listener roles: the editor action listener for the keyboard search key, the click
 * listener for the back, search and clear controls, and the adapter's DownArrowClick, which opens
 * the row popup.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, MainListviewAdapter.DownArrowClick {
    private final static String TAG = "SearchActivity";
    /**
     * Type token that lets TemplateManager deserialize the generic Page<CourseRecord> body, since
     * a plain Class object cannot carry the type argument; it is static, so all instances share
     * it.
     */
    static ParameterizedTypeReference<Page<CourseRecord>> mPageType = new ParameterizedTypeReference<Page<CourseRecord>>() {};
    private RelativeLayout ivBack;
    private TextView textView;
    private EditText editText;
    /**
     * The adapter is given this same list, so any change shows after notifyDataSetChanged; it
     * holds server records, matching local records, and loses uploading local records to removeCr.
     */
    private List<CourseRecord> mListCourseRecord;
    private PageImpl<CourseRecord> mPageCourseRecord;
    private RelativeLayout mEmptyRl;
    private ListView mListView;
    private MainListviewAdapter mAdapter;
    private ImageView mIvClear;
    /**
     * One-based page number: every new search resets it to 1, loadMore increments it, and
     * onFailure steps it back when above 1 so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Records requested per page.
     */
    private int size = 5;
    private PopupWindow mPopupWindow;

    private View mFootView;
    private View mFootViewNoMore;
    /**
     * Set by onScroll whenever the last rows are on screen; the scroll listener reads it when
     * scrolling stops.
     */
    private boolean mIsEnd;
    /**
     * True from the start of a load-more until getData's callback finishes or loadMore gives up,
     * so repeated idle events cannot stack requests.
     */
    private boolean mIsLoading;
    private int mTotalItemCount;
    private PtrClassicFrameLayout mPtrLayout;
    /**
     * Context object from the most recent page response; the same context is also passed to
     * restore on each server record.
     */
    private ListenContext mMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // init must run before initview because initview hands mListCourseRecord to the adapter,
        // and ptrMore must run after initview because it uses mPtrLayout and mListView found
        // there.
        super.onCreate(savedInstanceState);
        ApplicationUtil.getInstance().addActivity(this);
        setContentView(R.layout.search_activity);
        init();//初始化数据源
        initview();
        ptrMore();
    }

    private void init() {
        mListCourseRecord = new ArrayList<>();
    }

    private void initview() {
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mIvClear.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_search);

        mEmptyRl = (RelativeLayout) findViewById(R.id.rl_empty);
        ivBack = (RelativeLayout) findViewById(R.id.back);
        ivBack.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.search_kuang_normal);
        editText.setOnEditorActionListener(this);
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_search);

        // Both footers are inflated once and reused; passing mListView with attachToRoot false
        // gives them list layout params without adding them. mFootView is shown while a load-more
        // runs, and mFootViewNoMore once a page comes back empty.
        mFootView = LayoutInflater.from(this).inflate(R.layout.footer_list, mListView, false);
        mFootViewNoMore = LayoutInflater.from(this).inflate(R.layout.footer_no_more, mListView, false);

        // Raises the soft keyboard for the search box once, 500 ms after the screen is built, from
        // a Timer task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
        textView = (TextView) findViewById(R.id.search_btn);
        textView.setOnClickListener(this);

        // mMap is still null here; it is only assigned when a search page arrives.
        mAdapter = new MainListviewAdapter(this, mListCourseRecord, mMap,"0");
        // Routes taps on a row's arrow to downArrowClick, which opens the operations popup.
        mAdapter.setDownArrowClick(this);
        mListView.setAdapter(mAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds text.
                if (s.toString().length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                // The results area follows the total text length, so it stays visible while any
                // text remains.
                if (s.toString().length() > 0) {
                    mPtrLayout.setVisibility(View.VISIBLE);
                } else {
                    mPtrLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.e("TAG", "postition" + position);
                // Positions at or past the list size belong to the footer views added below the
                // data rows, so taps on them are ignored.
                if (position >= mListCourseRecord.size()) {
                    return;
                }
                final CourseRecord cr = mListCourseRecord.get(position);
                // A record still uploading is fetched again by id behind a progress dialog, and
                // the fresh copy opens in PreviewActivity with type "uploading"; on failure only
                // the dialog closes.
                if (cr.isUploading()) {
                    DialogUtils.show(SearchActivity.this);
                    TemplateManager.getAsync(
                            "/tingke/course/{id}",
                            CourseRecord.class,
                            new Callback<CourseRecord>() {
                                @Override
                                public void onResponse(CourseRecord response) {
                                    DialogUtils.dismiss();
                                    Intent intent = new Intent(SearchActivity.this, PreviewActivity.class);
                                    intent.putExtra("type", "uploading");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("courseRecord", response);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }

                                @Override
                                public void onFailure(ServiceException e) {
                                    DialogUtils.dismiss();
                                }
                            },
                            cr.getId()
                    );
                } else {
                    // Any other record opens AllLinkActivity with its id, crMode 3, its mode and
                    // the record itself, and this screen finishes, so Back does not return to the
                    // search results.
                    Intent intent = new Intent(SearchActivity.this, AllLinkActivity.class);
                    intent.putExtra("recordId", cr.getId());
                    intent.putExtra("crMode", 3);
                    intent.putExtra("choiceMode", cr.getMode());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("courseRecord", cr);
                    intent.putExtras(bundle);
                    baseStartActivity(intent);
                    finish();
                }

            }
        });
        // The empty layout replaces the list whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyRl);
    }

    private void ptrMore() {
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library's default test decides whether a pull may start from the list's
                // current scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                String name = editText.getText().toString().trim();
                // With an empty query no request is sent, so refreshComplete is called here;
                // otherwise the refresh header would wait for a callback that never comes.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(SearchActivity.this, "请输入课程名", Toast.LENGTH_SHORT).show();
                    frame.refreshComplete();
                } else {
                    // Same reset as the search button and keyboard search: page 1, empty list, no
                    // end footer. The list is not notified here; getData's callback calls
                    // notifyDataSetChanged when the page arrives.
                    page = 1;
                    mListCourseRecord.clear();
                    mListView.removeFooterView(mFootViewNoMore);
                    getData(null, null, null, null, null, name,null);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load-more starts only when scrolling stops at the end of the list and no load
                // is running; mIsLoading is set before the request so later idle events are
                // ignored until the callback clears it.
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd && !mIsLoading) {
                    mIsLoading = true;
                    addFooterView(mFootView);
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts footer rows too. Example: first visible 10, 5 visible, 16
                // items in all gives 15 >= 15, so the end is reached; with 18 items 15 < 17 and it
                // is not.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
                    mIsEnd = true;
                } else {
                    mIsEnd = false;
                }
            }
        });
    }

    private void loadMore() {
        // An empty query means no request and no callback, so the footer added by the scroll
        // listener is removed and mIsLoading is cleared here.
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入课程名", Toast.LENGTH_SHORT).show();
            mListView.removeFooterView(mFootView);
            mIsLoading = false;
        } else {
            // The page is advanced before the request; onFailure undoes this step.
            page++;
            getData(null, null, null, null, null, name,null);
        }
    }

    private void addFooterView(View footView) {
        mListView.addFooterView(footView);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; returning false leaves the editor
        // free to handle the action as usual too.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            page = 1;
            mListCourseRecord.clear();
            mListView.removeFooterView(mFootViewNoMore);
            // Notifying before the request clears old rows at once instead of when the new page
            // arrives.
            mAdapter.notifyDataSetChanged();
            search();
        }
        return false;
    }



    /**
     * Searches with whatever page and list state the caller left; the search button and keyboard
     * action reset both first.
     */
    public void search() {
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入课程名", Toast.LENGTH_SHORT).show();
        } else {
            getData(null, null, null, null, null, name,null);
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
                mListCourseRecord.clear();
                mListView.removeFooterView(mFootViewNoMore);
                search();
                break;
            case R.id.iv_clear:
                clearInput();
                break;
            default:
                break;
        }
    }

    /**
     * setText("") fires the TextWatcher, which hides the clear icon and the results area; the page
     * number and footers are left as they are.
     */
    private void clearInput() {
        editText.setText("");
        mListCourseRecord.clear();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Every caller passes only the trimmed name, with the other filters null; the request is
     * asynchronous and all list updates happen in the callback.
     */
    private void getData(final String period, final String subject, final String semester, final String publisher, final String catalog, final String name, final String duration) {
        final ArrayList<String> listFilename = new ArrayList<>();
        // the records saved on this device, each file named in Realm, listed with the first page
        Realm realm = Realm.getDefaultInstance();
        for (LocalUser localUser : realm.where(LocalUser.class).findAll()) {
            // File names are gathered only for page 1, so local records are added once per search
            // and not again with every later page.
            if (page == 1) {
                listFilename.add(localUser.getFileName());
            }
        }
        // The file names are plain strings copied into listFilename, so the Realm can be closed
        // before the callback reads them.
        realm.close();

        Map<String, Object> map = new HashMap<>();
        map.put("period", period);
        map.put("subject", subject);
        map.put("semester", semester);
        map.put("publisher", publisher);
        map.put("catalog", catalog);
        map.put("q", name);
        map.put("page", page);
        map.put("size", size);
        map.put("duration",duration);
        // dataIds is always sent as false; the other null filters go into the template as null
        // values.
        map.put("dataIds", false);
        TemplateManager.getAsync(
                "/tingke/my/courses?period={period}&subject={subject}&semester={semester}&publisher={publisher}&catalog={catalog}&q={q}&page={page}&size={size}&duration={duration}&dataIds={dataIds}",
                mPageType,
                new CallbackAdapter<Page<CourseRecord>>() {
                    @Override
                    public void onResponse(final Page<CourseRecord> response) {
                        Log.i(TAG, "onResponse: " + response);
                        mPtrLayout.refreshComplete();
                        // The cast requires the response to be a PageImpl; mPageCourseRecord keeps
                        // the last page.
                        mPageCourseRecord = (PageImpl<CourseRecord>) response;
                        //添加数据到集合mListCourseRecord中
                        if (mPageCourseRecord.getContent() != null) {
                            mListCourseRecord.addAll(mPageCourseRecord.getContent());
                            //判断是否已到达最后一页
                            if (mPageCourseRecord.getContent().size() == 0) { //到达最后一页
                                mListView.removeFooterView(mFootView);
                                mListView.removeFooterView(mFootViewNoMore);
                                mListView.addFooterView(mFootViewNoMore);
                            }
                        }
                        mMap = mPageCourseRecord.getContext();

                        // Page is iterable, so this walks the server records just added; they are
                        // the same objects already in mListCourseRecord.
                        for (CourseRecord cr : response) {
                            cr.restore(response.getContext());
                        }

                        for (String filename : listFilename) {
                            FileJsonUtil fileJsonUtil = new FileJsonUtil(SearchActivity.this, filename);
                            try {
                                final List<CourseRecord> localRecords = fileJsonUtil.loadCourseRecords();
                                for (CourseRecord cr : localRecords) {
                                    // With subject, semester and publisher always null and name
                                    // never null, this keeps a local record whose name contains
                                    // the query: searching "math" keeps "Applied math" but drops
                                    // "Physics". A failure while reading or matching is caught
                                    // below.
                                    if ((name == null && subject == null && semester == null && publisher == null) ||
                                            (subject == null || subject.equals(cr.getSubjectId())) &&
                                                    (semester == null || semester.equals(cr.getSemesterId())) &&
                                                    (publisher == null || publisher.equals(cr.getPublisherId())) &&
                                                    (name == null || cr.getName().contains(name))) {
                                        // "0" marks the record as local: the popup refuses to
                                        // export a record whose local value is set and uploads
                                        // only such records. The file name gives the folder to
                                        // delete later.
                                        cr.setLocal("0");
                                        //存本地时的文件位置
                                        cr.setFileName(filename);
                                        mListCourseRecord.add(cr);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("TAG", "读取本地json报错10" + e.getMessage(), e);
                            }
                        }
                        // Sorting runs over server and local records together, then removeCr takes
                        // uploading local records out, and only then is the loading footer
                        // removed, the flag cleared and the adapter notified.
                        sortData();//排序
                        removeCr();//从集合中移除需要上传的item放入另一个集合中做上传操作
                        mListView.removeFooterView(mFootView);
                        mIsLoading = false;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Log.e(TAG, "onFailure: " + e.getMessage(), e);
                        mPtrLayout.refreshComplete();
                        mListView.removeFooterView(mFootView);
                        mIsLoading = false;
                        // Steps back the page loadMore advanced, so that after page 3 fails the
                        // next load-more asks for page 3 again; a failed first page stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                },
                map
        );
    }


    // 按创建时间倒序排序
    public void sortData() {
        // Records with no usable time sort first, the rest newest first: times 09:00, none and
        // 10:00 order as none, 10:00, 09:00.
        if (mListCourseRecord != null) {
            Collections.sort(mListCourseRecord, new Comparator<CourseRecord>() {
                @Override
                public int compare(CourseRecord lhs, CourseRecord rhs) {
                    Date date1 = getTimeTx(lhs);
                    Date date2 = getTimeTx(rhs);
                    if (date1 == null && date2 == null) {
                        return 0;
                    } else if (date1 == null) {
                        return -1;
                    } else if (date2 == null) {
                        return 1;
                    } else {
                        return date2.compareTo(date1);
                    }
                }
            });
        }
    }

    // 时间转换
    public Date getTimeTx(CourseRecord m) {
        Date date = null;
        // A new formatter per call; formatting createTime and parsing it back yields a Date in
        // whole seconds, so two records created within the same second compare equal. A null
        // record, a null time or a parse failure gives null.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (m != null && m.getCreateTime() != null) {
            try {
                String strData = sim.format(m.getCreateTime());
                date = sim.parse(strData);
            } catch (ParseException e) {
            }
        }
        return date;
    }


    /**
     * 从集合中移除需要上传的item放入另一个集合中做上传操作
     */
    public void removeCr() {
        // Each call replaces the shared list with a new one, so it holds only this pass's records.
        // Only uploading records with a non-empty file name move; uploading records without one
        // stay in the list. Iterator.remove allows removal while walking the list.
        ApplicationUtil.mListPostCourseRecord = new ArrayList<>();
        for (Iterator<CourseRecord> iterCourseRecord = mListCourseRecord.iterator(); iterCourseRecord.hasNext(); ) {
            CourseRecord cr = iterCourseRecord.next();
            if (cr.isUploading()) {
                if (cr.getFileName() != null && !cr.getFileName().equals("")) {
                    ApplicationUtil.mListPostCourseRecord.add(cr);
                    iterCourseRecord.remove();
                }
            }
        }
    }

    @Override
    public void downArrowClick(View view, int position) {
        // The adapter reports the tapped arrow view and row position; the popup is built fresh for
        // each tap.
        showPopupOperation(view, position);
    }

    /**
     * The popup fills the screen and takes focus; every action reads
     * mListCourseRecord.get(position) when tapped, using the position captured when the popup
     * opened.
     */
    private  void  showPopupOperation(View v, final int position) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_main_operation, null, false);
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(this).inflate(R.layout.userinfo_layout, null);
        // The popup is shown below a newly inflated layout, not below the tapped row v.
        mPopupWindow.showAsDropDown(view);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View contentView = mPopupWindow.getContentView();
        LinearLayout llUpload = (LinearLayout) contentView.findViewById(R.id.ll_operation_upload);
        LinearLayout llExpord = (LinearLayout) contentView.findViewById(R.id.ll_operation_export);
        LinearLayout llDelete = (LinearLayout) contentView.findViewById(R.id.ll_operation_delete);
        LinearLayout llCheck = (LinearLayout) contentView.findViewById(R.id.ll_operation_check);
        LinearLayout llEdit = (LinearLayout) contentView.findViewById(R.id.ll_operation_edit);
        View viewBlank = contentView.findViewById(R.id.view_operation);
        // The blank area of the full-screen popup is the way to close it without choosing an
        // action.
        viewBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        //修改课程
        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Editing needs a logged-in user and a network; the record is passed to
                // TeacherInfoActivity as an extra.
                if (ApplicationUtil.user != null) {
                    if (Util.isNetworkAvailable(SearchActivity.this)) {
                        Intent i = new Intent(SearchActivity.this, TeacherInfoActivity.class);
                        i.putExtra("courseRecord", mListCourseRecord.get(position));
                        baseStartActivity(i);
                    } else {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alterLogin();
                }

            }
        });
        //查看教学设计
        llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (ApplicationUtil.user != null) {
                    if (Util.isNetworkAvailable(SearchActivity.this)) {
                        String designId = mListCourseRecord.get(position).getTeachingDesignId();
                        // A design can be opened only when the record has a non-empty design id;
                        // otherwise a toast says there is none.
                        if (designId != null && !designId.equals("")) {
                            Intent jiaoXueIn = new Intent(SearchActivity.this, DesignActivity.class);
                            jiaoXueIn.putExtra("listenId", designId);
                            baseStartActivity(jiaoXueIn);
                        } else {
                            Toast.makeText(SearchActivity.this, getResources().getString(R.string.not_design), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    alterLogin();
                }

            }

        });
        //导出课堂检测结果
        llExpord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (ApplicationUtil.user != null) {
                    // Local records must be uploaded before export; server records are downloaded
                    // as a .docx named by record id and opened through the intent from
                    // FileUtil.openFile.
                    if (mListCourseRecord.get(position).getLocal() != null) {
                        Toast.makeText(SearchActivity.this, R.string.please_upload, Toast.LENGTH_SHORT).show();
                    } else {
                        DialogUtils.show(SearchActivity.this);
                        TemplateManager.getRestOperations().executeAsync(
                                SearchActivity.this,
                                "/tingke/courses/" + mListCourseRecord.get(position).getId() + ".docx?download",
                                HttpMethod.GET,
                                null,
                                new RemoteFileExtractors(mListCourseRecord.get(position).getId(), ""),
                                new CallbackAdapter<File>() {
                                    @Override
                                    public void onResponse(File response) {
                                        DialogUtils.dismiss();
                                        try {
                                            startActivity(FileUtil.openFile(response.getAbsolutePath()));
                                            Toast.makeText(SearchActivity.this, "导出成功", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            Toast.makeText(SearchActivity.this, "请先下载打开Word的第三方应用", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(ServiceException e) {
                                        Log.e("TAG", "" + e.getMessage(), e);
                                        Toast.makeText(SearchActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
                                        DialogUtils.dismiss();
                                    }
                                }
                        );
                    }
                } else {
                    alterLogin();
                }

            }
        });

        //点击上传
        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (ApplicationUtil.user != null) {
                    // Uploading records are refused, local records start an upload through the
                    // adapter when a network is present, and server records get the not_update
                    // message.
                    if (mListCourseRecord.get(position).isUploading()) {
                        Toast.makeText(SearchActivity.this, R.string.uploading, Toast.LENGTH_SHORT).show();
                    } else {
                        if (mListCourseRecord.get(position).getLocal() != null) {
                            //上传文件
                            if (Util.isNetworkAvailable(SearchActivity.this)) {
                                mAdapter.initSaveCourseRecord(mListCourseRecord.get(position), position );
                            } else {
                                Toast.makeText(SearchActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                                Toast.makeText(SearchActivity.this, R.string.not_update, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    alterLogin();
                }

            }
        });

        //点击删除
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Uploading records cannot be deleted; others need a confirmation, and the login
                // check only runs after confirming.
                if (mListCourseRecord.get(position).isUploading()) {
                    Toast.makeText(SearchActivity.this, R.string.uploading, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SearchActivity.this);
                    dialog.setTitle(R.string.alter);
                    dialog.setMessage(R.string.ok_delete);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ApplicationUtil.user != null) {
                                DialogUtils.show(SearchActivity.this);
                                // A record with no file name lives on the server and is deleted
                                // with an HTTP DELETE, its row removed only on success; a local
                                // record's folder under the app's files directory is deleted and
                                // its row removed at once.
                                if (mListCourseRecord.get(position).getFileName() == null) {
                                    TemplateManager.getRestOperations().deleteAsync(
                                            "/tingke/course/" + mListCourseRecord.get(position).getId(),
                                            new Callback<Void>() {

                                                @Override
                                                public void onResponse(Void response) {
                                                    Toast.makeText(SearchActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                                    mListCourseRecord.remove(position);
                                                    mAdapter.notifyDataSetChanged();
                                                    DialogUtils.dismiss();
                                                }

                                                @Override
                                                public void onFailure(ServiceException e) {
                                                    DialogUtils.dismiss();
                                                }
                                            }
                                    );
                                } else {
                                    String path = getFilesDir().getAbsolutePath() + "/" + mListCourseRecord.get(position).getFileName();
                                    File file = new File(path);
                                    FileJsonUtil.deleteFolder(file);
                                    mListCourseRecord.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(SearchActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                                    DialogUtils.dismiss();
                                }
                            } else {
                                alterLogin();
                            }

                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            }
        });
    }


    private void alterLogin() {
        // Shown whenever an action needs a logged-in user and none is set; every text comes from
        // string resources.
        Util.DialogView(SearchActivity.this, getResources().getString(R.string.alter), getResources().getString(R.string.please_login), getResources().getString(R.string.yeah));
    }

}
