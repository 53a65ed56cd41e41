package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The lesson plan (备课) a Listen refers to. Its callers use it only as a type, so it holds no field of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeiKe implements Serializable {
}
