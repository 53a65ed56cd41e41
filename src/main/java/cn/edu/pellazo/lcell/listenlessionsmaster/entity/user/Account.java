package cn.edu.pellazo.lcell.listenlessionsmaster.entity.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The account that creates a beike Interact (a comment or a thumb up): the same record as a User,
 * as the creator of every other object the server sends is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Account extends User {
}
