/*
 * Receives an operation's outcome: a typed response on success or a ServiceException on failure.
 */
package cn.edu.pellazo.lcell.service;

public interface Callback<T> {
    void onResponse(T response);

    void onFailure(ServiceException exception);
}
