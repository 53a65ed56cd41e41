/*
 * Builds full-screen popup windows for picking areas, schools, course outline levels, professions,
 * sex, teachers and note types, and reports each pick through the default EventBus. Each show
 * method inflates a layout, wraps it in a focusable PopupWindow that fills the parent, and shows
 * it centred over the given view. It then fills the list with id popu_listview through a loader
 * chosen by type and attaches a click handler. Most loaders fetch through TemplateManager and set
 * the adapter inside the async callback. They store results in shared fields that updateContent
 * later indexes by click position, so a list must be loaded before its clicks are handled. A
 * separate address popup drives three linked WheelViews from the province tree in
 * ApplicationUtil.mapProvince, which initProvinceDatas turns into name and id lookup arrays and
 * maps.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.TeacherInfoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PopuCommonListViewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PopuCommonListViewTeacherAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PopuNoteListViewAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PopupAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SchoolListAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.City;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.County;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.PopuListEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.PopuTeacherCourseEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Profession;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Province;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.School;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SclaeListTag;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ArrayWheelAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.OnWheelChangedListener;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.WheelView;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.springframework.core.ParameterizedTypeReference;

/**
 * Po展示页面的工具类
 *         根据 ViewId,Type,数据，构造 popopwindow 页面
 */
public class PopuWindowUtil implements OnClickListener, OnWheelChangedListener {
	/**
	 * Used for inflating, building adapters and showing toasts; popuWindowAddress takes its own
	 * context parameter, which shadows this field inside that method only.
	 */
	private final Context context;
	/**
	 * Holds only the popup most recently shown, since every show method overwrites it. Every
	 * dismiss handler, including anonymous ones created for earlier popups, reads this field at
	 * click time and so dismisses whatever popup it holds then.
	 */
	private PopupWindow popWindow;
	private ListView xueduanListview;
	private ListView kemuListView;
	private ListView jiaocaiListview;
	private ListView xueqiListView;
	private ListView lvProfession;
	private ListView lvSex;
	private ListView unitListView;
	/**
	 * Filled by the province loader and sorted by numeric id; updateContent reads it for type 0 by
	 * click index, so its order must match the adapter rows.
	 */
	List<PopuListEntity> listShengfen;
	/**
	 * Filled by the county loader; updateContent reads it for type 5555 by click index.
	 */
	List<PopuListEntity> listQuxian;
	/**
	 * Filled by the city loader in response iteration order; updateContent reads it for type 1 by
	 * click index.
	 */
	List<PopuListEntity> listCity;
	/**
	 * Keyed by province name, holding that province's city names in the same order as the id array
	 * stored under the province id in mCitisDatasMapId.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();// 存放市
																					// 名称
																					// 的
																					// Map
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();// 存放区
																						// 名称
																						// 的
																						// Map

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * The province, city and district names and ids below track the current wheel selection and
	 * are read by the address confirm handler.
	 */
	private String mCurrentProviceName;// 省名称
	private String mCurrentCityName;// 市名称
	/**
	 * The district name and id start as empty strings; the confirm handler turns an empty id into
	 * 0 instead of parsing it.
	 */
	private String mCurrentDistrictName = ""; // 区名
	private String mCurrentDistrictId = "";
	private String mCurrentCityId;
	private String mCurrentProviceId;
	/**
	 * Teachers passed to initTeacherNamePopuContent; a type 3 pick posts the element from this
	 * list itself, not a copy.
	 */
	private List<User> mList = new ArrayList<User>();// 老师列表
	/**
	 * Keyed by province id, holding city ids parallel to the names in mCitisDatasMap.
	 */
	private Map<String, String[]> mCitisDatasMapId = new HashMap<String, String[]>();// 存放市
																						// ID
																						// 的
																						// Map
	private Map<String, String[]> mDistrictDatasMapId = new HashMap<String, String[]>();// 存放区 ID
	/**
	 * Parallel to mProvinceDatas and sorted the same way, so one wheel index picks both a province
	 * name and its id.
	 */
	private String[] mProvinceDatasId;
	private String[] mProvinceDatas;
	/**
	 * Type token for responses decoded as an id-to-name string map, shared by the province, city
	 * and county loaders.
	 */
	static ParameterizedTypeReference<HashMap<String, String>> parameterizedTypeReference = new ParameterizedTypeReference<HashMap<String, String>>() {
	};
	/**
	 * Type token for the school list response.
	 */
	ParameterizedTypeReference<List<School>> ParameterizedTypeReference1 = new ParameterizedTypeReference<List<School>>() {
	};
	List<School> listSchool = null;
	/**
	 * Type token for plain outline lists. Because this field has the same simple name as the
	 * class, that name in an expression inside this class means this field, as in the period,
	 * subject, publisher and grade loaders.
	 */
	ParameterizedTypeReference<List<Outline>> ParameterizedTypeReference = new ParameterizedTypeReference<List<Outline>>() {
	};
	/**
	 * Type token for the profession list, which the profession loader converts into outlines.
	 */
	ParameterizedTypeReference<List<Profession>> ptrProfession = new ParameterizedTypeReference<List<Profession>>() {
	};
	/**
	 * Type token for the paged catalog response used by the unit loaders.
	 */
	static ParameterizedTypeReference<Page<Outline>> Parameterize = new ParameterizedTypeReference<Page<Outline>>() {
	};
	/**
	 * Shared by every outline-style loader, and each new response replaces it. updateContent reads
	 * it for types 4 to 11, so it must hold the list that the current popup shows.
	 */
	private List<Outline> listOutline;
	/**
	 * Parallel to kemuNames: both arrays have 18 entries, and index i in one pairs with index i in
	 * the other.
	 */
	private String[] kemuIds = new String[] { "4001", "4002", "4003",
			"4004", "4005", "4006", "4007", "4008", "4009", "4010", "4011",
			"4012", "4013", "4014", "4015", "4016", "4017", "4018" };
	private String[] kemuNames = new String[] { "语文", "数学", "英语", "品德与生活",
			"品德与社会", "音乐", "美术", "生活与科技", "科学", "信息技术", "物理", "化学", "生物",
			"历史", "地理", "思想品德", "历史与社会", "政治", };

	/**
	 * Only stores the context; no popup or data exists until a show method runs.
	 */
	public PopuWindowUtil(Context context) {
		this.context = context;
	}

