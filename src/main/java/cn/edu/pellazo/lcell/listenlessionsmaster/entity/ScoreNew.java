package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * One item of a score list, made with the text its row shows.
 */
public class ScoreNew {

    private String content;

    public ScoreNew(String content) {
        this.content = content;
    }
}
