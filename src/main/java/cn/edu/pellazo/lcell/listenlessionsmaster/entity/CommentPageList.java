package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.util.ArrayList;

/**
 * The reply of POST /object/replies: one page of comments for each object id sent, in order.
 */
public class CommentPageList extends ArrayList<CommentPage> {
}
