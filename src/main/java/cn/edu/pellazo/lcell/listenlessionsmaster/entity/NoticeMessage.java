/*
 * Holds one notice as read from JSON: its id, type, operation, sender id, read flag and a nested
 * NoticeExtras, plus the sender's nickname and image, which are set after reading. Unknown
 * properties are ignored, so extra JSON properties do not break parsing.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A notice from the server (GET /notices): its sender and the object it is about; nickName and senderImage are filled on the device from the page's users.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeMessage implements Serializable {
    private String id;
    private String type;
    private String operation;
    private String senderId;
    /**
     * Jackson maps the JSON property read through isRead and setRead; when it is absent the notice
     * counts as unread.
     */
    private boolean read;
    /**
     * Stays null when the JSON carries no extras object; otherwise it is read into a NoticeExtras
     * under the same ignore-unknown rule.
     */
    private NoticeExtras extras;
    private String nickName;
    private String senderImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public NoticeExtras getExtras() {
        return extras;
    }

    public void setExtras(NoticeExtras extras) {
        this.extras = extras;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }
}
