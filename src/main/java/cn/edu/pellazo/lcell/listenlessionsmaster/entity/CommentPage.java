package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.PageImpl;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * One page of comments with the users they name (one element of POST /object/replies).
 * Built as itself: Page's own annotation would have Jackson build a PageImpl here.
 */
@JsonDeserialize(as = CommentPage.class)
public class CommentPage extends PageImpl<Comment> {
}
