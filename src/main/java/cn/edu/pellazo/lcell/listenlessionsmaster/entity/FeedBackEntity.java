package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.File;
import java.util.List;

/**
 * The feedback's images; posted on the EventBus with the position of an image to take out.
 */
public class FeedBackEntity {
    private int position;
    private List<File> files;

    public FeedBackEntity() {
    }

    public FeedBackEntity(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }
}
