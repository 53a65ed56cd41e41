/*
 * Declares one method that returns an implementer's identifier, typed by T.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public interface Entity<T> {

	T getId();
}
