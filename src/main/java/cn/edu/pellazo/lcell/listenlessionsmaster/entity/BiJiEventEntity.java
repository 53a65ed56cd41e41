/*
 * Carries one int type, set at construction; what each number means is decided by the code that
 * creates and reads it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public class BiJiEventEntity {

    private int type;

    public BiJiEventEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
