/*
 * Holds one page of results together with the ListenContext that resolves ids inside the items, as
 * Jackson fills them from the server's JSON. The counts are taken as sent: no getter derives
 * numberOfElements, totalElements or totalPages from content, so they can disagree with
 * content.size() if the server's numbers do. The iterator lets callers loop over the page
 * directly.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.page;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The page the server sends: the items, the context that their ids refer to, and the paging counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageImpl<T> implements Page<T> {

    private List<T> content;
    private ListenContext context;
    private int number;
    private int numberOfElements;
    /**
     * A long, since the count across all pages may outgrow the int counts of a single page.
     */
    private long totalElements;
    private int totalPages;

    @Override
    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    @Override
    public ListenContext getContext() {
        return context;
    }

    public void setContext(ListenContext context) {
        this.context = context;
    }

    @Override
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    @Override
    public long getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(long totalElements) {
        this.totalElements = totalElements;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Iterates the content; a page without content iterates nothing.
     */
    @Override
    public Iterator<T> iterator() {
        // The iterator comes from the list itself, so it follows that list's rules about changes
        // made during iteration.
        return content == null ? Collections.<T>emptyIterator() : content.iterator();
    }
}
