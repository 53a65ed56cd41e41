/*
 * Realm record of a login account keyed by username. Its status flag is set to STATUS_LOGGED or
 * STATUS_LOGOUT by UserPrefs, which also queries that flag to find the logged-in account.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.account;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Account extends RealmObject {
    /**
     * 用户状态
     * 0：未登录，1：已登录
     */
    public static final int STATUS_LOGOUT = 0;
    public static final int STATUS_LOGGED = 1;

    /**
     * 用户名、密码
     */
    @PrimaryKey
    private String username;
    private String password;

    public Account() {

    }

    /**
     * Status stays at its initial value STATUS_LOGOUT, so callers must set it separately.
     */
    public Account(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * 用户状态
     */
    private int status = STATUS_LOGOUT;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; nothing limits it to the two constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
