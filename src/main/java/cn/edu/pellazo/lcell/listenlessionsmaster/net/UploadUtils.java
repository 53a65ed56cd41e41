package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to an upload request (GET /resources/files/oss/upload): the resource id the
 * file will have, and the OSS bucket and object key to upload it to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadUtils {
    private String id;
    private String bucket;
    private String key;

    public String getId() {
        return id;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }
}