	/**
	 * 展示照片popupwindow页面
	 * 
	 * @param view
	 * @param viewid
	 * @param state
	 *            true 为照片选择，false 为保存笔记
	 */
	public void showPopupWindow(View view, int viewid, boolean state) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout root's own layout params; the PopupWindow
		// below sets MATCH_PARENT for both dimensions instead.
		View contentView = mLayoutInflater.inflate(viewid, null);
		// The true argument makes the popup focusable, so it takes key input and touches while
		// shown.
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable is set because, on older Android versions, outside-touch and
		// back-key dismissal of a PopupWindow only work when it has a background.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// ADJUST_RESIZE lets the popup shrink when the soft keyboard opens instead of being
		// covered by it.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// True wires the photo options (take photo, album, cancel); false wires the note-saving
		// options (upload, save, cancel).
		if (state) {
			initPhotoPopClick(contentView);
		} else {
			initSaveNotePopClick(contentView);
		}
	}

	public void popuWindowAddress(View view, User user, int viewid,
			final Context context) {
		// Inflation and the province wheel adapter use the context parameter, while updateCities
		// and updateAreas build their adapters with the field context.
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(viewid, null);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		FrameLayout cancel = (FrameLayout) contentView
				.findViewById(R.id.fl_cancel);
		TextView mTvConfirm = (TextView) contentView
				.findViewById(R.id.tv_confirm);
		TextView mTvCancel = (TextView) contentView
				.findViewById(R.id.tv_cancel);
		mViewProvince = (WheelView) contentView.findViewById(R.id.id_province);
		mViewCity = (WheelView) contentView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) contentView.findViewById(R.id.id_district);
		// 添加change事件
		setUpListener();
		// initProvinceDatas leaves mProvinceDatas unassigned when the province map is empty, and
		// any Throwable inside it is logged and swallowed. In either case the array can still be
		// null here, and the popup is closed at once.
		initProvinceDatas();
		if (mProvinceDatas == null) {
			popWindow.dismiss();
			return;
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities picks the province at the wheel's current item and ends by calling
		// updateAreas. The following call recomputes the city and district from the city wheel's
		// current item.
		updateCities();
		updateAreas();
		mTvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh User from the current selection fields rather than using the user
				// parameter, posts it with type 0, and closes the popup.
				User user = new User();
				user.setProvince(mCurrentProviceName);
				// All three ids go through Integer.parseInt. An empty city or district id, as set
				// for a province with no cities or a city with no districts, is posted as 0.
				user.setProvinceId(Integer.parseInt(mCurrentProviceId));
				user.setCity(mCurrentCityName);
				user.setCityId(mCurrentCityId.equals("") ? 0 : Integer.parseInt(mCurrentCityId));
				user.setCounty(mCurrentDistrictName);
				user.setCountyId(mCurrentDistrictId.equals("") ? 0 : Integer.parseInt(mCurrentDistrictId));
				// Type 0 is also the value updateContent sets for a single province pick, so a
				// subscriber receives both kinds of post as type 0 users.
				user.setType(0);
				EventBus.getDefault().post(user);
				popWindow.dismiss();
			}
		});
		// The cancel text and the fl_cancel frame below both close the popup without posting
		// anything.
		mTvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();

			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	// 添加change事件
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	// 改变监听时间
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by identity against the three fields set in popuWindowAddress.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// The district arrays are keyed by the current city's id, which updateAreas
			// set. newValue is the district wheel index into both, so both arrays must have the
			// same length and order.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityId)[newValue];
			mCurrentDistrictId = mDistrictDatasMapId.get(mCurrentCityId)[newValue];

		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// The current province wheel index selects from both parallel province arrays.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceId = mProvinceDatasId[pCurrent];
		// A province missing from the name map gets a single blank row, so the city wheel is never
		// given a null array.
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}

		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		// The city wheel is reset to its first row before updateAreas reads its current item.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// City names are looked up by province name and city ids by province id. initProvinceDatas
		// stores both under those keys for every province it processes.
		String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
		String[] cityIds = mCitisDatasMapId.get(mCurrentProviceId);
		// The length checks cover a province with no cities. For example, updateCities shows one
		// blank row at index 0, and cityNames.length is 0, so the city name and id become empty
		// strings. The district lookup for "" then finds nothing, and confirm posts city and
		// county ids of 0.
		mCurrentCityName = pCurrent < cityNames.length ? cityNames[pCurrent] : "";
		mCurrentCityId = pCurrent < cityIds.length ? cityIds[pCurrent] : "";
		String[] areas = mDistrictDatasMap.get(mCurrentCityId);
		String[] areas1 = mDistrictDatasMapId.get(mCurrentCityId);
		// A city with no entry in either district map gets one blank row and an empty id.
		if (areas == null) {
			areas = new String[] { "" };
		}
		if (areas1 == null) {
			areas1 = new String[] { "" };
		}
		// The district wheel is reset to row 0, so the current district is taken from index 0. An
		// empty array, as stored for a city with no districts, gives empty strings here.
		mCurrentDistrictName = areas.length > 0 ? areas[0] : "";
		mCurrentDistrictId = areas1.length > 0 ? areas1[0] : "";
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context,
				areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 展示 popupwindow 页面
	 * 
	 * @param view
	 *            页面
	 * @param type
	 *            选择类型
	 * @param viewid
	 *            布局文件
	 * @param outlingIdEntity
	 *            查询所需的各级 ID
	 */
	public void showPopupWindow(View view, int type, int viewid,
			OutlingIdEntity outlingIdEntity) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(viewid, null);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// No user list is passed, so this method only gives list data to types whose loaders fetch
		// or build their own data; the id-dependent loaders read their ids from outlingIdEntity.
		initPopuContent(type, contentView, null, outlingIdEntity); // 填充listview
		// Type 9 rows are handled by text through initPopNoteListViewClick; every other type goes
		// through updateContent by row index.
		if (9 == type) {
			initPopNoteListViewClick(contentView, type);
		} else {
			initPopCommonListViewClick(contentView, type);
		}
		// Every layout used with these show methods must contain btn_sure_chooseteacher, because
		// the button is looked up and wired unconditionally; onClick closes the popup for it.
		Button closeBtn = (Button) contentView
				.findViewById(R.id.btn_sure_chooseteacher);
		closeBtn.setOnClickListener(this);
	}
    public void showPopupAllLinkWindow(View view,int type,int viewid,String id){
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(viewid, null);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Loads units from the ids held by AllLinkActivity.saveCourseRecord's teacher rather than
		// from the arguments; the type still chooses the click handler.
		initUnitPopuAllLink(contentView);
		if (9 == type) {
			initPopNoteListViewClick(contentView, type);
		} else {
			initPopCommonListViewClick(contentView, type);
		}
		Button closeBtn = (Button) contentView
				.findViewById(R.id.btn_sure_chooseteacher);
		closeBtn.setOnClickListener(this);
	}

    public void showPopupCreateWindow(View view, int type, int viewid,String subjectid,String publishid,String semesterid) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(viewid, null);
        popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Loads units from the three given ids, each replaced by an empty string when null.
        initUnitPopuCreate(contentView,subjectid,publishid,semesterid);
        if (9 == type) {
            initPopNoteListViewClick(contentView, type);
        } else {
            initPopCommonListViewClick(contentView, type);
        }
        Button closeBtn = (Button) contentView
                .findViewById(R.id.btn_sure_chooseteacher);
        closeBtn.setOnClickListener(this);
    }

	public void showPopupSchool(View view, int type, int viewid, String id,
			int shengfen, int chengshi, int quxian) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(viewid, null);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Dispatches through initPopuCon, which passes the three area ids to the school loader; a
		// zero id becomes an empty query value there.
		initPopuCon(type, contentView, null, id, shengfen, chengshi, quxian); // 填充listview
		if (9 == type) {
			initPopNoteListViewClick(contentView, type);
		} else {
			initPopCommonListViewClick(contentView, type);
		}
		Button closeBtn = (Button) contentView
				.findViewById(R.id.btn_sure_chooseteacher);
		closeBtn.setOnClickListener(this);
	}

	public void showPopupSchoolNew(View view, int type, int viewid, String id,
			int shengfen, int chengshi, int quxian) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(viewid, null);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Runs the same steps as showPopupSchool with the same arguments.
		initPopuCon(type, contentView, null, id, shengfen, chengshi, quxian); // 填充listview
		if (9 == type) {
			initPopNoteListViewClick(contentView, type);
		} else {
			initPopCommonListViewClick(contentView, type);
		}
		Button closeBtn = (Button) contentView
				.findViewById(R.id.btn_sure_chooseteacher);
		closeBtn.setOnClickListener(this);
	}

	/**
	 * 弹出信息
	 */
	public void showScalePop(View view, int viewid, List<Outline> list,
			String tag) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(viewid, null);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Uses the given outline list directly, with a tag header row whose text is the tag
		// argument.
		ListView listView = (ListView) contentView.findViewById(R.id.popu_listview);
		final PopupAdapter popupAdapter = new PopupAdapter(list, context);
		listView.setAdapter(popupAdapter);
		View vg = LayoutInflater.from(context).inflate(R.layout.list_tag_view,
				null);
		TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
		tx.setText(tag);
		listView.addHeaderView(vg);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the header added above, so a tap on it is ignored and other positions
				// are shifted back by one; tapping position 3 posts the adapter item at index 2.
				if (position == 0)
					return;
				SclaeListTag sclaeListTag = new SclaeListTag();
				// Posts a SclaeListTag with tag 1 and the picked outline, then closes the popup.
				sclaeListTag.setTag(1);
				sclaeListTag.setOutline((Outline) popupAdapter
						.getItem(position - 1));
				EventBus.getDefault().post(sclaeListTag);
				popWindow.dismiss();
			}
		});
		Button closeBtn = (Button) contentView
				.findViewById(R.id.btn_sure_chooseteacher);
		closeBtn.setOnClickListener(this);
	}

	/**
	 * 数据填充
	 * 
	 * @param type
	 *            类型，标记各种选择类型 0-省份 1-地级市 2- 学校 3-教师 4－学段 5－学科 6-教材 7-学期 8-单元／课
	 *            9-笔记类型
	 * @param view
	 *            页面
	 * @param list
	 *            数据
	 * @param outlingIdEntity
	 *            查询所需的各级 ID
	 */
	public void initPopuContent(int type, View view, List<User> list,
			OutlingIdEntity outlingIdEntity) {
		// Dispatches on the type constants from ConstantUtil. The city, subject, publisher, grade,
		// unit and county cases read their ids from outlingIdEntity, so it must be non-null for
		// those types. A school type has no case here.
		switch (type) {
		case ConstantUtil.SHENGFEN_LISTVIEW_POPUWINDOW:
			initPressPopuContent(view);
			break;
		case ConstantUtil.CITY_LISTVIEW_POPUWINDOW:
			initCityPopuContent(view, outlingIdEntity.getShengId());
			break;
		case ConstantUtil.TEACHER_LISTVIEW_POPUWINDOW:
			initTeacherNamePopuContent(view, list);
			break;
		case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW:
			initPeriodPopuContent(view);
			break;
		case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
			initSubjectPopuContent(view, outlingIdEntity.getPeriodId());
			break;
		case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW:
			initPressShePopuContent(view, outlingIdEntity.getSubjectId());
			break;
		case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW:
			initGradePopuContent(view, outlingIdEntity.getPeriodId());
			break;
		case ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW:
			initUnitPopuContent(view, outlingIdEntity);
			break;
		case ConstantUtil.BIJI_LISTVIEW_POPUWINDOW:
			initNotePopuContent(view);
			break;
		// 职业
		case ConstantUtil.PROFESSION_LISTVIEW_POPUWINDOW:
			initProfessionPopuContent(view);
			break;
		// 性别
		case ConstantUtil.SEX_LISTVIEW_POPUWINDOW:
			initSexPopuContent(view);
			break;
		case ConstantUtil.QUXIAN:
			initQuxianPopuContent(view, outlingIdEntity.getShiId());
			break;
		default:
			break;
		}
	}

	/**
	 * 数据填充
	 * 
	 * @param type
	 *            类型，标记各种选择类型 0-省份 1-地级市 2- 学校 3-教师 4－学段 5－学科 6-教材 7-学期 8-单元／课 9-笔记类型
	 * @param view
	 *            页面
	 * @param list
	 *            数据
	 */
	public void initPopuCon(int type, View view, List<User> list, String id,
			int shengfen, int chengshi, int quxian) {
		// Same dispatch as initPopuContent, except that one id string serves several lookups: the
		// province id for cities, the subject id for publishers, the period id for grades and the
		// city id for counties. Subjects always get an empty period and units get an empty
		// OutlingIdEntity.
		switch (type) {
		case ConstantUtil.SHENGFEN_LISTVIEW_POPUWINDOW:
			initPressPopuContent(view);
			break;
		case ConstantUtil.CITY_LISTVIEW_POPUWINDOW:
			initCityPopuContent(view, id);
			break;
		case ConstantUtil.SCHOOL_LISTVIEW_POPUWINDOW:
			initSchoolPopuConten(view, id, shengfen, chengshi, quxian);
			break;
		case ConstantUtil.TEACHER_LISTVIEW_POPUWINDOW:
			initTeacherNamePopuContent(view, list);
			break;
		case ConstantUtil.XUEDUAN_LISTVIEW_POPUWINDOW:
			initPeriodPopuContent(view);
			break;
		case ConstantUtil.KEMU_LISTVIEW_POPUWINDOW:
			initSubjectPopuContent(view, "");
			break;
		case ConstantUtil.CHUBANSHE_LISTVIEW_POPUWINDOW:
			initPressShePopuContent(view, id);
			break;
		case ConstantUtil.NIANJI_LISTVIEW_POPUWINDOW:
			initGradePopuContent(view, id);
			break;
		case ConstantUtil.DANYUAN_LISTVIEW_POPUWINDOW:
			initUnitPopuContent(view, new OutlingIdEntity());
			break;
		case ConstantUtil.BIJI_LISTVIEW_POPUWINDOW:
			initNotePopuContent(view);
			break;
		// 职业
		case ConstantUtil.PROFESSION_LISTVIEW_POPUWINDOW:
			initProfessionPopuContent(view);
			break;
		// 性别
		case ConstantUtil.SEX_LISTVIEW_POPUWINDOW:
			initSexPopuContent(view);
			break;
		case ConstantUtil.QUXIAN:
			initQuxianPopuContent(view, id);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取省份
	 * 
	 * @param view
	 */
	public void initPressPopuContent(View view) {
		// A new list is created before the request, so a click arriving before the response finds
		// an empty list.
		listShengfen = new ArrayList<PopuListEntity>();
		TemplateManager.getClientRestOperations().getAsync(
				"/area/provinces",
				parameterizedTypeReference,
				new CallbackAdapter<HashMap<String, String>>() {
					public void onResponse(HashMap<String, String> response) {
						Set<String> set = response.keySet();
						// The response map's key order is arbitrary, so the entries are copied
						// into an array and sorted by numeric id below.
						for (String key : set) {
							PopuListEntity entity = new PopuListEntity(key,
									response.get(key));
							Log.e("TAG", "!!!!!!" + response.get(key));
							listShengfen.add(entity);
						}
						// An empty response leaves the list without an adapter and shows nothing.
						if (listShengfen.size() > 0) {
							int length = listShengfen.size();
							PopuListEntity[] temp = new PopuListEntity[listShengfen
									.size()];
							for (int i = 0; i < length; i++) {
								temp[i] = listShengfen.get(i);
							}
							// Exchange sort by numeric id. For example, ids 11, 2, 5: at i=0, 11>2
							// swaps to 2, 11, 5; at i=1, 11>5 swaps to 2, 5, 11. Every id must
							// parse as an integer, or parseInt throws inside the callback.
							for (int i = 0; i < length; i++) {
								for (int j = i + 1; j < length; j++) {
									Integer tempInt = Integer
											.parseInt(temp[i].getId());
									Integer tempInt2 = Integer
											.parseInt(temp[j].getId());
									if (tempInt > tempInt2) {
										PopuListEntity tempstr = temp[i];
										temp[i] = temp[j];
										temp[j] = tempstr;
									}
								}
							}
							// 按 ID 升序排列
							listShengfen = new ArrayList<PopuListEntity>();
							for (int i = 0; i < length; i++) {
								listShengfen.add(temp[i]);
							}
							PopuCommonListViewAdapter popuCommonListViewAdapter = new PopuCommonListViewAdapter(
									listShengfen, context);
							ListView listView = (ListView) view
									.findViewById(R.id.popu_listview);
							listView.setAdapter(popuCommonListViewAdapter);
						}
					}

					// A failed request shows a network toast and logs the exception; the list
					// stays empty.
					public void onFailure(ServiceException e) {
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
						Log.e("TAG", e.getMessage() + "", e);

					};
				});
	}

	/**
	 * 教师姓名
	 * 
	 * @param view
	 */
	public void initTeacherNamePopuContent(View view, List<User> list) {
		// The list is kept so that a type 3 pick can return the same User object from it by index.
		mList = list;
		PopuCommonListViewTeacherAdapter popuCommonListViewTeacherAdapter = new PopuCommonListViewTeacherAdapter(
				list, context);
		ListView listView = (ListView) view.findViewById(R.id.popu_listview);
		listView.setAdapter(popuCommonListViewTeacherAdapter);
	}

	/**
	 * 城市
	 * 
	 * @param view
	 */
	public void initCityPopuContent(View view, String id) {
		// Unlike provinces, cities are not sorted. Rows follow the response map's iteration order,
		// and listCity uses the same order, so indices still match.
		listCity = new ArrayList<PopuListEntity>();
		TemplateManager.getClientRestOperations().getAsync(
				"/area/province/" + id + "/cities",
				parameterizedTypeReference,
				new CallbackAdapter<HashMap<String, String>>() {
					public void onResponse(HashMap<String, String> response) {
						Set<String> set = response.keySet();
						for (String key : set) {
							PopuListEntity entity = new PopuListEntity(key,
									response.get(key));
							listCity.add(entity);
						}
						if (listCity.size() > 0) {
							PopuCommonListViewAdapter popuCommonListViewAdapter = new PopuCommonListViewAdapter(
									listCity, context);
							ListView listView = (ListView) view
									.findViewById(R.id.popu_listview);
							listView.setAdapter(popuCommonListViewAdapter);
						}
					}

					// A failed request only shows a toast; listCity stays empty.
					public void onFailure(ServiceException e) {
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
					};
				});
	}

	/**
	 * 区县
	 * 
	 * @param view
	 */
	public void initQuxianPopuContent(View view, String id) {
		// County rows are filled the same way; listQuxian backs the type 5555 branch of
		// updateContent.
		listQuxian = new ArrayList<PopuListEntity>();
		TemplateManager.getClientRestOperations().getAsync(
				"/area/city/" + id + "/counties",
				parameterizedTypeReference,
				new CallbackAdapter<HashMap<String, String>>() {
					public void onResponse(HashMap<String, String> response) {
						Set<String> set = response.keySet();
						for (String key : set) {
							PopuListEntity entity = new PopuListEntity(key,
									response.get(key));
							listQuxian.add(entity);
						}
						if (listQuxian.size() > 0) {
							PopuCommonListViewAdapter popuCommonListViewAdapter = new PopuCommonListViewAdapter(
									listQuxian, context);
							ListView listView = (ListView) view
									.findViewById(R.id.popu_listview);
							listView.setAdapter(popuCommonListViewAdapter);
						}
					}

					public void onFailure(ServiceException e) {
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
					};
				});
	}

	/**
	 * 学校
	 * 
	 * @param view
	 */
	public void initSchoolPopuConten(View view, String id, int shengfen, int chengshi, int quxian) {
		// A zero id means no filter and is sent as an empty value; for example, 11, 0, 0 sends
		// province "11", city "" and county "".
		Map<String, Object> map = new HashMap<String, Object>();
		if (shengfen != 0) {
			map.put("province", shengfen + "");
		} else {
			map.put("province", "");
		}
		if (chengshi != 0) {
			map.put("city", chengshi + "");
		} else {
			map.put("city", "");
		}
		if (quxian != 0) {
			map.put("county", quxian + "");
		} else {
			map.put("county", "");
		}
		// The map supplies the values for the {province}, {city} and {county} placeholders in the
		// path.
		TemplateManager.getClientRestOperations().getAsync(
				"/schools?province={province}&city={city}&county={county}",
				ParameterizedTypeReference1,
				new CallbackAdapter<List<School>>() {
					@Override
					public void onResponse(List<School> response) {
						// listSchool is replaced even by a null response, so an earlier school
						// list is not kept.
						listSchool = response;
						if (listSchool != null) {
							if (listSchool.size() > 0) {
								SchoolListAdapter popuCommonListViewAdapter = new SchoolListAdapter(
										listSchool, context);
								ListView listView = (ListView) view
										.findViewById(R.id.popu_listview);
								listView.setAdapter(popuCommonListViewAdapter);
								View vg = LayoutInflater.from(context).inflate(
										R.layout.list_tag_view, null);
								TextView tx = (TextView) vg
										.findViewById(R.id.tv_tag);
								tx.setText("学校");
								// The header goes to row 0 after the adapter is set; the common
								// click handler subtracts the header count, so indices into
								// listSchool line up.
								listView.addHeaderView(vg);
							} else {
								// Both an empty list and a null response give the same no-school
								// toast and no adapter.
								Toast.makeText(context, "此地区无学校",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "此地区无学校",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
					}
				}, map);
	}

	/**
	 * 执教教师
	 * 
	 * @param view
	 */
	public void initTeacherPopuContent(View view) {
		// Fills the list with teacher entries from PopuWindowEntityUtil without any request.
		PopuCommonListViewAdapter popuCommonListViewAdapter = new PopuCommonListViewAdapter(
				PopuWindowEntityUtil.getTeacherListEntities(context), context);
		ListView listView = (ListView) view.findViewById(R.id.popu_listview);
		listView.setAdapter(popuCommonListViewAdapter);
	}

	/**
	 * 学段
	 * 
	 * @param view
	 */
	public void initPeriodPopuContent(View view) {
		// The ListView is kept in a field so the async callback can reach it after this method
		// returns.
		xueduanListview = (ListView) view.findViewById(R.id.popu_listview);
		// The progress dialog shown here is dismissed on both success and failure.
		DialogUtils.show(context);
		TemplateManager.getClientRestOperations().getAsync(
				"/shangke/outlines/periods", ParameterizedTypeReference,
				new CallbackAdapter<List<Outline>>() {
					@Override
					public void onResponse(List<Outline> response) {
						// The response becomes the shared listOutline, which updateContent later
						// indexes for the period pick.
						listOutline = response;
						PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
								listOutline, context);
						xueduanListview.setAdapter(popuCommonListViewAdapter);
						View vg = LayoutInflater.from(context).inflate(
								R.layout.list_tag_view, null);
						TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
						tx.setText("学段");
						xueduanListview.addHeaderView(vg);
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				});
	}

	/**
	 * 职业
	 * 
	 * @param view
	 */
	public void initProfessionPopuContent(View view) {
		lvProfession = (ListView) view.findViewById(R.id.popu_listview);
		DialogUtils.show(context);
		TemplateManager.getClientRestOperations().getAsync(
				"/professions", ptrProfession,
				new CallbackAdapter<List<Profession>>() {
					@Override
					public void onResponse(List<Profession> response) {
						List<Profession> list = response;
						// Each profession becomes an outline with its id and name, and an extra
						// other entry is appended; three professions give four rows plus the
						// header.
						listOutline = new ArrayList<Outline>();
						for (Profession profession : list) {
							listOutline.add(new Outline(profession.getId(),
									profession.getProfession()));
						}
						listOutline.add(new Outline("other", "其他"));
						PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
								listOutline, context);
						lvProfession.setAdapter(popuCommonListViewAdapter);
						View vg = LayoutInflater.from(context).inflate(
								R.layout.list_tag_view, null);
						TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
						tx.setText("职业");
						lvProfession.addHeaderView(vg);
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				});
	}

	/**
	 * 性别
	 * 
	 * @param view
	 */
	public void initSexPopuContent(View view) {
		// Two fixed entries, no request; the dismiss call at the end runs without a matching show
		// in this method.
		listOutline = new ArrayList<Outline>();
		listOutline.add(new Outline("Male", "男"));
		listOutline.add(new Outline("Female", "女"));
		lvSex = (ListView) view.findViewById(R.id.popu_listview);
		PopupAdapter popuCommonListViewAdapter = new PopupAdapter(listOutline,
				context);
		lvSex.setAdapter(popuCommonListViewAdapter);
		View vg = LayoutInflater.from(context).inflate(R.layout.list_tag_view,
				null);
		TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
		tx.setText("性别");
		lvSex.addHeaderView(vg);
		DialogUtils.dismiss();
	}

	/**
	 * 学科
	 * 
	 * @param view
	 *            页面
	 * @param periodId
	 *            学段 ID，为 null 时查询全部学科
	 */
	public void initSubjectPopuContent(View view, String periodId) {
		// The header is added before the request, so it is present even if the request fails.
		kemuListView = (ListView) view.findViewById(R.id.popu_listview);
		listOutline = new ArrayList<Outline>();
		View vg = LayoutInflater.from(context).inflate(R.layout.list_tag_view,
				null);
		TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
		tx.setText("学科");
		kemuListView.addHeaderView(vg);
		// Uses the static TemplateManager.getAsync rather than getClientRestOperations. A null
		// period is sent as an empty value; no progress dialog is shown, but both callbacks
		// dismiss one.
		TemplateManager.getAsync(
				"/outlines/codes/subjects?period="
						+ (periodId == null ? "" : periodId),
				ParameterizedTypeReference,
				new CallbackAdapter<List<Outline>>() {
					@Override
					public void onResponse(List<Outline> response) {
						listOutline = response;
						for (int i = 0; i < listOutline.size(); i++) {
							Log.e("TAG", listOutline.get(i).getName() + "："
									+ listOutline.get(i).getId());
						}
						PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
								listOutline, context);
						kemuListView.setAdapter(popuCommonListViewAdapter);
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Toast.makeText(context, "网络好像有问题哦..",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				});
	}

	/**
	 * 出版社，教材
	 * 
	 * @param view
	 * @param subJectId
	 */
	public void initPressShePopuContent(View view, String subJectId) {
		// The publisher list is requested with the subject id appended directly to the query
		// string.
		jiaocaiListview = (ListView) view.findViewById(R.id.popu_listview);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subject", subJectId);
		DialogUtils.show(context);
		TemplateManager.getClientRestOperations().getAsync(
				"/shangke/outlines/publishers?subject=" + subJectId,
				ParameterizedTypeReference,
				new CallbackAdapter<List<Outline>>() {
					@Override
					public void onResponse(List<Outline> response) {
						listOutline = response;
						PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
								listOutline, context);
						jiaocaiListview.setAdapter(popuCommonListViewAdapter);
						View vg = LayoutInflater.from(context).inflate(
								R.layout.list_tag_view, null);
						TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
						tx.setText("教材");
						jiaocaiListview.addHeaderView(vg);
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				});
	}

	/**
	 * 年级册
	 * 
	 * @param view
	 * @param id
	 *            学段 ID
	 */
	public void initGradePopuContent(View view, String id) {
		// Grades are requested with the given period id appended directly to the query string.
		xueqiListView = (ListView) view.findViewById(R.id.popu_listview);

		DialogUtils.show(context);
		TemplateManager.getClientRestOperations().getAsync(
				"/outlines/codes/semesters?period=" + id,
				ParameterizedTypeReference,
				new CallbackAdapter<List<Outline>>() {
					@Override
					public void onResponse(List<Outline> response) {
						listOutline = response;
						PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
								listOutline, context);
						xueqiListView.setAdapter(popuCommonListViewAdapter);
						View vg = LayoutInflater.from(context).inflate(
								R.layout.list_tag_view, null);
						TextView tx = (TextView) vg.findViewById(R.id.tv_tag);
						tx.setText("年级/册");
						xueqiListView.addHeaderView(vg);
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				});
	}

	/**
	 * 单元／课
	 * 
	 * @param view
	 * @param outlingIdEntity
	 *            实体
	 */
	public void initUnitPopuContent(View view, OutlingIdEntity outlingIdEntity) {
		// The map fills the catalog path's placeholders. Only page 1 with a page size of 99 is
		// requested, so entries beyond that page are not fetched.
		unitListView = (ListView) view.findViewById(R.id.popu_listview);
		DialogUtils.show(context);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("subject", outlingIdEntity.getSubjectId());
		map.put("publisher", outlingIdEntity.getPublisherId());
		map.put("semester", outlingIdEntity.getSemesterId());
		map.put("page", "1");
		map.put("size", "99");
		TemplateManager.getClientRestOperations()
				.getAsync(
						"/catalogs?subject={subject}&publisher={publisher}&semester={semester}&page={page}&size={size}",
						Parameterize,
						new CallbackAdapter<Page<Outline>>() {
							@Override
							public void onResponse(Page<Outline> response) {
								// The page's content becomes listOutline. An empty page shows a
								// no-information toast and sets no adapter, but still dismisses
								// the dialog.
								listOutline = response.getContent();
								if (listOutline.size() > 0) {
									PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
											listOutline, context);
									unitListView
											.setAdapter(popuCommonListViewAdapter);
									View vg = LayoutInflater.from(context)
											.inflate(R.layout.list_tag_view,
													null);
									TextView tx = (TextView) vg
											.findViewById(R.id.tv_tag);
									tx.setText("单元/课");
									unitListView.addHeaderView(vg);
								} else {
									Toast.makeText(context, "目前没有信息",
											Toast.LENGTH_SHORT).show();
								}
								DialogUtils.dismiss();
							}

							@Override
							public void onFailure(ServiceException e) {
								super.onFailure(e);
								Log.e("TAG", e.getMessage() + "", e);
								Toast.makeText(context, "网络好像有问题哦...",
										Toast.LENGTH_SHORT).show();
								DialogUtils.dismiss();
							}
						}, map);
	}

	/**
	 * 单元／课 用于全链接
	 * 
	 * @param view
	 */
	public void initUnitPopuAllLink(View view) {
		// Reads the ids from the static AllLinkActivity.saveCourseRecord teacher, which must
		// already be set; each null id is sent as an empty value.
		unitListView = (ListView) view.findViewById(R.id.popu_listview);
		DialogUtils.show(context);
		Map<String, Object> map = new HashMap<String, Object>();
		if (AllLinkActivity.saveCourseRecord.getTeacher().getSubjectId() != null) {
			map.put("subject", AllLinkActivity.saveCourseRecord.getTeacher()
					.getSubjectId());
		} else {
			map.put("subject", "");
		}
		if (AllLinkActivity.saveCourseRecord.getTeacher().getPublisherId() != null) {
			map.put("publisher", AllLinkActivity.saveCourseRecord.getTeacher()
					.getPublisherId());
		} else {
			map.put("publisher", "");
		}
		if (AllLinkActivity.saveCourseRecord.getTeacher().getSemesterId() != null) {
			map.put("semester", AllLinkActivity.saveCourseRecord.getTeacher()
					.getSemesterId());
		} else {
			map.put("semester", "");
		}
		map.put("page", "1");
		map.put("size", "99");
		TemplateManager.getClientRestOperations()
				.getAsync(
						"/catalogs?subject={subject}&publisher={publisher}&semester={semester}&page={page}&size={size}",
						Parameterize,
						new CallbackAdapter<Page<Outline>>() {
							@Override
							public void onResponse(Page<Outline> response) {
								listOutline = response.getContent();
								if (listOutline.size() > 0) {
									PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
											listOutline, context);
									unitListView
											.setAdapter(popuCommonListViewAdapter);
									View vg = LayoutInflater.from(context)
											.inflate(R.layout.list_tag_view,
													null);
									TextView tx = (TextView) vg
											.findViewById(R.id.tv_tag);
									tx.setText("单元/课");
									unitListView.addHeaderView(vg);
								} else {
									Toast.makeText(context, "目前没有信息",
											Toast.LENGTH_SHORT).show();
								}
								DialogUtils.dismiss();
							}

							@Override
							public void onFailure(ServiceException e) {
								super.onFailure(e);
								Log.e("TAG", e.getMessage() + "", e);
								Toast.makeText(context, "网络好像有问题哦...",
										Toast.LENGTH_SHORT).show();
								DialogUtils.dismiss();
							}
						}, map);
	}

    public void initUnitPopuCreate(View view,String subjectid,String publishid,String semesterid){
        // Same catalog request as the other unit loaders, with the ids taken from the arguments;
        // nulls are sent as empty values.
        unitListView = (ListView) view.findViewById(R.id.popu_listview);
        DialogUtils.show(context);
        Map<String, Object> map = new HashMap<String, Object>();
        if (subjectid !=null){
            map.put("subject",subjectid);
        }else {
            map.put("subject", "");
        }
        if (publishid !=null){
            map.put("publisher",publishid);
        }else {
            map.put("publisher","");
        }
        if (semesterid !=null){
            map.put("semester",semesterid);
        }else {
            map.put("semester","");
        }
        map.put("page","1");
        map.put("size","99");
        TemplateManager.getClientRestOperations().getAsync(
                "/catalogs?subject={subject}&publisher={publisher}&semester={semester}&page={page}&size={size}",
                Parameterize,
                new CallbackAdapter<Page<Outline>>() {
                    @Override
                    public void onResponse(Page<Outline> response) {
                        listOutline = response.getContent();
                        if (listOutline.size() > 0) {
                            PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
                                    listOutline, context);
                            unitListView
                                    .setAdapter(popuCommonListViewAdapter);
                            View vg = LayoutInflater.from(context)
                                    .inflate(R.layout.list_tag_view,
                                            null);
                            TextView tx = (TextView) vg
                                    .findViewById(R.id.tv_tag);
                            tx.setText("单元/课");
                            unitListView.addHeaderView(vg);
                        } else {
                            Toast.makeText(context, "目前没有信息",
                                    Toast.LENGTH_SHORT).show();
                        }
                        DialogUtils.dismiss();
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        super.onFailure(e);
                        Log.e("TAG", e.getMessage() + "", e);
                        // On failure this loader shows the same no-information toast as an empty
                        // result, not the network toast.
                        Toast.makeText(context, "目前没有信息",
                                Toast.LENGTH_SHORT).show();
                        DialogUtils.dismiss();
                    }
                }, map);
    }
	/**
	 * 单元／课 用于用户信息
	 * 
	 * @param view
	 */
	public void initUnitPopuUserinfo(View view) {
		// Reads the ids from the static TeacherInfoActivity.courseRecord teacher, which must
		// already be set, and requests through the static TemplateManager.getAsync.
		unitListView = (ListView) view.findViewById(R.id.popu_listview);
		DialogUtils.show(context);
		Map<String, Object> map = new HashMap<String, Object>();
		if (TeacherInfoActivity.courseRecord.getTeacher().getSubjectId() != null) {
			map.put("subject", TeacherInfoActivity.courseRecord.getTeacher()
					.getSubjectId());
		} else {
			map.put("subject", "");
		}
		if (TeacherInfoActivity.courseRecord.getTeacher().getPublisherId() != null) {
			map.put("publisher", TeacherInfoActivity.courseRecord.getTeacher()
					.getPublisherId());
		} else {
			map.put("publisher", "");
		}
		if (TeacherInfoActivity.courseRecord.getTeacher().getSemesterId() != null) {
			map.put("semester", TeacherInfoActivity.courseRecord.getTeacher()
					.getSemesterId());
		} else {
			map.put("semester", "");
		}
		map.put("page", "1");
		map.put("size", "99");
		TemplateManager.getAsync(
				"/catalogs?subject={subject}&publisher={publisher}&semester={semester}&page={page}&size={size}",
				Parameterize,
				new CallbackAdapter<Page<Outline>>() {
					@Override
					public void onResponse(Page<Outline> response) {
						listOutline = response.getContent();
						if (listOutline.size() > 0) {
							PopupAdapter popuCommonListViewAdapter = new PopupAdapter(
									listOutline, context);
							unitListView
									.setAdapter(popuCommonListViewAdapter);
							View vg = LayoutInflater.from(context).inflate(
									R.layout.list_tag_view, null);
							TextView tx = (TextView) vg
									.findViewById(R.id.tv_tag);
							tx.setText("单元/课");
							unitListView.addHeaderView(vg);
						} else {
							Toast.makeText(context, "目前没有信息",
									Toast.LENGTH_SHORT).show();
						}
						DialogUtils.dismiss();
					}

					@Override
					public void onFailure(ServiceException e) {
						super.onFailure(e);
						Log.e("TAG", e.getMessage() + "", e);
						Toast.makeText(context, "网络好像有问题哦...",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismiss();
					}
				}, map);
	}

	/**
	 * 笔记
	 * 
	 * @param view
	 */
	public void initNotePopuContent(View view) {
		// Note types come from PopuWindowEntityUtil with no request; their clicks are read by text
		// in initPopNoteListViewClick.
		PopuNoteListViewAdapter popuBiJiListViewAdapter = new PopuNoteListViewAdapter(
				PopuWindowEntityUtil.getNoteListEntities(context), context);
		ListView listView = (ListView) view.findViewById(R.id.popu_listview);
		listView.setAdapter(popuBiJiListViewAdapter);
	}

	public void initPhotoPopClick(View view) {
		TextView photograph;
		TextView albums;
		LinearLayout cancel;
		// The photo layout must contain photograph, albums and cancel; the first two only show a
		// toast, and only cancel closes the popup.
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
			}
		});
		albums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "相册", Toast.LENGTH_SHORT).show();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	public void initSaveNotePopClick(View view) {
		TextView upLoad;
		TextView save;
		LinearLayout cancel;
		upLoad = (TextView) view.findViewById(R.id.upload);
		save = (TextView) view.findViewById(R.id.save);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);

		// Upload posts an empty CourseRecord and leaves the popup open; save only shows a toast,
		// and cancel closes the popup.
		upLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new CourseRecord());
			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "仅保存", Toast.LENGTH_SHORT).show();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * pop 数据选择 点击事件 用于处理地区，课程数据，单元／课等点击事件
	 * 
	 * @param view
	 *            页面布局类型，不同的类型，功能不同
	 * @param type
	 *            选择的数据类型
	 */
	public void initPopCommonListViewClick(View view, final int type) {
		ListView listView = (ListView) view.findViewById(R.id.popu_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Loaders that add a tag header put it at row 0. Header rows are therefore ignored,
				// and the other rows map to data indices after subtracting the header count.
				int index = position - ((ListView) parent).getHeaderViewsCount();
				if (index < 0)
					return;
				// The row view and the header-adjusted index go to both steps before the popup
				// closes; with one header row, a tap at position 3 uses index 2.
				setApplicationContent(type, itemView, index);
				updateContent(itemView, type, index);
				popWindow.dismiss();
			}
		});
	}

	/**
	 * pop 数据选择点击事件，用于批注笔记和课堂笔记
	 * 
	 * @param view
	 *            页面布局类型，
	 * @param type
	 *            选择的数据类型
	 */
	public void initPopNoteListViewClick(View view, final int type) {
		ListView listView = (ListView) view.findViewById(R.id.popu_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The note type is derived from the tapped row's item_tx text, not its position,
				// so header rows or reordering do not affect it.
				TextView tx = (TextView) view.findViewById(R.id.item_tx);
				// 按所选笔记类型发送事件
				EventBus.getDefault().post(
						new BiJiEventEntity(getTxType(tx.getText().toString())));
				popWindow.dismiss();
			}
		});
	}

	public int getTxType(String str) {
		// Maps the five note-type labels to 10 through 14; any other text yields 0, for example
		// "学生活动" gives 11.
		int dtype = 0;
		switch (str) {
		case "教师活动":
			dtype = 10;
			break;
		case "学生活动":
			dtype = 11;
			break;
		case "师生互动":
			dtype = 12;
			break;
		case "媒体设备":
			dtype = 13;
			break;
		case "听课者反思":
			dtype = 14;
			break;
		}
		return dtype;
	}

	public void setApplicationContent(int type, View itemView, int position) {
		TextView view = (TextView) itemView.findViewById(R.id.tx_listview_popu);
	}

	public void updateContent(View view, int type, int position) {
		// The tapped row's text supplies the display name for province, city, county and school
		// picks; ids come from the matching list at the same index.
		TextView tx = (TextView) view.findViewById(R.id.tx_listview_popu);
		User user = new User();
		PopuTeacherCourseEntity popuTeacherCourseEntity = new PopuTeacherCourseEntity();
		Outline entity = null;
		// Types 4 to 11 take the outline at the index from listOutline; type 9 reaches none of the
		// branches below, so it posts nothing here.
		if (listOutline != null && type >= 4 && type <= 11) {
			entity = listOutline.get(position);
		}
		// Type 0 reads listShengfen, which was sorted into the same order the adapter shows.
		if (type == 0) {
			user.setProvinceId(Integer.parseInt(listShengfen.get(position)
					.getId()));
			user.setProvince(tx.getText().toString());
			user.setType(type);
			EventBus.getDefault().post(user);
		} else if (type == 1) {
			user.setCity(tx.getText().toString());
			user.setCityId(Integer.parseInt(listCity.get(position).getId()));
			user.setType(type);
			EventBus.getDefault().post(user);
		} else if (type == 5555) {
			user.setCounty(tx.getText().toString());
			user.setCountyId(Integer.parseInt(listQuxian.get(position).getId()));
			user.setType(type);
			EventBus.getDefault().post(user);
		} else if (type == 2) {
			user.setSchool(tx.getText().toString());
			user.setType(type);
			// The school id comes from listSchool, whose order matches the rows after the header
			// adjustment.
			user.setSchoolId(listSchool.get(position).getId());
			EventBus.getDefault().post(user);
		} else if (type == 3) {
			// Posts the stored User itself after setting its type, so the type also stays set on
			// the object in mList.
			User user1 = mList.get(position);
			user1.setType(type);
			EventBus.getDefault().post(user1);
		} else if (type == 4) {
			// Types 4 to 8, 10 and 11 set the type on the outline held in listOutline and post
			// that same object; for example, type 5 at index 2 posts listOutline.get(2) with type
			// 5.
			entity.setType(type);
			EventBus.getDefault().post(entity);
		} else if (type == 5) {
			entity.setType(type);
			EventBus.getDefault().post(entity);
		} else if (type == 6) {
			entity.setType(type);
			EventBus.getDefault().post(entity);
		} else if (type == 7) {
			entity.setType(type);
			EventBus.getDefault().post(entity);
			Log.e("TAG", "a" + ApplicationUtil.user);
		} else if (type == 8) {
			entity.setType(type);
			EventBus.getDefault().post(entity);
		} else if (type == 10) {
			entity.setType(type);
			EventBus.getDefault().post(entity);
		} else if (type == 11) {
			entity.setType(type);
			EventBus.getDefault().post(entity);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled; clicks from any other view id do nothing.
		switch (v.getId()) {
		case R.id.btn_sure_chooseteacher:
			popWindow.dismiss();
			break;
		}
	}

	private void initProvinceDatas() {
		try {
			// An empty province map only shows a toast, so the province arrays keep their previous
			// values, which are null on the first call.
			if (ApplicationUtil.mapProvince.size() <= 0) {
				ToastUtils.showLongToast(context, "省市区获取失败");
			} else {
				List<Province> provinces = new ArrayList<Province>();
				// Map values come out in arbitrary order, so they are sorted by numeric id with
				// the same exchange sort as the province list loader.
				provinces.addAll(ApplicationUtil.mapProvince.values());
				int length = provinces.size();
				Province[] temp = new Province[provinces.size()];
				for (int i = 0; i < length; i++) {
					temp[i] = provinces.get(i);
				}
				for (int i = 0; i < length; i++) {
					for (int j = i + 1; j < length; j++) {
						Integer tempInt = Integer.parseInt(temp[i].getId());
						Integer tempInt2 = Integer.parseInt(temp[j].getId());
						if (tempInt > tempInt2) {
							Province tempstr = temp[i];
							temp[i] = temp[j];
							temp[j] = tempstr;
						}
					}
				}
				// 按 ID 升序排列
				provinces = new ArrayList<Province>();
				for (int i = 0; i < length; i++) {
					provinces.add(temp[i]);
				}

				List<Province> provinceList = provinces;

				// 判断省，市，区（县）是否有空
				if (provinceList != null && !provinceList.isEmpty()) {
					// Default names are filled only when empty, from the first province, its first
					// city and that city's first district.
					if (mCurrentProviceName == null
							|| mCurrentProviceName.equals("")) {
						mCurrentProviceName = provinceList.get(0).getName();
					}
					List<City> cityList = provinceList.get(0).getCityList();
					if (cityList != null && !cityList.isEmpty()) {
						if (mCurrentCityName == null
								|| mCurrentCityName.equals("")) {
							mCurrentCityName = cityList.get(0).getName();
						}
						List<County> districtList = cityList.get(0)
								.getDistrictList();
						if (mCurrentDistrictName == null
								|| mCurrentDistrictName.equals("")) {
							mCurrentDistrictName = districtList.get(0)
									.getName();
						}
					}
				}
				// 设置省份数组
				mProvinceDatas = new String[provinceList.size()];
				mProvinceDatasId = new String[provinceList.size()];
				// 遍历省份
				for (int i = 0; i < provinceList.size(); i++) {
					// 遍历省下面的市
					mProvinceDatas[i] = provinceList.get(i).getName();
					mProvinceDatasId[i] = provinceList.get(i).getId();
					List<City> cityList = provinceList.get(i).getCityList();
					// Per province, the city names and ids are filled in parallel, and each city's
					// district names and ids are stored under that city's id.
					String[] cityNames = new String[cityList.size()];

					String[] cityIds = new String[cityList.size()];
					for (int j = 0; j < cityList.size(); j++) {
						// 对市数组赋值
						cityNames[j] = cityList.get(j).getName();
						cityIds[j] = cityList.get(j).getId();
						// 拿到市下面的区（县）
						List<County> districtList = cityList.get(j)
								.getDistrictList();
						String[] distrinctNameArray = new String[districtList
								.size()];
						String[] distrinctNameArrayId = new String[districtList
								.size()];
						County[] distrinctArray = new County[districtList.size()];
						// 遍历区（县）
						for (int k = 0; k < districtList.size(); k++) {
							County districtModel = new County(districtList
									.get(k).getName(), districtList.get(k)
									.getId());
							distrinctArray[k] = districtModel;
							distrinctNameArray[k] = districtModel.getName();
							distrinctNameArrayId[k] = districtModel.getId();
						}
						// 市－区（县）的数据，保存到mDistrictDatasMap
						mDistrictDatasMap.put(cityIds[j], distrinctNameArray);
						mDistrictDatasMapId.put(cityIds[j],
								distrinctNameArrayId);
					}
					// 省-市的数据，保存到map
					mCitisDatasMap.put(provinceList.get(i).getName(),
							cityNames);
					mCitisDatasMapId.put(provinceList.get(i).getId(), cityIds);
				}

			}
		} catch (Throwable e) {
			// Any Throwable is only logged; popuWindowAddress then checks mProvinceDatas for null
			// to decide whether to close the popup.
			Log.e("TAG", e + "");
		}
	}
}
