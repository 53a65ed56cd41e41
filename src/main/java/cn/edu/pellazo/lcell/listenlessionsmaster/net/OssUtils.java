/*
 * Builds Alibaba Cloud OSS clients whose request signatures come from the app's own server. Both
 * factory methods create a credential provider whose signContent splits the SDK's string to sign
 * into lines. It forwards five of those lines as query variables to a token endpoint through the
 * shared RestOperations and returns the server's token. It returns an empty string when there are
 * fewer than five lines, the token is null, or reading the reply throws. The endpoint passes
 * through ServerSetting.redirect before the client is built. getOSSToken also stores each received
 * token in the static token field.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import android.content.Context;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OssEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class OssUtils {

    /**
     * Holds the last token received by a client from getOSSToken; it starts empty, and clients
     * from initOSS never update it.
     */
    public static String token = "";

    public static OSS initOSS(Context context){
        String endpoint = ServerSetting.redirect("http://oss-cn-beijing.aliyuncs.com");

        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // 签名token由服务器后台生成
                Map<String, String> map = new HashMap<String, String>();
                // Lines map by index: 0 method, 1 MD5, 2 content type, 3 date, 4 resource.
                // String.split drops trailing empty lines, so such input can count fewer than five
                // and get "".
                String[] para = content.split("\\n");
                if (para.length < 5){
                    return "";
                }
                map.put("method", para[0]);
                map.put("date", para[3]);
                map.put("type", para[2]);
                map.put("resource", para[4]);
                map.put("md5", para[1]);
                // This request runs synchronously on whichever thread the SDK calls signContent
                // from, and its own failures are not caught here.
                ResponseEntity<OssEntity> response = TemplateManager.getRestOperations().getForEntity("/resources/files/oss/token?method={method}&date={date}&type={type}&resource={resource}&md5={md5}&", OssEntity.class, map);
                String token = "";
                try {
                    // A null body makes getBody().getToken() throw, and the catch turns that into
                    // the empty-string return.
                    if (response.getBody().getToken() != null) {
                        token = response.getBody().getToken();
                        return response.getBody().getToken();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return token;
            }
        };
        // A fresh client is built on every call; nothing here caches it.
        return new OSSClient(context,endpoint,credentialProvider);
    }


    public static OSS getOSSToken(Context context){

        final OSS[] oss = {null};
        String endpoint = ServerSetting.redirect("http://oss-cn-beijing.aliyuncs.com");
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // 在这里要同步返回一个通过服务器得到的认证token，底层SDK会将此token拼在auth中
                Map<String, String> map = new HashMap<String, String>();
                String[] para = content.split("\\n");
                if (para.length < 5){
                    return "";
                }
                map.put("method", para[0]);
                map.put("date", para[3]);
                map.put("type", para[2]);
                map.put("resource", para[4]);
                map.put("md5", para[1]);
                ResponseEntity<OssEntity> response = TemplateManager.getRestOperations().getForEntity("/resources/files/oss/token?method={method}&date={date}&type={type}&resource={resource}&md5={md5}&", OssEntity.class, map);
                String token = "";
                try {
                    if (response.getBody().getToken() != null) {
                        // Unlike initOSS, each non-null token also overwrites the static token
                        // field.
                        OssUtils.token = response.getBody().getToken();
                        token = response.getBody().getToken();
                        return response.getBody().getToken();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return token;
            }
        };
        oss[0] = new OSSClient(context,endpoint,credentialProvider);

        return oss[0];
    }
}
