/*
 * Holds the server endpoint paths the app requests, as string constants with no behaviour. Almost
 * all are relative paths starting with '/'. Segments in braces are template placeholders that a
 * caller must fill. Paths ending in '/', '=', '?' or '&' expect the caller to append an id or
 * query value directly. Several constants carry identical text, so editing one changes only that
 * name's callers.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

public class AppUtil {

	/**
	 * The five report paths share the prefix /app/report/lessons/{id}, and {id} must be replaced
	 * with a lesson id. For example, 42 yields /app/report/lessons/42/tpack/data.
	 */
	public static final String GET_REPORT_TPACK = "/app/report/lessons/{id}/tpack/data";
	public static final String GET_REPORT_ST = "/app/report/lessons/{id}/st/ratio/linechart";
	public static final String GET_REPORT_FLANDERS = "/app/report/lessons/{id}/flds/ratio/linechart";
	public static final String GET_REPORT_ANALYSIS = "/app/report/lessons/{id}";
	public static final String GET_REPORT_QUESTION = "/app/report/lessons/{id}/skill/data";

	public static final String GET_PROFESSIONS = "/professions";
	/**
	 * Ends with 'q=', so whatever the caller appends becomes the q value as is.
	 */
	public static final String DELETE_LOGIN_FAIL_COUNT = "/users/delete/login/record?q=";
	public static final String GET_LOGIN_FAIL_COUNT = "/users/record/login/error";
	public static final String GET_MESSAGE_COUNT = "/notices/count";
	/**
	 * Ends with '?', so the caller supplies the whole query including parameter names.
	 * CHECK_NICKNAME uses the same path with the nickname parameter already fixed.
	 */
	public static final String CHECKNAME = "/user/check?";
	public static final String GET_SCHOOLINFO_QUERY = "/schools/byname";
	public static final String LOGINBEFO = "/tingke/login";
	/**
	 * Same path as GET_SCHOOLINFO_QUERY, but with q, province, city and county as placeholders
	 * that all need values.
	 */
	public static final String GET_SCHOOLINFO = "/schools/byname?q={q}&province={province}&city={city}&county={county}";
	public static final String GET_SCHOOL = "/schools?province={province}&city={city}&county={county}";
	public static final String REGISTER = "/teachers";
	/**
	 * source=weixin is fixed here, and the phone number is appended after 'phone='.
	 */
	public static final String GET_PHONE_BIND_WX = "/users/inspection/phone?source=weixin&phone=";
	public static final String POST_LOGIN_SEND_CODE = "/users/verify_phone?phone=";
	public static final String POST_CODE_LOGIN = "/users/login/phone";
	public static final String DELETE_WX_PHONE = "/users/delete/social/phone?source=weixin";
	public static final String GET_WX_LOGIN_INFO = "/users/social/source?source=weixin";
	public static final String GET_WX_PHONE = "/users/social/phoneinfo?source=weixin";
	public static final String POST_WX_LOGIN_INFO = "/users/social?source=weixin";
	/**
	 * Placeholders page, size and subject select one page of scales for a subject.
	 */
	public static final String GET_ALLSCALES = "/tingke/scales?page={page}&size={size}&subject={subject}";
	public static final String GET_SKILL_SCALES_RESULT = "/shangke/lesson/{lessonId}/process/datas";
	//新建评课量表
	public static final String POST_SCALE = "/tingke/scales/";
	
	/**
	 * Both query values are fixed, so this path always requests unread notices of the friend
	 * module.
	 */
	public static final String GET_NOTICES_MESSAGE = "/notices?unread=true&module=friend";
	public static final String POST_NOTICES_READ = "/notices/read";
	/**
	 * ACCEPT and REJECT differ only in their last segment, and both need the notice id in place of
	 * {id}.
	 */
	public static final String GET_NOTICES_ACCEPT = "/notices/{id}/accept";
	public static final String GET_NOTICES_REJECT = "/notices/{id}/reject";
	/**
	 * Here {name} is a path segment, whereas SELECT_CHECKTEACHER passes the name as a query
	 * parameter.
	 */
	public static final String GET_TEAHCERS = "/tingke/teachers/{name}";// 查询搜索到的老师

	// 意见反馈
	public static final String POST_FEED = "/feedback/tingke/create";
	public static final String POST_CODE = "/shangke/lessons/qrcode/freedom";
	
	public static final String GET_NEW_PAGE_COMMENT = "/object/replies?page={page}&size={size}";
	public static final String SELECT_CHECKTEACHER = "/tingke/teachers?name={name}";// 查询搜索到的老师
	public static final String GET_LESSON = "/shangke/my/lessons";// 获取我的上课
	public static final String GET_BANNER = "/banner";// banner
	/**
	 * Constants like this one end with '/' so an id can be concatenated directly. Without the
	 * slash the id would run into the previous segment.
	 */
	public static final String GET_WAIT = "/tingke/lessons/";// 指定老师/学生的待评课列表
	public static final String GET_LESSON_OTHER = "/shangke/lessons/";// 指定老师/学生的待评课列表
	public static final String GET_LESSON_GROUPS = "/tingke/courses/groups";// 已评课组
	/**
	 * DELETE_PROCESS, POST_PROCESS and UPDATE_PROCESS hold the same text, as do DELETE_SCALE and
	 * POST_SCALE. Only the name tells these calls apart in code.
	 */
	public static final String DELETE_PROCESS = "/tingke/process/scales/";// 删除过程评价
	public static final String DELETE_SCALE = "/tingke/scales/"; // 删除量表
	public static final String POST_PROCESS = "/tingke/process/scales/";
	public static final String UPDATE_PROCESS = "/tingke/process/scales/";
	/**
	 * DELETE_LISTENOK, UPDATE_COURSERECORD and UPDATE_COURSERECORD_TEST all use the singular
	 * /tingke/course/, unlike TINGKECOURSES, which uses /tingke/courses/.
	 */
	public static final String DELETE_LISTENOK = "/tingke/course/";
	public static final String SELECT_LISTENCLASSINFO = "/tingke/courseRecord/{id}";// （新版评课）
	public static final String TOPPING = "/tingke/course/topping/";
	public static final String CANCEL_TOPPING = "/tingke/delete/course/topping/";
	public static final String PUT_CANCELINVITE = "/tingke/invites/";//取消邀请
	// 获取课程备课信息
	public static final String GET_BEIKEINFO = "/beike/course/userId/";
	// 获取课程信息
	public static final String SELECT_GETPERIOED = "/shangke/outlines/periods";
	// 获取上课
	public static final String GET_FANSI = "/shangke/lessons/";
	public static final String GET_SUBJECT = "/shangke/outlines/subjects";
	// 右侧课程信息
	public static final String GET_SEMESTER = "/outlines/codes/semesters";
	public static final String GET_TEACHING = "/shangke/outlines/publishers";
	// 新版评课探索评课学习共同体
	public static final String GET_SUBJECT1 = "/outlines/codes/subjects";
	/**
	 * Identical to GET_SEMESTER, while GET_SUBJECT1 differs from GET_SUBJECT by lacking the
	 * /shangke prefix.
	 */
	public static final String GET_SEMESTER1 = "/outlines/codes/semesters";
	/* 获取要评的列表 */
	public static final String SELECT_CLASS = "/tingke/my/courses?period={period}&subject={subject}&semester={semester}&publisher={publisher}&catalog={catalog}&q={q}&page={page}&size={size}" +
			"&duration={duration}&dataIds={dataIds}";
	// 获取收藏
	public static final String GET_COLLECTIONS = "/tingke/favorites/sections";
	/**
	 * GET_RECORD and CANCEL_COLLECTION share /tingke/sections/ and take an id appended after the
	 * slash.
	 */
	public static final String GET_RECORD = "/tingke/sections/";
	public static final String CANCEL_COLLECTION = "/tingke/sections/";
	/* 获取同事已评 */
	public static final String SELECT_LISTENCLASSFORNAME = "/tingke/search?page=1&size=99&name={name}";
	// 获取用户信息
	public static final String GETUSERINFO = "/me";
	/**
	 * GETCHENGSHI takes an id appended after /area/province/, and GETQUXIAN takes one after
	 * /area/city/.
	 */
	public static final String GETCHENGSHI = "/area/province/";
	public static final String GETQUXIAN = "/area/city/";
	public static final String GETSHENGFEN = "/area/provinces";
	public static final String GET_ALLADDRESS = "/area";
	/**
	 * GETUSERINFO and UPDATEUSERINFO point to the same /me path.
	 */
	public static final String UPDATEUSERINFO = "/me";
	public static final String POSTHEAD = "/photo";
	public static final String GETALLCR = "/tingke/courses?page={page}&size={size}";
	public static final String SAVE_RECORD = "/tingke/courses";
	public static final String SAVE_RECORD_TEST = "/tingke/courses/test";
	/**
	 * {recordId} must be substituted here, whereas POSTMEDIAINFO and POSTMEDIA end at
	 * /tingke/records/ and take the id by concatenation.
	 */
	public static final String SAVE_MEDIA = "/tingke/records/{recordId}/media";
	public static final String UPDATE_COURSERECORD = "/tingke/course/";
	public static final String UPDATE_COURSERECORD_TEST = "/tingke/course/";
	public static final String POSTMEDIAINFO = "/tingke/records/";
	public static final String POSTMEDIAINFONEW = "/tingke/records/oss/batch/media/";
	public static final String POSTMEDIA = "/tingke/records/";
	public static final String POSTCOURSERECORDMEDIAID = "/tingke/courses/";
	public static final String DELETE_WAITLISTEN = "/tingke/invite/";// 取消评课
	public static final String PUT_THUMUP = "/tingke/courses/";
	public static final String POST_CRID = "/tingke/courses/";// 修改备注名字
	public static final String TINGKECOURSES = "/tingke/courses/";

	/**
	 * Both {module} and {oid} must be filled, and the trailing '/' lets further segments follow.
	 */
	public static final String POST_DIS_S = "/common/{module}/{oid}/discussion/posts/";
	// 获取单元
	public static final String GET_UNIT = "/outlines/courses/";
	/**
	 * This is only a trailing segment, not a complete path on its own.
	 */
	public static final String GET_UNIT_BY_NAME = "/byname";
	/* 获取案例详细内容 */
	public static final String GET_PENCONTENT = "/tingke/course/{id}";
	
	// 获取课程目录
	public static final String GET_KECHENG = "/catalogs?subject={subject}&publisher={publisher}&semester={semester}&page={page}&size={size}";
	
	/**
	 * Template with name, size and module placeholders.
	 */
	public static final String GETMEDIAINFO = "/resources/files/oss/upload?name={name}&size={size}&module={module}";
	public static final String DELETE_COMMON = "/common/{module}/{oid}/comments/{id}";
	public static final String GET_NEWCOMMENT = "/common/";
	/**
	 * This is GET_NEWCOMMENT with the shangke module segment already appended.
	 */
	public static final String GET_NEWCOMMENT_TINGKE = "/common/shangke/";
	// 获取音频信息
	public static final String SELECT_MEDIA = "/tingke/media/";
	// 备课评课获取上课点评信息
	public static final String GET_OTHERCOURSERECORD = "/shangke/lesson/";
	// 获取其他益基练功资源
	public static final String GET_RESOURCE = "/shangke/lessons/";
	// 获取案例评论
	public static final String GET_COMMENT = "/object/";

	/**
	 * The method, date, type, resource and md5 placeholders each need a value. The trailing '&'
	 * lets the caller append more parameters.
	 */
	public static final String GETOSSTOKEN = "/resources/files/oss/token?method={method}&date={date}&type={type}&resource={resource}&md5={md5}&";
	/**
	 * Same text as POST_LOGIN_SEND_CODE, with the phone number appended after 'phone='.
	 */
	public static final String SEND_CODE = "/users/verify_phone?phone=";
	public static final String ISCODE = "/users/verify_config";
	/**
	 * ISCHECK_CODE and ISCHECK_CODE_FORGET differ in their detail and more flags, and both take
	 * the phone number at the end.
	 */
	public static final String ISCHECK_CODE = "/users/verify_phone?detail=true&phone=";
	public static final String ISCHECK_CODE_FORGET = "/users/verify_phone?detail=false&more=true&phone=";
	public static final String CHECK_NICKNAME = "/user/check?nickname=";
	/* 过程性评课 */
        public static final String SELECT_PROCESS = "/tingke/process/scales?page={page}&size={size}&q={q}";
        /* 根据id获取听课详情 */
        public static final String SELECT_TINGKEINFO = "/tingke/course/{id}";
        /* 查询待评课程 */
        public static final String SELECT_WAITCLASS = "/tingke/invites?page={page}&size={size}&invalidation={invalidation}";
        /* 版本更新 */
        public static final String UPDATE = "/app/version?id=tingke&platform=android";
        /* 重置密码 */
        public static final String UPDATEPWD = "/users/reset_password?";
        /* 查询历届评分详情 */
        public static final String GET_MYSCALES = "/tingke/my/scales?page={page}&size={size}";
        /* 重写查询新缩略详情 */
        public static final String GET_MYNEWSCALES = "/tingke/my/scales?page={page}&size={size}&subject={subject}";
        /* 查询历届过程评课详情 */
        public static final String GET_MYPROCESS = "/tingke/my/process/scales?page={page}&size={size}";
        /* 获取新版结构化评课题目 */
        public static final String GET_QUESTION = "/tingke/skill/question";

        /* 课程设计详情BY ID */
        public static final String SELECT_DETAIL_DESIGN = "/beike/design/{id}";
    	public static final String GET_WORD = "/tingke/word?name=";
    	
    	public static final String TINGKE_COURSE_SAMPLE = "/tingke/courses/sample";
    	/**
    	 * {catalogId} is a query placeholder here, not a path segment.
    	 */
    	public static final String COURSECHECK = "/tingke/courses/check?catalogId={catalogId}";
    	public static final String CHECKSCALE_NAME = "/tingke/scales/check?name=";
    	/**
    	 * Unlike the other constants this is not a path: it has no leading '/' and is a dotted
    	 * identifier.
    	 */
    	public static final String RECEIVER_POST = "com.mypostreceiver";
}
