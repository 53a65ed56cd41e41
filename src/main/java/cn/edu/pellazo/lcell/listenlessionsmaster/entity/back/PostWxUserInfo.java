/*
 * Maps a JSON object with an id, openId, registered flag, phone and a nested WxUserInfo, which
 * Jackson builds from the userinfo key with that class's own setters; unknown keys at both levels
 * are skipped.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.back;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.WxUserInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostWxUserInfo {

    private String id;
    private String openId;
    /**
     * A primitive boolean, so an absent registered key reads as false rather than as unknown.
     */
    private boolean registered;
    private String phone;
    private WxUserInfo userinfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public WxUserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(WxUserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
