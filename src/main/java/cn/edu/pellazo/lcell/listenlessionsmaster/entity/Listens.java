/*
 * Wraps a list of Listen records as one JSON object and ignores unknown properties. The
 * no-argument constructor serves Jackson, and toString prints the list through each Listen's
 * toString.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Listens implements Serializable{

    List<Listen> listens;

    public List<Listen> getListens() {
        return listens;
    }

    public void setListens(List<Listen> listens) {
        this.listens = listens;
    }

    public Listens(List<Listen> listens) {
        this.listens = listens;
    }

    public Listens() {
    }

    @Override
    public String toString() {
        return "Listens{" +
                "listens=" + listens +
                '}';
    }
}
