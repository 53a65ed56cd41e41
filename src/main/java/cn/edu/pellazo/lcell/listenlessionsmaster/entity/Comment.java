/*
 * A comment with its nested replies, read by Jackson with unknown properties skipped. Because
 * replies are Comments themselves, a thread nests as deep as the data goes. Either user pair,
 * creator/to or creatorId/toId, may be null depending on how the reply was built. The class has
 * only accessors, so any resolution of users is done by callers.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell.CommentVote;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment or reply. creator and to may come embedded or be resolved by the caller from creatorId
 * and toId through the page context.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {

    private String id;
    private String module;
    private String content;
    /**
     * Read and written as the Access constant's name, so the text in the JSON must match Public,
     * Protected or Private.
     */
    private Access access;
    private String creatorId;
    private User creator;
    private String toId;
    private User to;
    private Date created;
    /**
     * Null when the JSON has no replies field, which differs from an empty list for a caller that
     * iterates.
     */
    private List<Comment> replies;
    /**
     * Both vote counts are primitives, so a missing count reads as 0 and cannot be told apart from
     * a real zero.
     */
    private int votesUp;
    private int votesDown;
    /**
     * Java serialization of a Comment also writes creator, to, replies and vote, so User and
     * CommentVote must be Serializable as well, or the write throws NotSerializableException.
     */
    private CommentVote vote;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Access getAccess() {
        return access;
    }

    public void setAccess(Access access) {
        this.access = access;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public User getTo() {
        return to;
    }

    public void setTo(User to) {
        this.to = to;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public List<Comment> getReplies() {
        return replies;
    }

    public void setReplies(List<Comment> replies) {
        this.replies = replies;
    }

    public int getVotesUp() {
        return votesUp;
    }

    public void setVotesUp(int votesUp) {
        this.votesUp = votesUp;
    }

    public int getVotesDown() {
        return votesDown;
    }

    public void setVotesDown(int votesDown) {
        this.votesDown = votesDown;
    }

    public CommentVote getVote() {
        return vote;
    }

    public void setVote(CommentVote vote) {
        this.vote = vote;
    }
}
