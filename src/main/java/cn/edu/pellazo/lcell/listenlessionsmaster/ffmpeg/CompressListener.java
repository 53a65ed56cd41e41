/*
 * Callbacks reporting success, failure and progress of a run, each with a message.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.ffmpeg;

public interface CompressListener {

    void onExecSuccess(String message);

    void onExecFail(String message);

    void onExecProgress(String message);
}
