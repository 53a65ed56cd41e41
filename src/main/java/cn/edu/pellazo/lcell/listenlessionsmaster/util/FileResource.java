/*
 * Wraps a file as a Spring input-stream resource for multipart upload. The stream is opened when
 * the object is built. The resource reports the file's UTF-8 URL-encoded name and its on-disk
 * length. params() builds a form-field map that carries the resource together with that name, a
 * flag marking the name as encoded, and the content type.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.core.io.InputStreamResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class FileResource extends InputStreamResource {
    private final File file;
    private final String contentType;
    private final String encodedFileName;

    @SuppressWarnings("deprecation")
    public FileResource(File file, String contentType) throws IOException {
        // The stream opens here, so a missing or unreadable file makes the constructor throw an
        // IOException before any field is set.
        super(new FileInputStream(file));
        this.file = file;
        this.contentType = contentType;

        // URL-encode the file name, falling back to the raw name
        String encodedFileName;
        try {
            // Uses form-style encoding, so "my notes.txt" becomes "my+notes.txt" and each
            // non-ASCII character becomes its UTF-8 bytes written as %XX.
            encodedFileName = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedFileName = file.getName();
        }
        this.encodedFileName = encodedFileName;
    }

    /**
     * Each call returns a new map that holds this same resource under "file", so the single stream
     * opened in the constructor is what every such map refers to.
     */
    public MultiValueMap<String, Object> params() throws IOException {
        MultiValueMap<String, Object> mvm = new LinkedMultiValueMap<String, Object>();
        mvm.add("file", this);
        mvm.add("fileName", encodedFileName);
        mvm.add("fileNameEncoded", "true");
        mvm.add("contentType", contentType);

        return mvm;
    }

    @Override
    public String getFilename() {
        return encodedFileName;
    }

    @Override
    public long contentLength() {
        // Reads the length from the file at call time rather than from the stream, and File.length
        // gives 0 if the file no longer exists.
        return file.length();
    }
}
