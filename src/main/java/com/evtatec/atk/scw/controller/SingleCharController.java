/*
 * Wraps a native engine from the ATKScw library. The constructor obtains a native handle, stored
 * in the cptr field inherited from TextController, and each instance method forwards that handle
 * to a static native function. Setters push values down and getters read them back from native
 * code, with no copy kept in Java. Native code reports commit and freeze events through two
 * private callbacks, which repost them via mHandler so the listeners run on that handler's thread.
 */
package com.evtatec.atk.scw.controller;

import android.content.Context;

import com.evtatec.atk.text.common.controller.TextController;

public class SingleCharController extends TextController {
	private static final String TAG = SingleCharController.class.getSimpleName();

	static {
		// Loading the library in the static initializer means it is in place before the
		// constructor or isRegistered can reach a native method; without it, the first native call
		// would fail with UnsatisfiedLinkError.
		System.loadLibrary("ATKScw");
	}

	/**
	 * Both listener types receive the clearInk flag that native code passed to the matching
	 * callback.
	 */
	public interface OnCommitListener {
		public void onCommit(SingleCharController controller, boolean clear);
	}

	public interface OnFreezeListener {
		public void onFreeze(SingleCharController controller, boolean clear);
	}

	public SingleCharController(byte[] certificate, final Context context) {
		// native_create receives this controller so native code has the object on which to invoke
		// the callbacks below; a returned handle of 0 signals failure, and the constructor then
		// throws, so no controller exists without a handle.
		cptr = native_create(this, certificate, context);
		if (cptr == 0L) {
			throw new IllegalStateException();
		}
	}
	
