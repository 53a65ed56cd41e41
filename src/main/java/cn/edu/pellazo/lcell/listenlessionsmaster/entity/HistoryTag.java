/*
 * Serializable marker type with no fields or methods, so its instances carry no data.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

public class HistoryTag implements Serializable {
}
