package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One part of the Scores of an Evaluate. Its callers use it only as a type, so it holds no field of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartScore implements Serializable {
}
