/*
 * Declares the contract for a pen-input text widget: callers feed ink through penDown, penMove,
 * penUp and penAbort, or whole strokes through addStroke, and hear back through the nested
 * listener interfaces registered by the matching setters. Setup goes through registerCertificate,
 * the search path methods and configure, with getErrorCode and getErrorString for reading error
 * state. The rest is mostly getter and setter pairs for ink appearance, timing delays, gestures,
 * text editing and candidate list sizes.
 */
package com.evtatec.atk.scw;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.ui.IStroker;
import com.evtatec.atk.text.CandidateInfo;

import java.util.List;

/**
 * As in any interface, every constant below is implicitly public static final and every nested
 * interface is implicitly static.
 */
public interface SingleCharWidgetApi {
    /**
     * Each listener gets the widget that raised the event as its first argument, so one listener
     * object can serve several widgets and still tell them apart.
     */
    interface OnConfiguredListener {
        void onConfigured(SingleCharWidgetApi view, boolean success);
    }
    interface OnBackspaceGestureListener {
        void onBackspaceGesture(SingleCharWidgetApi view, int charIdx, int repeat);
    }
    interface OnReturnGestureListener {
        void onReturnGesture(SingleCharWidgetApi view, int charIdx);
    }
    interface OnTextChangedListener {
        void onTextChanged(SingleCharWidgetApi view, String text, boolean completed);
    }

    interface OnLongPressGestureListener {
        boolean onLongPressGesture(SingleCharWidgetApi view, float x, float y);
    }
    interface OnSingleTapGestureListener {
        boolean onSingleTapGesture(SingleCharWidgetApi view, float x, float y);
    }
    interface OnPenDownListener {
        void onPenDown(SingleCharWidgetApi view, CaptureInfo arg);
    }
    interface OnPenMoveListener {
        void onPenMove(SingleCharWidgetApi view, CaptureInfo arg);
    }
    interface OnPenUpListener {
        void onPenUp(SingleCharWidgetApi view, CaptureInfo arg);
    }
    interface OnPenAbortListener {
        void onPenAbort(SingleCharWidgetApi view);
    }

    // Error codes
    final int NO_ERROR = 0;
    /**
     * Error codes run from 0 to 6 and are plain values, not flags: 3 equals 1 | 2, so codes must
     * be compared with == rather than by masking.
     */
    final int ERROR_INVALID_CERTIFICATE = 1;
    final int ERROR_INVALID_API_KEY = 2;
    final int ERROR_CANNOT_LOAD_RESOURCE = 3;
    final int ERROR_CANNOT_CREATE_USER_LEXICON_RESOURCE = 4;
    final int ERROR_CANNOT_CREATE_SUBSET_KNOWLEDGE_RESOURCE = 5;
    final int ERROR_CANNOT_SET_PROPERTY = 6;

    // Gestures
    final int ALL_GESTURES = -1;
    /**
     * Gesture values are distinct powers of two (1, 2, 4, 8, 16), so they combine with bitwise OR;
     * for example, GESTURE_SINGLE_TAP | GESTURE_RETURN is 9. ALL_GESTURES is -1, whose
     * two's-complement form has every bit set and so covers all five.
     */
    final int GESTURE_SINGLE_TAP = 1 << 0;
    final int GESTURE_LONG_PRESS = 1 << 1;
    final int GESTURE_BACKSPACE = 1 << 2;
    final int GESTURE_RETURN = 1 << 3;
    final int GESTURE_SPACE = 1 << 4;

    // Recognition modes
    final int RECOGNITION_MODE_AUTO = 0;
    /**
     * Recognition modes and fade-out effects are sequential from 0, so each value picks one option
     * and, unlike the gestures, they do not combine.
     */
    final int RECOGNITION_MODE_SUPERIMPOSED = 1;
    final int RECOGNITION_MODE_ISOLATED = 2;
    final int RECOGNITION_MODE_CURSIVE = 3;

    // Fade out effects
    final int INK_FADE_OUT_AUTO = 0;

    final int INK_FADE_OUT_NONE = 1;

