/*
 * Read-only view of one page of results plus its ListenContext, iterable over the page's items.
 * Jackson builds every deserialized Page as a PageImpl because of the annotation.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.page;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = PageImpl.class)
public interface Page<T> extends Iterable<T> {

    List<T> getContent();

    ListenContext getContext();

    int getNumber();

    int getNumberOfElements();

    long getTotalElements();

    int getTotalPages();
}
