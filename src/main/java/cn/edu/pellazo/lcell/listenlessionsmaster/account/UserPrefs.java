/*
 * Keeps one cache, shared across the app, of the stored access token, the client token and the
 * logged-in account, all backed by the default Realm. Each getter queries only while its cached
 * field is null, copies the result into an unmanaged object and closes the Realm. A missing row
 * leaves the cache null, so the next call queries again. The save methods replace the cache and
 * upsert the row inside a transaction. login and logout set an account's status before writing it
 * through saveAccount.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.account;

import io.realm.Realm;

/**
 * 账号工具类，储存与账号有关的信息
 */
public class UserPrefs {
    private static UserPrefs singleton;

    private UserPrefs() {

    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static UserPrefs getInstance() {
        if (singleton == null) {
            synchronized (UserPrefs.class) {
                if (singleton == null) {
                    singleton = new UserPrefs();
                }
            }
        }
        return singleton;
    }

    /**
     * Access Token
     */
    private AccessTokenEntity accessToken;

    public AccessTokenEntity getAccessToken() {
        // 数据库查询一次
        if (accessToken == null) {
            Realm realm = Realm.getDefaultInstance();
            //系统中只有一个id是access_token的数据，所以这里取first()
            AccessTokenEntity entity = realm.where(AccessTokenEntity.class).equalTo("id", "access_token").findFirst();
            if (entity != null) {
                // A copy is needed because the managed result can no longer be read once the Realm
                // is closed below.
                accessToken = entity.newInstance();
            }
            realm.close();
        }
        return accessToken;
    }

    public void saveAccessToken(AccessTokenEntity accessTokenEntity) {
        setAccessToken(accessTokenEntity);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The fixed id makes copyToRealmOrUpdate overwrite the one access-token row instead of
        // adding another. The cache set above holds this same object, so it gets the id too.
        accessTokenEntity.setId("access_token");
        realm.copyToRealmOrUpdate(accessTokenEntity);
        realm.commitTransaction();
        realm.close();
    }

    public void setAccessToken(AccessTokenEntity accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Client Token
     */
    private AccessTokenEntity clientToken;

    public AccessTokenEntity getClientToken() {
        // Same pattern as getAccessToken, but for the row whose id is client_token; both tokens
        // live in one table and differ only by id.
        if (clientToken == null) {
            Realm realm = Realm.getDefaultInstance();
            //系统中只有一个id是client_token的数据，所以这里取first()
            AccessTokenEntity entity = realm.where(AccessTokenEntity.class).equalTo("id", "client_token").findFirst();
            if (entity != null) {
                clientToken = entity.newInstance();
            }
            realm.close();
        }
        return clientToken;
    }

    public void saveClientToken(AccessTokenEntity accessTokenEntity) {
        setClientToken(accessTokenEntity);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        accessTokenEntity.setId("client_token");
        realm.copyToRealmOrUpdate(accessTokenEntity);
        realm.commitTransaction();
        realm.close();
    }

    public void setClientToken(AccessTokenEntity clientToken) {
        this.clientToken = clientToken;
    }

    //用户是否已登录
    private boolean isLogin;

	/*login/logout********************************************************************************/

    /**
     * 账户
     */
    private Account account;

    // 获取账户
    public Account getAccount() {
        if (this.account == null) {
            // 数据库查询一次
            Realm realm = Realm.getDefaultInstance();
            // 复制为不受 Realm 管理的对象
            Account a = realm.where(Account.class).equalTo("status", Account.STATUS_LOGGED).findFirst();
            if (a != null) {
                // The constructor leaves status at STATUS_LOGOUT, so the copy is set to
                // STATUS_LOGGED explicitly to match its row.
                this.account = new Account(a.getUsername(), a.getPassword());
                this.account.setStatus(Account.STATUS_LOGGED);
            }
            realm.close();
        }
        return this.account;
    }

    /*login******/
    public void login(Account account) {
        // A null account is ignored. Otherwise the caller's object gets its status changed and is
        // written to the database, but the cached account is left alone. getAccount therefore sees
        // this login only on a query made while its cache is empty.
        if (account != null) {
            // 标记为已经登录状态
            account.setStatus(Account.STATUS_LOGGED);
            // 保存这次登录的账户
            saveAccount(account);
        }
    }

    public void logout() {
        // 标记为退出登录状态
        if (this.account != null) {
            account.setStatus(Account.STATUS_LOGOUT);
        } else {
            // 从数据库中获取数据
            Realm realm = Realm.getDefaultInstance();
            Account a = realm.where(Account.class).equalTo("status", Account.STATUS_LOGGED).findFirst();
            // With no cached account and no logged-in row there is nothing to log out, so the
            // Realm is closed and the method returns early.
            if (a == null) {
                realm.close();
                return;
            }
            // 复制为不受 Realm 管理的对象
            this.account = new Account(a.getUsername(), a.getPassword());
            realm.close();
            this.account.setStatus(Account.STATUS_LOGOUT);
        }
        // 持久化
        saveAccount(this.account);
        // 清空内存中持有的 account
        this.account = null;
    }

    /**
     * Upserts by the username primary key, so saving an existing username overwrites its password
     * and status.
     */
    private void saveAccount(Account account) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
        realm.close();
    }
}
