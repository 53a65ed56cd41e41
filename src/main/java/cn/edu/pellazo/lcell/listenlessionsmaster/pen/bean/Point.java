/*
 * Realm-stored pen sample holding one x,y pair as shorts, so each coordinate must fit in -32768 to
 * 32767.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean;

import io.realm.RealmObject;

public class Point extends RealmObject {
    private short x;
    private short y;

    public short getX() {
        return x;
    }

    public void setX(short x) {
        this.x = x;
    }

    public short getY() {
        return y;
    }

    public void setY(short y) {
        this.y = y;
    }
}
