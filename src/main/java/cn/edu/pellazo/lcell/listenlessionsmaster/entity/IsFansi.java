package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * Posted on the EventBus when a reflection has been written, with its text.
 */
public class IsFansi {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
