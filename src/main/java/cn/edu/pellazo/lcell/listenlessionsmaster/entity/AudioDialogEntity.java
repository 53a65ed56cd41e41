package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * The answer of the recorder's exit dialog: true leaves the recording screen.
 */
public class AudioDialogEntity {
    private final boolean finishState;

    public AudioDialogEntity(boolean finishState) {
        this.finishState = finishState;
    }

    public boolean getFinishState() {
        return finishState;
    }
}
