package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;

/**
 * A page of comments as PageService reads it. Its callers use only its ContextBean.
 */
public class CommentList {

    /**
     * The context that the ids of a page refer to: the same object as the ListenContext that a
     * Page carries.
     */
    public static class ContextBean extends ListenContext {
    }
}
