package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The current user's vote on a comment: above 0 is up, below 0 is down.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentVote implements Serializable {

    private int vote;

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
