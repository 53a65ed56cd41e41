/*
 * Represents a comment that can form a tree, adding text, a parent link, children and client
 * details to the shared Interact fields. JSON output follows the tree downward only, because
 * parent is ignored. This prevents an endless parent-child cycle when writing.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collection;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BkComment extends Interact {

    private String content;

    /**
     * Setting a parent does not add this comment to the parent's children, so the caller has to
     * keep both sides in step.
     */
    @JsonIgnore
    private BkComment parent;

    /**
     * Left out of JSON when null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Collection<BkComment> children;

    /**
     * ip and userAgent are written only when they are non-null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String ip;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String userAgent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BkComment getParent() {
        return parent;
    }

    public void setParent(BkComment parent) {
        this.parent = parent;
    }

    public Collection<BkComment> getChildren() {
        return children;
    }

    public void setChildren(Collection<BkComment> children) {
        this.children = children;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
