/*
 * Wraps the Body of a JSON response, which Jackson sets through setBody while ignoring any sibling
 * key.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.back;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Body;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityCodeLogin {

    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }
}
