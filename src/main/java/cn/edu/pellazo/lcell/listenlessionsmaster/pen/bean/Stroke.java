/*
 * Realm-stored pen stroke: an ordered list of points plus a section number and a type, which
 * PenUtil exports to JSON under the keys s, n and t.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Stroke extends RealmObject {
    private RealmList<Point> stroke;
    /**
     * Boxed, so it may be null; JSONObject.put then leaves the n key out of the export.
     */
    private Integer sectionNumber;
    private String type;

    public RealmList<Point> getStroke() {
        return stroke;
    }

    public void setStroke(RealmList<Point> stroke) {
        this.stroke = stroke;
    }

    public Integer getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(Integer sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
