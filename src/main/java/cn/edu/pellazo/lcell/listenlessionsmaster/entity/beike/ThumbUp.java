/*
 * A thumb-up stored with exactly the shared interaction fields of Interact, adding nothing.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThumbUp extends Interact {
}
