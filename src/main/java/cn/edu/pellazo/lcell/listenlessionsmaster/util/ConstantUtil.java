/*
 * Collects app-wide constant values. These are a base service URL, profession and sex codes,
 * preference key names, a login API name, a welcome load time, and integer codes that tell popup
 * lists, events and requests apart. The class has no behaviour; callers compare against or pass
 * these values.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

public class ConstantUtil {

	public static final String BASE_URL = "http://service.example/tingke/";
	/**
	 * The four profession codes share the 'ms-' prefix.
	 */
	public static final String PROFESSION_TEACHER = "ms-teacher";
	public static final String PROFESSION_PRINCIPAL = "ms-principal";
	public static final String PROFESSION_ADMIN = "ms-administrator";
	// 教研员
	public static final String PROFESSION_JIAOYAN = "ms-researchor";
	// male
	public static final String SEX_MALE = "Male";
	// female
	public static final String SEX_FEMALE = "Female";
	
	/**
	 * Together with SEX_MALE and SEX_FEMALE this gives three sex values, each written with a
	 * leading capital.
	 */
	public static final String SEX_UNKNOWN = "Unknown";
	// 欢迎界面加载时间
	public static final int WELCOME_LOAD_TIME = 2500;
	// SharedPreference LiWanUserName
	public static final String SP_LIWAN_USERNAME = "liwanusername";
	// SharedPreference LiWanPassWord
	public static final String SP_LIWAN_PASSWORD = "liwanuserpassword";
	// 登录接口
	public static final String LOGIN_API = "appLogin.json";

	// 区县
	public static final int CITY_LISTVIEW_POPUWINDOW = 1;
	// 学校
	public static final int SCHOOL_LISTVIEW_POPUWINDOW = 2;
	// 教师
	public static final int TEACHER_LISTVIEW_POPUWINDOW = 3;
	// 学段
	public static final int XUEDUAN_LISTVIEW_POPUWINDOW = 4;
	// 科目
	public static final int KEMU_LISTVIEW_POPUWINDOW = 5;
	// 出版社
	public static final int CHUBANSHE_LISTVIEW_POPUWINDOW = 6;
	// 年级
	public static final int NIANJI_LISTVIEW_POPUWINDOW = 7;
	// 单元
	public static final int DANYUAN_LISTVIEW_POPUWINDOW = 8;
	// 课时
	public static final int BIJI_LISTVIEW_POPUWINDOW = 9;
	// 职务
	public static final int PROFESSION_LISTVIEW_POPUWINDOW = 10;
	// 性别
	public static final int SEX_LISTVIEW_POPUWINDOW = 11;
	// 省份
	public static final int SHENGFEN_LISTVIEW_POPUWINDOW = 0;

	// 教师形象
	public static final int JIAOSHIHUODONG_EVENT = 10;
	// 学生活动
	public static final int XUESHENGHUODONG_EVENT = 11;
	// 师生互动
	public static final int SHISHENGHUDONG_EVENT = 12;
	// 媒体设备
	public static final int MEITISHEBEI_EVENT = 13;
	// 听课者反思
	public static final int TINGKEZHEFANSI_EVENT = 14;
	/**
	 * The _ET codes 15 to 20 follow directly after the _EVENT codes 10 to 14, so the two groups
	 * never share a value. JIAOSHIHUANJIE_ET has no _EVENT counterpart.
	 */
	public static final int JIAOSHIHUODONG_ET = 15;
	public static final int XUESHENGHUODONG_ET = 16;
	public static final int SHISHENGHUDONG_ET = 17;
	public static final int MEITISHEBEI_ET = 18;
	public static final int TINGKEZHEFANSI_ET = 19;
	public static final int JIAOSHIHUANJIE_ET = 20;
	// 全局请求码
	public static final int QUXIAN = 5555;

	/** 过程评课上传视频在第五步注入视频Index */
	public static final int PEN_MEDIA_STEP_INDEX = 6;

	/** IF CHOOSE TEACHER SEARCH MODE IS 2000 */
	public static final int TEACHERCHOSSERMODE = 2000;
	/**
	 * 99 does not coincide with any popup, event or _ET code in this class.
	 */
	public static final int XIUGAIXUEDUAN = 99;
	/**
	 * SEARCH TEACHER
	 */
	public static final int TEACHERSEARCH = 852;

}
