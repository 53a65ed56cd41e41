/*
 * Holds the openid and unionid read from a user-info JSON object, the type that PostWxUserInfo
 * nests under userinfo. Other keys are skipped, and Serializable lets it be written along with a
 * serialized parent.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WxUserInfo implements Serializable {

    private String openid;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
