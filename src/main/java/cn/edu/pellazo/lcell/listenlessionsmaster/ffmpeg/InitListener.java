/*
 * Callbacks reporting whether loading succeeded; only failure carries a message.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.ffmpeg;

public interface InitListener {

    void onLoadSuccess();

    void onLoadFail(String message);
}
