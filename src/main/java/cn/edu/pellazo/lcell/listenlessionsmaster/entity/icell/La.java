package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The La a TestQuestion belongs to (never written to JSON). Its callers use it only as a type, so it holds no field of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class La implements Serializable {
}
