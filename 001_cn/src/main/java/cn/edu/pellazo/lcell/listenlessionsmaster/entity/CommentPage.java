package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.PageImpl;

/**
 * One page of comments with the users they name (one element of POST /object/replies).
 */
public class CommentPage extends PageImpl<Comment> {
}
