/*
 * Binds only a teaching strategy's id from JSON and skips every other key; Entity<String> types
 * that id as a String.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeachingStrategy implements Entity<String>, Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
