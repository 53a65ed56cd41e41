/*
 * Event carrying one boolean save flag, fixed at construction but changeable afterwards through
 * setSave.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.event;

public class SaveEventEntity {
    boolean isSave;
    public SaveEventEntity(boolean isSave) {
        this.isSave = isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public boolean isSave() {
        return isSave;
    }
}
