/*
 * Wraps a Media file as a Spring InputStreamResource. The constructor opens the file at once, so a
 * missing file fails right there, and getFilename and contentLength report the Media's name and
 * size instead of asking the stream.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import org.springframework.core.io.InputStreamResource;

public class MediaResource extends InputStreamResource {

    private final Media media;

    public MediaResource(Media media) throws FileNotFoundException, URISyntaxException {
        super(new FileInputStream(media.getFile()));
        this.media = media;
    }

    @Override
    public String getFilename() {
        return media.getName();
    }

    @Override
    public long contentLength() {
        return media.getSize();
    }
}
