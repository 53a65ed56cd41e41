/*
 * Serializable holder for a single listen id string, read and written through plain accessors.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

public class DesignNew implements Serializable {
    String listenId;

    public String getListenId() {
        return listenId;
    }

    public void setListenId(String listenId) {
        this.listenId = listenId;
    }
}
