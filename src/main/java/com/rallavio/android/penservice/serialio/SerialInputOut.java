/*
 * Runs a loop on the calling thread that sleeps 1 ms at a time until another thread calls stop.
 * All state changes happen under this object's monitor: run moves STOPPED to RUNNING, stop moves
 * RUNNING to STOPPING, and the finally block in run sets STOPPED again, so the same object can be
 * run once more afterwards. If the loop ends on an exception, the RunnerStopper given to the
 * constructor is told.
 */
package com.rallavio.android.penservice.serialio;

import android.util.Log;

import com.rallavio.android.penservice.serial.driver.SerialDevice;

import java.nio.ByteBuffer;

/**
 * Runner that idles until a stop is requested
 *
 */
public class SerialInputOut implements Runnable {
	private static final String TAG = SerialInputOut.class.getSimpleName();

	/**
	 * Read and written only under this object's lock, which also makes the change made by stop
	 * visible to the polling loop.
	 */
	private RunnerState mState = RunnerState.STOPPED;
	private RunnerStopper mHandler;

	public SerialInputOut(SerialDevice device, RunnerStopper handler) {
		ByteBuffer.allocate(0x4000);
		ByteBuffer.allocate(0x4000);
		mHandler = handler;
	}

	private synchronized RunnerStopper getHandler() {
		return mHandler;
	}

	private synchronized RunnerState getState() {
		return mState;
	}

	/**
	 * Has no effect unless the state is RUNNING, so calling it before run starts, or a second
	 * time, does nothing.
	 */
	public final synchronized void stop() {
		Log.d(TAG, "[SIO] stop() ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " +  getState());
		if (getState() == RunnerState.RUNNING) {
			Log.i(TAG, "[SIO] Stop requested");
			mState = RunnerState.STOPPING;
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			// A second run started while one is active, on any thread, fails here instead of
			// starting another loop.
			if (getState() != RunnerState.STOPPED) {
				throw new IllegalStateException("[SIO] SerialInputOut -- SerialInputOutAlready running.");
			}
			this.mState = RunnerState.RUNNING;
		}
		
		try {

			Log.e(TAG, "[SIO] SerialInputOut ++++++++++++++++++++++++++++++++++");
			Log.e(TAG, "[SIO] SerialInputOut Thread ----------> Started");
			do {
            	// An interrupt makes sleep throw InterruptedException, which leaves the loop
            	// through the catch below.
            	Thread.sleep(1);
			} while (getState() == RunnerState.RUNNING);
			Log.i(TAG, "[SIO] SerialInputOut -- Stopping mState=" + getState());
			Log.e(TAG, "[SIO] SerialInputOut Thread ----------> Stopped");
			Log.e(TAG, "[SIO] SerialInputOut ++++++++++++++++++++++++++++++++++");

		} catch (Exception e) {
			Log.w(TAG, "[SIO] SerialInputOut -- Run Stopped due to exception: " + e.getMessage(), e);
			RunnerStopper handler = getHandler();
			if (handler != null) {
				handler.stop();
			}

		} finally {
			synchronized (this) {
				Log.w(TAG, "[SIO] SerialInputOut -- ending due to finally: ");
				mState = RunnerState.STOPPED;
			}
		}
	}
}
