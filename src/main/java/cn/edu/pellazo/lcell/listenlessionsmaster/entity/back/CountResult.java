/*
 * Holds a login count exposed only through a getter; the class defines no setter for it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity.back;

public class CountResult {

    private int loginNum;

    public int getLoginNum() {
        return loginNum;
    }

}
