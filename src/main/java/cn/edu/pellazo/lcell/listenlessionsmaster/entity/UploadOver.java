package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.util.List;

/**
 * Posted on the EventBus by the background upload: tag 1 with the setting id of the course record
 * after each media file, and, once every file is uploaded and posted, the setting ids of the
 * uploaded records in listStr.
 */
public class UploadOver {
    private List<String> listStr;
    private String recordId;
    private int tag;

    public List<String> getListStr() {
        return listStr;
    }

    public void setListStr(List<String> listStr) {
        this.listStr = listStr;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
