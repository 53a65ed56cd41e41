package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * One entry of the navigation menu: its icon and its label, as an entry of a popup list holds them.
 */
public class NavListEntity extends BiJiPopuListEntity {

    public NavListEntity(int itemImageId, String itemString) {
        super(itemImageId, itemString);
    }

    public int getItemImageId() {
        return getImageId();
    }

    public String getItemString() {
        return getName();
    }
}
