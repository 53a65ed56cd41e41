/*
 * Holds one token response as a Realm object whose string id is its primary key, so each id names
 * at most one stored row. The accessors read and write the fields, and getTokenType capitalises
 * the stored type when it is read. newInstance copies every field into a fresh object that Realm
 * does not manage, so callers can keep the values after closing the Realm that loaded them.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.account;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AccessTokenEntity extends RealmObject {

    /**
     * access_token : <ACCESS_TOKEN>
     * token_type : bearer
     * expires_in : 7200
     * refresh_token : <REFRESH_TOKEN>
     * scope : all
     * client_id : <CLIENT_ID>
     * client_secret : <CLIENT_SECRET>
     */
    @PrimaryKey
    private String id;
    /**
     * Both getAccessToken/setAccessToken and getAccess_token/setAccess_token read and write this
     * field, so either pair can be used.
     */
    private String access_token;
    private String token_type;
    private int expires_in;
    private String refresh_token;
    private String scope;
    private String client_id;
    private String client_secret;

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public String getTokenType() {
        // Needs a non-empty token_type, because null or an empty string fails at charAt(0). A
        // lower-case first letter is capitalised and written back into the field, so "bearer" is
        // returned and kept as "Bearer". A value that already starts upper case is returned
        // unchanged.
        char firstChar = token_type.charAt(0);
        if (!Character.isUpperCase(firstChar)) {
            token_type = (Character.toString(token_type.charAt(0))).toUpperCase() + token_type.substring(1);
        }

        return token_type;
    }

    public void setTokenType(String tokenType) {
        this.token_type = tokenType;
    }

    public int getExpiry() {
        return expires_in;
    }

    public void setExpiry(int expiry) {
        this.expires_in = expiry;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getClientID() {
        return client_id;
    }

    public void setClientID(String clientID) {
        this.client_id = clientID;
    }

    public String getClientSecret() {
        return client_secret;
    }

    public void setClientSecret(String clientSecret) {
        this.client_secret = clientSecret;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    protected AccessTokenEntity newInstance() {
        AccessTokenEntity accessTokenEntity = new AccessTokenEntity();
        accessTokenEntity.setId(id);
        accessTokenEntity.setAccess_token(access_token);
        // Copies the field directly rather than through getTokenType, so the copy keeps whatever
        // case is currently stored.
        accessTokenEntity.setTokenType(token_type);
        accessTokenEntity.setClientID(client_id);
        accessTokenEntity.setClientSecret(client_secret);
        accessTokenEntity.setExpiry(expires_in);
        accessTokenEntity.setRefreshToken(refresh_token);
        accessTokenEntity.setScope(scope);
        return accessTokenEntity;
    }

    @Override
    public String toString() {
        // Lists every field except id.
        return "AccessTokenEntity{" +
                "access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", scope='" + scope + '\'' +
                ", client_id='" + client_id + '\'' +
                ", client_secret='" + client_secret + '\'' +
                '}';
    }
}
