/*
 * Routes pen events either into a file capture or to the app's listener, depending on
 * manager.pgcPending. While capture is pending, onNewSession2 opens the output file, onPenStroke
 * buffers samples in the shared StfWriter, onPenUp flushes them, and onDisconnected2 finishes the
 * file and reports through pgcCallback. Outside capture, pen events go to manager.listener when
 * one is set, while battery and memory status are forwarded in both modes. Every handler returns 0
 * except onNewSession2, which returns -1 when neither capture nor a listener is present.
 */
package com.rallavio.sdk.adp601.hid;

import android.util.Log;

import com.rallavio.android.penservice.control.PenController;

final class StreamEventRelay
implements PenStreamListener {
    /**
     * Shared state that the handlers read and change: pgcPending, session, listener, pgcCallback,
     * pgc and connected.
     */
    private HidStreamManager manager;

    StreamEventRelay(HidStreamManager hidStreamManager) {
        this.manager = hidStreamManager;
    }

    @Override
    public final int onPenUp() {
        Log.d("HidStreamManager", "[SDK_601]onPenup");
        // During capture a pen-up ends the stroke by moving its samples into the page data, and
        // the listener is not told.
        if (this.manager.pgcPending) {
            this.manager.session.flushStrokeBuffer();
        } else if (this.manager.listener != null) {
            this.manager.listener.onPenUp();
        }
        return 0;
    }

    @Override
    public final int onBatteryStatus(byte batterystatus) {
        Log.d("HidStreamManager", "[SDK_601]onBatteryStatusUpdated] nEventType = " + batterystatus);
        if (this.manager.listener != null) {
            this.manager.listener.onBatteryStatus(batterystatus);
        }
        return 0;
    }

    @Override
    public final int onNoCoord2(int eventType) {
        Log.d("HidStreamManager", "[SDK_601]onNoCoord] nEventType = " + eventType);
        // No-coordinate events reach the listener only outside capture, like the other
        // pen events.
        if (!this.manager.pgcPending && this.manager.listener != null) {
            this.manager.listener.onNoCoord2(eventType);
        }
        return 0;
    }

    @Override
    public final int onNewSession2(long timeStamp, int vid, int pid, String penSerial) {
        Log.d("HidStreamManager", "[SDK_601]onNewSession] nTimeStamp :" + timeStamp + ", nVid : " + vid + ", nPid : " + pid + ", penSerial : " + penSerial);
        if (this.manager.pgcPending) {
            // Result code 1 goes to the callback before the file is opened, so it is sent even if
            // opening fails.
            if (this.manager.pgcCallback != null) {
                this.manager.pgcCallback.notifyPgcResult(1);
            }
            StfWriter stfWriter = this.manager.session;
            String outputPath = this.manager.pgc;
            Log.d("PGCControl", "[SDK_601]Open] Enter");
            // Clearing oldPageAddr makes the first stroke's checkPageChange write the file header
            // and start recording. If opening fails, the writer's file writes are skipped but
            // strokes are still buffered.
            stfWriter.oldPageAddr = 0L;
            if (!stfWriter.openOutputFile(outputPath)) {
                Log.d("PGCControl", "[SDK_601]Open] Fail");
                stfWriter.oldPageAddr = 0L;
            } else {
                Log.d("PGCControl", "[SDK_601]Open] Exit");
            }
            // finishRecording writes this id into the file descriptor.
            this.manager.session.sessionId = HidUsbCollector.ConnectionState.sessionId;
        } else if (this.manager.listener != null) {
            this.manager.listener.onNewSession2(timeStamp, vid, pid, penSerial);
        } else {
            Log.d("HidStreamManager", "[SDK_601]onNewSession] m_EventListener is null");
            return -1;
        }
        return 0;
    }

    @Override
    public final int onPenStroke(long timeStamp, long pageAddress, short x, short y, byte pressure) {
        if (this.manager.pgcPending) {
            StfWriter stfWriter = this.manager.session;
            long xValue = x;
            long yValue = y;
            // The page check runs before this sample is added, so on a page switch the earlier
            // page is written under its old address and this sample starts the new page's buffer.
            stfWriter.checkPageChange(pageAddress);
            // Each sample record: 8 bytes timestamp, 4 bytes x, 4 bytes y, 1 trailing byte (little endian)
            byte[] grownBuffer = stfWriter.strokeBuffer != null ? new byte[stfWriter.strokeBuffer.length + stfWriter.recordSize] : new byte[stfWriter.recordSize];
            if (stfWriter.strokeBuffer != null) {
                System.arraycopy(stfWriter.strokeBuffer, 0, grownBuffer, 0, stfWriter.strokeBuffer.length);
            }
            stfWriter.strokeBuffer = grownBuffer;
            // Record offset is sampleCount * recordSize; e.g. with two samples buffered the third
            // starts at 34, with timestamp at 34–41, x at 42–45, y at 46–49 and pressure at 50.
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize] = (byte)(timeStamp & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 1] = (byte)(timeStamp >> 8 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 2] = (byte)(timeStamp >> 16 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 3] = (byte)(timeStamp >> 24 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 4] = (byte)(timeStamp >> 32 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 5] = (byte)(timeStamp >> 40 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 6] = (byte)(timeStamp >> 48 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 7] = (byte)(timeStamp >> 56 & 0xFFL);
            // x and y are sign-extended from short, so e.g. x = -1 is stored as FF FF FF FF.
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 8] = (byte)(xValue & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 9] = (byte)(xValue >> 8 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 10] = (byte)(xValue >> 16 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 11] = (byte)(xValue >> 24 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 12] = (byte)(yValue & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 13] = (byte)(yValue >> 8 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 14] = (byte)(yValue >> 16 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 15] = (byte)(yValue >> 24 & 0xFFL);
            stfWriter.strokeBuffer[stfWriter.sampleCount * stfWriter.recordSize + 16] = pressure;
            ++stfWriter.sampleCount;
            Log.d("PENLOG", "g_source_stf_index : " + stfWriter.sampleCount);
            // flushStrokeBuffer passes this address to checkPageChange.
            stfWriter.pageAddr = pageAddress;
        } else if (this.manager.listener != null) {
            this.manager.listener.onPenStroke(timeStamp, pageAddress, x, y, pressure);
        }
        return 0;
    }

    @Override
    public final int onPenDown() {
        Log.d("HidStreamManager", "[SDK_601]onPendown]");
        // Pen-down is dropped during capture.
        if (!this.manager.pgcPending && this.manager.listener != null) {
            this.manager.listener.onPenDown();
        }
        return 0;
    }

    @Override
    public final int onMemoryStatus(byte memoryStatus) {
        Log.d("HidStreamManager", "[SDK_601]onMemoryStatusUpdated] nEventType = " + memoryStatus);
        if (this.manager.listener != null) {
            this.manager.listener.onMemoryStatus(memoryStatus);
        }
        return 0;
    }

    @Override
    public final int onDisconnected2() {
        Log.d("HidStreamManager", "[OnPenStreamListener:CMLog] onDisconnected()");
        // Failures while resetting pen state are caught so that disconnect handling still runs.
        try {
            PenController.setPenState(0);
            PenController.setPenType(0);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.manager.connected = false;
        // Disconnect ends a pending capture: the file is finished and closed, code 2 is reported,
        // and the callback and pending flag are cleared so later events reach the listener; the
        // listener hears nothing of this disconnect.
        if (this.manager.pgcPending) {
            Log.d("PGC_TEST", "pgs cancel#1");
            this.manager.session.finishRecording();
            if (this.manager.pgcCallback != null) {
                this.manager.pgcCallback.notifyPgcResult(2);
                this.manager.pgcCallback = null;
            }
            this.manager.pgcPending = false;
        } else if (this.manager.listener != null) {
            Log.d("HidStreamManager", "[OnPenStreamListener:CMLog] onDisconnected() Event is not null");
            this.manager.listener.onDisconnected2();
        }
        return 0;
    }
}
