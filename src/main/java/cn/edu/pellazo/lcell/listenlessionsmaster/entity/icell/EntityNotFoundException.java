/*
 * Unchecked exception for a lookup that finds nothing, so callers need not declare it; unknown
 * JSON properties are ignored if Jackson reads it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EntityNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 7997941382548601574L;

	public EntityNotFoundException() { }

	public EntityNotFoundException(String message) {
		super(message);
	}

}
