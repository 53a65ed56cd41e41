/*
 * Logs a user in with the username and password given at construction, using the OAuth2 rest
 * operations shared through TemplateManager. On success it stores the token type and value as JSON
 * in shared preferences and returns true. Any exception during the token request or storage
 * returns false instead.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.util.Log;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.api.ConstUtil;

import com.google.gson.Gson;

import org.springframework.security.oauth2.common.OAuth2AccessToken;

public class LoginManagerUtil{
    String userName;
    String password;

    /**
     * Produce a mechanism for login in
     * @param userName
     * @param password
     */
    public LoginManagerUtil(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * After logging in, the access token is processed
     * @param context
     * @return the Result of Login
     */
    public Boolean login(Context context) {
        Boolean res;
        // Clearing the cached token first means the getAccessToken call below cannot return an
        // earlier token and must request a new one with these credentials.
        TemplateManager.getUserRestOperations().getOAuth2ClientContext().setAccessToken(null);
        // This must come before getAccessToken, which is where the credentials are actually sent.
        TemplateManager.setUserDetails(userName, password);
        Log.d("LoginActivityLog","LoginManager  userName:"+userName);
        try {
            // The network request happens here, so failures such as wrong credentials or no
            // connection end in the catch block and a false result.
            OAuth2AccessToken token = TemplateManager.getUserRestOperations().getAccessToken();

            AccessTokenEntity accessToken = new AccessTokenEntity();

            accessToken.setTokenType(token.getTokenType());
            accessToken.setAccessToken(token.getValue());


            // Only the token type and value are kept, and the JSON string overwrites whatever was
            // stored under ConstUtil.SP_ACCESS_TOKEN before.
            String jsonStr = new Gson().toJson(accessToken);

            SPUtil.put(context, ConstUtil.SP_ACCESS_TOKEN, jsonStr);

            res = true;
        }catch (Exception e){
            res = false;
        }
        return res;
    }
}