	// Called from native code.
	@SuppressWarnings("unused")
	private void onCommitCallback(final boolean clearInk) {
		// Kept as a local because inside the anonymous Runnable, this refers to the Runnable and
		// not to the controller.
		final SingleCharController controller = this;
		// The listener field is read when the Runnable runs, not when it is posted, so a listener
		// replaced in between is the one called, and a null listener silently drops the event.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCommitListener != null) {
					mOnCommitListener.onCommit(controller, clearInk);
				}
			}
		});
	}

	// Called from native code.
	@SuppressWarnings("unused")
	private void onFreezeCallback(final boolean clearInk) {
		// Same deferral pattern as onCommitCallback, for the freeze event.
		final SingleCharController controller = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnFreezeListener != null) {
					mOnFreezeListener.onFreeze(controller, clearInk);
				}
			}
		});
	}
		
	/**
	 * Only one commit listener is held; setting another replaces it, and passing null stops
	 * delivery.
	 */
	public void setOnCommitListener(OnCommitListener l) {
		mOnCommitListener = l;
	}

	public void setOnFreezeListener(OnFreezeListener l) {
		mOnFreezeListener = l;
	}

	/**
	 * Static and handle-free, so it can be queried before any controller is constructed.
	 */
	public static boolean isRegistered() {
		return native_isRegistered();
	}

	/**
	 * Like every setter here, the value goes straight to native code with no range check in Java.
	 */
	public void setRecognitionMode(int mode) {
	    native_setRecognitionMode(cptr, mode);
	}

	public void setFadeOutEffect(int effect) {
		native_setFadeOutEffect(cptr, effect);
	}

	public void setFadeOutDelay(int delay) {
	    native_setFadeOutDelay(cptr, delay);
	}

	public void setFadeOutDuration(int duration) {
	    native_setFadeOutDuration(cptr, duration);
	}

	public void setFadeOutTo(float alpha) {
	    native_setFadeOutTo(cptr, alpha);
	}

	public void setFadeOutStep(float amount) {
		native_setFadeOutStep(cptr, amount);
	}

	public void setAutoCommitEnabled(boolean enabled) {
	    native_setAutoCommitEnabled(cptr, enabled);
	}

	public void setAutoCommitDelay(int delay) {
	    native_setAutoCommitDelay(cptr, delay);
	}

	public void setAutoFreezeDelay(int delay) {
	    native_setAutoFreezeDelay(cptr, delay);
	}

	public void setLongPressDelay(int delay) {
	    native_setLongPressDelay(cptr, delay);
	}

	public void setBaselineRatio(float ratio) {
	    native_setBaselineRatio(cptr, ratio);
	}

	public int getRecognitionMode() {
	    return native_recognitionMode(cptr);
	}

	public int getFadeOutEffect() {
		return native_fadeOutEffect(cptr);
	}

	public int getFadeOutDelay() {
		return native_fadeOutDelay(cptr);
	}

	public int getFadeOutDuration() {
		return native_fadeOutDuration(cptr);
	}

	public float getFadeOutTo() {
		return native_fadeOutTo(cptr);
	}

	public float getFadeOutStep() {
		return native_fadeOutStep(cptr);
	}

	public boolean isAutoCommitEnabled() {
	    return native_autoCommitEnabled(cptr);
	}

	public int getAutoCommitDelay() {
	    return native_autoCommitDelay(cptr);
	}

	public int getAutoFreezeDelay() {
	    return native_autoFreezeDelay(cptr);
	}

	public int getLongPressDelay() {
	    return native_longPressDelay(cptr);
	}

	public float getBaselineRatio() {
	    return native_baselineRatio(cptr);
	}

	public void setInsertIndex(int index) {
	    native_setInsertIndex(cptr, index);
	}

	public int getInsertIndex() {
	    return native_insertIndex(cptr);
	}

	public void insertString(String string) {
        // Checked in Java so that a null never reaches native_insertString; callers get a
        // NullPointerException instead.
        if (string == null) {
            throw new NullPointerException();
        }
        native_insertString(cptr, string);
	}

	/**
	 * Handler.post always queues, so any commit callback this triggers reaches OnCommitListener
	 * only later, on mHandler's thread, never synchronously inside this call.
	 */
	public void commit(boolean clearInk) {
		native_commit(cptr, clearInk);
	}

	public void setAutoSpaceEnabled(boolean enabled) {
	    native_setAutoSpaceEnabled(cptr, enabled);
	}

	public boolean isAutoSpaceEnabled() {
	    return native_autoSpaceEnabled(cptr);
	}

	public void setTransliterationEnabled(boolean enabled) {
	    native_setTransliterationEnabled(cptr, enabled);
	}

	public boolean isTransliterationEnabled() {
	    return native_transliterationEnabled(cptr);
	}

	/**
	 * Every native function is static and takes the handle explicitly, except native_create, which
	 * produces it, and native_isRegistered, which needs none.
	 */
	private static native long native_create(SingleCharController controller, byte[] certificate, Context context);

	private static native boolean native_isRegistered();

	private static native void native_setRecognitionMode(long cptr, int style);

	private static native void native_setFadeOutEffect(long cptr, int effect);

	private static native void native_setFadeOutDelay(long cptr, int delay);

	private static native void native_setFadeOutDuration(long cptr, int duration);

	private static native void native_setFadeOutTo(long cptr, float alpha);

	private static native void native_setFadeOutStep(long cptr, float amount);

	private static native void native_setAutoCommitEnabled(long cptr, boolean enabled);

	private static native void native_setAutoCommitDelay(long cptr, int delay);

	private static native void native_setAutoFreezeDelay(long cptr, int delay);
	
	private static native void native_setLongPressDelay(long cptr, int delay);

	private static native void native_setBaselineRatio(long cptr, float ratio);

	private static native int native_recognitionMode(long cptr);

	private static native int native_fadeOutEffect(long cptr);

	private static native int native_fadeOutDelay(long cptr);

	private static native int native_fadeOutDuration(long cptr);

	private static native float native_fadeOutTo(long cptr);

	private static native float native_fadeOutStep(long cptr);

	private static native boolean native_autoCommitEnabled(long cptr);

	private static native int native_autoCommitDelay(long cptr);

	private static native int native_autoFreezeDelay(long cptr);

	private static native int native_longPressDelay(long cptr);

	private static native float native_baselineRatio(long cptr);

	private static native void native_setInsertIndex(long cptr, int offset);

	private static native int native_insertIndex(long cptr);

	private static native void native_insertString(long cptr, String str);

	private static native void native_commit(long cptr, boolean clearInk);

	private static native void native_setAutoSpaceEnabled(long cptr, boolean enabled);

	private static native boolean native_autoSpaceEnabled(long cptr);

	private static native void native_setTransliterationEnabled(long cptr, boolean enabled);

	private static native boolean native_transliterationEnabled(long cptr);

	private OnCommitListener mOnCommitListener;
	private OnFreezeListener mOnFreezeListener;
}
