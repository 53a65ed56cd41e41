/*
 * Holds the string constants the app uses to reach its services: two package names, a server base
 * address, endpoint paths relative to that base, an application code, and a full user-check
 * address.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

public class Global {
    // 登录的
    public static final String SELF_PACKAGENAME = "cn.edu.pellazo.lcell.listenlessionsmaster.liwan";
    // 公共门户
    public static final String JYPT_PACKAGENAME = "cn.net.gzlwedu.platform";
    // app服务端地址
    public static final String APP_SERVER = "http://www.district-edu.example/app/";
    // 查询登录信息
    public static final String QUERY_LOGININFO_URL = "queryIOSLoginInfo.htm";

    //查询最后一个登录信息
    public static final String QUERY_LASTLOGININFO_URL = "queryIOSLastLoginInfoByAdid.htm";

    //删除上一个登录信息
    public static final String DELETE_LOGININFO = "deleteLoginInfo.htm";

    //应用编码
    public static final String APP_CODE = "demo";

    //用户状态检查
    public static final String LIWAN_LOGIN_CHECK = "https://www.district-edu.example/sso_um/user/check";

}
