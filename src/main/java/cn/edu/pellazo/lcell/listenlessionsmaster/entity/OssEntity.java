package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's signature for one OSS request (GET /resources/files/oss/token): the whole
 * Authorization value the OSS SDK sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OssEntity {
    private String token;

    public String getToken() {
        return token;
    }
}
