/*
 * Holds one question region read from the area file: its corners in pen coordinates, the width and
 * height derived from them, its type, name and section, and the page zone it belongs to.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean;

public class Area {
    public int id;
    public String type;
    public int x1;
    public int x2;
    public int y1;
    public int y2;
    /**
     * Filled by the reader as x2 - x1 and y2 - y1, so x1 100 and x2 350 give w 250.
     */
    public int w;
    public int h;
    public String name;
    public String section;
    public String pageDzZone;

    @Override
    public String toString() {
        return "Area{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", x1=" + x1 +
                ", x2=" + x2 +
                ", y1=" + y1 +
                ", y2=" + y2 +
                ", w=" + w +
                ", h=" + h +
                ", name='" + name + '\'' +
                ", pageDzZone='" + pageDzZone + '\'' +
                '}';
    }
}
