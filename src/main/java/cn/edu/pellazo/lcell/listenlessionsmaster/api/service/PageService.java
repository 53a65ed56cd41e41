package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import java.util.List;

/**
 * 分页接口
 */
public interface PageService<T> extends Iterable<T>{
    /**
     * The totals cover all pages, while getNumberOfElements and getContent cover only the current
     * page.
     */
    long getTotalElements();//总元素的数量
    int getTotalPages();//总页码
    int getNumber();//当前页码
    int getNumberOfElements();//当前页元素的数量
    List<T> getContent();//T类型的列表
    CommentList.ContextBean getContext();//分页对象Context
}
