/*
 * One entry of a popup list: an int image id paired with a name, both given to the constructor and
 * changeable later through setters.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

public class BiJiPopuListEntity {

    private int imageId;
    private String name;

    public BiJiPopuListEntity(int imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
