package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The outline node the app uses (period, subject, publisher, semester, catalog and the like). It is
 * the tree node of {@link cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell.Outline} plus the
 * type code the pickers set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Outline extends cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell.Outline implements Entity<String> {

    private int type;

    public Outline() {
    }

    public Outline(String id, String name) {
        super(id, name);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
