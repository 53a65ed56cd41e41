/*
 * Item for a popup list, made of an id, a name and an int image id.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public class PopuListEntity {

    private String id;
    private String name;
    private int imageId;

    /**
     * Leaves imageId at 0.
     */
    public PopuListEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Leaves id null; the overload is chosen by the second argument's type, so ("a", 3) lands here
     * and ("a", "b") in the other constructor.
     */
    public PopuListEntity(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
