package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The question a TestQuestion places. Its callers use it only as a type, so it holds no field of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Serializable {
}