    final int INK_FADE_OUT_AFTER_DELAY = 2;

    final int INK_FADE_OUT_ON_PEN_UP = 3;

    boolean registerCertificate(byte[] ptr);

    void setUserLexicon(List<String> list);

    List<String> getUserLexicon();

    void setTransliterationEnabled(boolean enabled);

    boolean isTransliterationEnabled();

    void setRecognitionMode(int mode);

    int getRecognitionMode();

    void setSpeedQualityCompromise(int compromise);

    int getSpeedQualityCompromise();

    void setInkColor(int color);

    int getInkColor();

    void setInkFadeOutEffect(int effect);

    int getInkFadeOutEffect();

    void setInkFadeOutDelay(int delay);

    int getInkFadeOutDelay();

    void setInkFadeOutDuration(int duration);

    int getInkFadeOutDuration();

    void setInkFadeOutTo(float alpha);

    float getInkFadeOutTo();

    void setInkFadeOutStep(float step);

    float getInkFadeOutStep();

    void setInkWidth(float width);

    float getInkWidth();

    void setAutoCommitEnabled(boolean enabled);

    boolean isAutoCommitEnabled();

    void setAutoCommitDelay(int delay);

    void setLongPressDelay(int delay);

    int getLongPressDelay();

    void setInkEffect(IStroker.Stroking effect);

    IStroker.Stroking getInkEffect();

    int getAutoCommitDelay();

    int getAutoFreezeDelay();

    void setAutoFreezeDelay(int delay);

    /**
     * The int parameter can hold a single GESTURE_ value, an OR of several, or ALL_GESTURES.
     */
    void enableGesture(int gesture);

    void disableGesture(int gesture);

    boolean isGestureEnabled(int gesture);

    void setOnConfiguredListener(OnConfiguredListener listener);

    void setOnBackspaceGestureListener(OnBackspaceGestureListener listener);

    void setOnReturnGestureListener(OnReturnGestureListener listener);

    void setStrokeLayerType(int layerType);

    int getStrokeLayerType();

    void setOnSingleTapGestureListener(OnSingleTapGestureListener callback);

    void setOnTextChangedListener(OnTextChangedListener callback);

    void setOnLongPressGestureListener(OnLongPressGestureListener callback);

    void setOnPenDownListener(OnPenDownListener callback);

    void setOnPenMoveListener(OnPenMoveListener callback);

    void setOnPenUpListener(OnPenUpListener callback);

    void setOnPenAbortListener(OnPenAbortListener callback);

    /**
     * The four pen methods mirror the four pen listeners; penAbort, like onPenAbort, carries no
     * CaptureInfo.
     */
    void penDown(CaptureInfo capture);

    void penMove(CaptureInfo capture);

    void penUp(CaptureInfo capture);

    void penAbort();

    int getErrorCode();

    String getErrorString();

    boolean isDisposed();

    void dispose();

    void configure(String path, String engineId);

    void clearSearchPath();

    void addSearchDir(String dir);

    void clear();

    String getText();

    void setText(String text);

    boolean replaceCharacters(int start, int count, String text);

    int getInsertIndex();

    void setInsertIndex(int start);

    void insertString(String string);

    void commit(boolean clearInk);

    void setAutoSpaceEnabled(boolean enabled);

    boolean isAutoSpaceEnabled();

    /**
     * Takes a whole stroke as a list of CaptureInfo samples, the same type the pen methods take
     * one at a time.
     */
    void addStroke(List<CaptureInfo> positions);

    void setCharacterCandidateListSize(int size);

    int getCharacterCandidateListSize();

    CandidateInfo getCharacterCandidates(int index);

    void setWordCandidateListSize(int size);

    int getWordCandidateListSize();

    CandidateInfo getWordCandidates(int index);

    /**
     * Completion and prediction lists expose only their sizes here, while character and word
     * candidates also have an index-based getter returning CandidateInfo.
     */
    void setWordCompletionCandidateListSize(int size);

    int getWordCompletionCandidateListSize();

    void setWordPredictionCandidateListSize(int size);

    int getWordPredictionCandidateListSize();
}
