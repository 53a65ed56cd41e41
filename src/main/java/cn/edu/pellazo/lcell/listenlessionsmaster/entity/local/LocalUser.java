package cn.edu.pellazo.lcell.listenlessionsmaster.entity.local;

import io.realm.RealmObject;

/**
 * Names a course record file saved on this device.
 */
public class LocalUser extends RealmObject {

    private String fileName;

    public LocalUser() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
