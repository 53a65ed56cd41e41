/*
 * Carries a list of phone info strings read from JSON, with unknown fields ignored. The list stays
 * null when the JSON has no such field.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.back;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginPhoneEntity {

    private List<String> phoneinfo;

    public List<String> getPhoneinfo() {
        return phoneinfo;
    }

    public void setPhoneinfo(List<String> phoneinfo) {
        this.phoneinfo = phoneinfo;
    }
}
