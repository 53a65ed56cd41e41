/*
 * Realm-persisted entity whose fields become stored columns. It is tied to its record only by the
 * matching recordId string, not by a Realm link.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.local;

import io.realm.RealmObject;

import java.util.Date;

/**
 *  本地存储课堂记录中录音信息
 */
public class LocalMedia extends RealmObject {

    private Date created;
    private String fileName;
    private String recordId;

    /**
     * Realm needs a public no-argument constructor to create instances when it loads stored rows.
     */
    public LocalMedia() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
