package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The media uploaded to OSS in the background, posted together to
 * /tingke/records/oss/batch/media/ so the server attaches them to their records.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostMediaNew {
    private List<Media> media;

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }
}
