/*
 * A plain holder for three strings (yhm, username, password) with getters and setters and no
 * logic.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Lets Jackson drop any extra properties in the JSON instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Body {

    private String yhm;
    private String username;
    private String password;

    public String getYhm() {
        return yhm;
    }

    public void setYhm(String yhm) {
        this.yhm = yhm;
    }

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
}
