/*
 * Records pen samples into a binary file made of a 26-byte file header, one segment per page, and
 * a 73-byte descriptor. Samples arrive in strokeBuffer, which StreamEventRelay fills;
 * flushStrokeBuffer moves them into stfData for the current page, and checkPageChange writes
 * stfData as a segment whenever the page address changes. openOutputFile must run first, because
 * without an open file every write helper skips writing. finishRecording writes the last page,
 * appends the descriptor, seeks back to rewrite the header with the final page count, and closes
 * the file.
 */
package com.rallavio.sdk.adp601.hid;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class StfWriter {
    /**
     * Sample bytes collected for the current page and not yet written; null until the first flush
     * after a page starts.
     */
    private byte[] stfData;
    /**
     * Page whose samples stfData holds; 0 means no page has been started, which checkPageChange
     * treats as the start of recording.
     */
    long oldPageAddr;
    /**
     * Wall-clock time taken when a page starts; finishRecording resets it to 0.
     */
    private long startTime;
    /**
     * Zero-based index of the current page, so the header's page count is pageIndex + 1.
     */
    private int pageIndex;
    long sessionId;
    /**
     * Page address of the most recent sample, set by StreamEventRelay and passed to
     * checkPageChange on flush.
     */
    public long pageAddr;
    /**
     * True from the first checkPageChange until finishRecording; finishRecording writes page data
     * only when it is set.
     */
    private boolean recording;
    private RandomAccessFile outputFile;
    int recordSize;
    /**
     * Number of samples in strokeBuffer; StreamEventRelay uses sampleCount * recordSize as the
     * next record's offset.
     */
    int sampleCount;
    /**
     * Samples since the last flush, one recordSize-byte record each, grown by one record per
     * sample.
     */
    byte[] strokeBuffer;

    public StfWriter() {
        super();
        this.oldPageAddr = 0;
        this.startTime = 0;
        this.pageIndex = 0;
        this.sessionId = 0;
        this.pageAddr = 0;
        this.recording = false;
        this.outputFile = null;
        // 17 bytes per sample record: 8 timestamp + 4 x + 4 y + 1 pressure.
        this.recordSize = 17;
        this.sampleCount = 0;
    }


    // Writes the fixed 26-byte file header at the start of the file, carrying the page count
    private boolean writeFileHeader(int pageCount) {
        boolean ret = true;
        byte[] header = new byte[26];
        header[0] = 1;
        header[3] = 24;
        header[4] = (byte) 255;
        header[5] = (byte) 255;
        header[6] = (byte) 255;
        header[7] = (byte) 255;
        header[8] = (byte) 255;
        header[9] = (byte) 255;
        header[10] = (byte) 255;
        header[11] = (byte) 255;
        header[15] = 15;
        header[17] = 2;
        header[19] = 2;
        header[21] = 1;
        header[23] = 1;
        header[25] = 6;

        if(this.outputFile != null) {
            Log.d("PGCControl", "[SDK_601]pgc_internal_write_pgc_header] pgc_g_outputhanle != null : true");

            // Page count goes big-endian into bytes 22–23, replacing the preset values there; e.g.
            // 300 pages gives 0x01, 0x2C.
            header[22] = ((byte)(pageCount >> 8));
            header[23] = ((byte)pageCount);

            try {
                // Seeking to 0 lets the same call reserve the header when the first page starts
                // and overwrite it with the final count in finishRecording; after the write the
                // file pointer sits at 26.
                this.outputFile.seek(0);
                this.outputFile.write(header);
                Log.d("PGCControl", "[SDK_601]pgc_internal_write_pgc_header] pgc_g_outputhanle != null : exit");
            }
            catch(IOException e) {
                Log.d("PGCControl", "[SDK_601]pgc_internal_write_pgc_header] IOException :" + e.toString());
                ret = false;
                return ret;
            }
            return ret;
        }

        // Without an open file this helper reports false, unlike the other write helpers, which
        // return true in that case.
        Log.d("PGCControl", "[SDK_601]pgc_internal_write_pgc_header] pgc_g_outputhanle != null : false");
        return false;
    }

    // Writes a page segment header: big-endian page address followed by the segment length
    private boolean writeSegmentHeader(long pageAddress, int length) {
        boolean ret = true;
        byte[] header = new byte[15];
        header[1] = 6;
        header[4] = 1;
        header[5] = 2;
        header[6] =(byte) 224;
        header[7] = 9;
        header[10] = 116;
        header[11] = 35;

        if(this.outputFile != null) {
            // With a file open, bytes 0–11 are all overwritten: address in 0–7 and length in 8–11,
            // both big-endian, leaving bytes 12–14 zero. Example: length 35 gives 00 00 00 23 in
            // bytes 8–11.
            header[0] = ((byte)((pageAddress >> 56) & 255));
            header[1] = ((byte)((pageAddress >> 48) & 255));
            header[2] = ((byte)((pageAddress >> 40) & 255));
            header[3] = ((byte)((pageAddress >> 32) & 255));
            header[4] = ((byte)((pageAddress >> 24) & 255));
            header[5] = ((byte)((pageAddress >> 16) & 255));
            header[6] = ((byte)((pageAddress >> 8) & 255));
            header[7] = ((byte)(pageAddress & 255));
            header[8] = ((byte)(length >>> 24));
            header[9] = ((byte)(length >> 16));
            header[10] = ((byte)(length >> 8));
            header[11] = ((byte)length);

            try {
                // Writes at the current file position, so the segment header lands right after
                // whatever was last written.
                this.outputFile.write(header);
            }
            catch(IOException e) {
                ret = false;
            }
        }

        // Returns true when no file is open, and false only when the write throws.
        return ret;
    }



    /**
     * Appends buf at the current file position; returns false only on an IOException, and true
     * when no file is open.
     */
    private boolean writeBytes(byte[] buf) {
        boolean ret = true;
        if(this.outputFile != null) {
            try {
                this.outputFile.write(buf);
            }
            catch(IOException e) {
                ret = false;
            }
        }

        return ret;
    }



    /**
     * Returns a new zero-filled array of buffer.length + size, or size when buffer is null,
     * without copying the old bytes, so callers copy them; e.g. 34 and 17 give 51.
     */
    private static byte[] resizeBuffer(byte[] buffer, int size) {
        byte[] ret = null;
        if(buffer != null) {
            ret = new byte[buffer.length + size];
        }
        else {
            ret = new byte[size];
        }
        return ret;
    }

    /**
     * Appends a fixed 73-byte block at the current position, with id stored big-endian in bytes
     * 3–10, replacing the preset values at 5, 6, 8, 9 and 10. finishRecording calls it after the
     * last segment is written.
     */
    private boolean writeFileDescriptor(long id) {
        boolean ret = true;
        byte[] descriptor = new byte[73];
        descriptor[2] = 5;
        descriptor[5] = 1;
        descriptor[6] =(byte) 190;
        descriptor[8] = 2;
        descriptor[9] =(byte) 183;
        descriptor[10] = 114;
        descriptor[12] = 1;
        descriptor[13] = 3;
        descriptor[17] = 31;
        descriptor[18] = 5;
        descriptor[28] = 33;
        descriptor[29] = 5;
        descriptor[39] = 34;
        descriptor[40] = 3;
        descriptor[41] = 1;
        descriptor[42] = 1;
        descriptor[44] = 36;
        descriptor[45] = 6;
        descriptor[47] = 25;
        descriptor[48] = 47;
        descriptor[49] = 80;
        descriptor[50] = 101;
        descriptor[51] = 110;
        descriptor[52] = 32;
        descriptor[53] = 71;
        descriptor[54] = 101;
        descriptor[55] = 110;
        descriptor[56] = 101;
        descriptor[57] = 114;
        descriptor[58] = 97;
        descriptor[59] = 116;
        descriptor[60] = 105;
        descriptor[61] = 111;
        descriptor[62] = 110;
        descriptor[63] = 115;
        descriptor[64] = 47;
        descriptor[65] = 65;
        descriptor[66] = 68;
        descriptor[67] = 80;
        descriptor[68] = 45;
        descriptor[69] = 54;
        descriptor[70] = 48;
        descriptor[71] = 49;
        descriptor[72] = 47;

        if(this.outputFile != null) {
            descriptor[3] = ((byte)((id >> 56) & 255));
            descriptor[4] = ((byte)((id >> 48) & 255));
            descriptor[5] = ((byte)((id >> 40) & 255));
            descriptor[6] = ((byte)((id >> 32) & 255));
            descriptor[7] = ((byte)((id >> 24) & 255));
            descriptor[8] = ((byte)((id >> 16) & 255));
            descriptor[9] = ((byte)((id >> 8) & 255));
            descriptor[10] = ((byte)(id & 255));
            try {
                this.outputFile.write(descriptor);
            }
            catch(IOException e) {
                ret = false;
                return ret;
            }
            return ret;
        }

        return ret;
    }

    private synchronized int prepareBuffer() {
        return 0;
    }

    /**
     * Returns true once the handle is closed and cleared; if close throws, the handle stays set
     * and false is returned.
     */
    private boolean closeFile() {
        boolean ret = false;
        try {
            if(this.outputFile != null) {
                this.outputFile.close();
            }

            this.outputFile = null;
            ret = true;
        }
        catch(IOException e) {
        }

        return ret;
    }


    /**
     * Appends the single terminator byte 0x80, since write takes the low 8 bits of -128; segment
     * lengths count this byte.
     */
    private void writeEndOfStream() {
        if(this.outputFile != null) {
            try {
                this.outputFile.write(-128);
                Log.d("PENLOG", "pgc_internal_write_EOS");
            }
            catch(IOException e) {
                Log.d("PENLOG", "Error : pgc_internal_write_EOS");
                e.printStackTrace();
            }
        }

    }

    /**
     * Discards samples not yet moved into stfData; a sampleCount of 0 makes the next sample start
     * at offset 0.
     */
    private void resetBuffer() {
        this.sampleCount = 0;
        this.strokeBuffer = null;
    }

    /**
     * Ends a recording and closes the file, returning whether the close succeeded; every branch
     * resets the page state so a later file starts again from page 0.
     */
    public final boolean finishRecording() {
        boolean isDone = false;

        // Not recording means checkPageChange has not run since the last finish, so stfData is
        // null and only the descriptor and header are written.
        if(!this.recording) {
            this.writeFileDescriptor(this.sessionId);
            this.writeFileHeader(this.pageIndex + 1);
            this.stfData = null;

            this.resetBuffer();
            this.startTime = 0;
            this.oldPageAddr = 0;

            this.pageIndex = 0;
        }
        else if(this.sampleCount > 0) {
            // Pending samples are moved into stfData first; the flush's own checkPageChange sees
            // the same page that onPenStroke last checked, so it writes nothing.
            this.flushStrokeBuffer();

            // A segment already ending in 0x80 is written as is; otherwise its length counts one
            // extra byte and the terminator follows. Example: 34 bytes not ending in 0x80 give
            // length 35, the 34 bytes, then 0x80.
            if((this.stfData[this.stfData.length - 1] & 255) == 128) {
                this.writeSegmentHeader(this.oldPageAddr, this.stfData.length);
                this.writeBytes(this.stfData);
            }
            else {
                this.writeSegmentHeader(this.oldPageAddr, this.stfData.length + 1);
                this.writeBytes(this.stfData);
                this.writeEndOfStream();
            }

            // The descriptor goes after the last segment, then writeFileHeader seeks back to
            // offset 0 to store the final page count.
            this.writeFileDescriptor(this.sessionId);
            this.writeFileHeader(this.pageIndex + 1);
            this.stfData = null;

            this.resetBuffer();
            this.recording = false;
            this.startTime = 0;
            this.oldPageAddr = 0;
            this.pageIndex = 0;
        }
        else {
            // No samples pending, but stfData may still hold flushed samples of the current page,
            // which are written the same way.
            if(this.stfData != null && (this.stfData[this.stfData.length - 1] & 255) == 128) {
                this.writeSegmentHeader(this.oldPageAddr, this.stfData.length);
                this.writeBytes(this.stfData);
            }
            else if(this.stfData != null) {
                this.writeSegmentHeader(this.oldPageAddr, this.stfData.length + 1);
                this.writeBytes(this.stfData);
                this.writeEndOfStream();
            }

            this.writeFileDescriptor(this.sessionId);
            this.writeFileHeader(this.pageIndex + 1);
            this.stfData = null;

            this.resetBuffer();
            this.recording = false;
            this.startTime = 0;
            this.oldPageAddr = 0;
            this.pageIndex = 0;
        }

        if(this.closeFile()) {
            isDone = true;
        }
        return isDone;
    }

    /**
     * Called before each sample and on each flush; always returns false.
     */
    public final boolean checkPageChange(long newPageAddr) {
        Log.d("PGCControl", "[SDK_601]CheckChangedPage] Enter");

        // First sample after opening: writing the header here reserves bytes 0–25, so segments
        // start at offset 26, and recording begins on this page.
        if(this.oldPageAddr == 0) {
            Log.d("PGCControl", "[SDK_601]CheckChangedPage] pgc_old_pageaddr == 0");
            this.writeFileHeader(this.pageIndex + 1);
            Log.d("PGCControl", "[SDK_601]CheckChangedPage] OpenStf() == 0 : Start");
            Log.d("PGCControl", "[SDK_601]CheckChangedPage] OpenStf() == 0");
            this.recording = true;
            Log.d("PGCControl", "[SDK_601]CheckChangedPage] OpenStf() == 0 : End");
            this.startTime = System.currentTimeMillis();
            this.oldPageAddr = newPageAddr;
        }
        else if(this.oldPageAddr != 0 && this.oldPageAddr != newPageAddr) {
            Log.d("PGCControl", "[SDK_601]CheckChangedPage] pgc_old_pageaddr != 0 && pgc_old_pageaddr != pageaddr");

            // Page switched: the old page's stfData is written as a segment under the old address,
            // with a 0x80 terminator added if missing.
            if(this.stfData != null && (this.stfData[this.stfData.length - 1] & 255) == 128) {
                Log.d("PGCControl", "[SDK_601]CheckChangedPage] g_stf_data[g_stf_data.length-1] == 0x80 : true");
                this.writeSegmentHeader(this.oldPageAddr, this.stfData.length);
                this.writeBytes(this.stfData);
            }
            else if(this.stfData != null) {
                Log.d("PGCControl", "[SDK_601]CheckChangedPage] g_stf_data[g_stf_data.length-1] == 0x80 : false");
                this.writeSegmentHeader(this.oldPageAddr, this.stfData.length + 1);
                this.writeBytes(this.stfData);
                this.writeEndOfStream();
            }

            this.stfData = null;

            // resetBuffer also clears strokeBuffer, so samples not yet moved into stfData are
            // dropped rather than written; from onPenStroke this runs before the new sample is
            // appended.
            this.resetBuffer();
            this.recording = false;
            this.startTime = System.currentTimeMillis();
            this.oldPageAddr = newPageAddr;
            // pageIndex counts the new page, so finishRecording's header holds pageIndex + 1
            // pages.
            ++this.pageIndex;
            this.recording = true;
        }

        Log.d("PGCControl", "[SDK_601]CheckChangedPage] Exit");
        return false;
    }

    boolean openOutputFile(String fileName) {
        boolean ret;
        // Deleting first makes the recording start from an empty file rather than overwrite part
        // of an old one; on failure the handle is null and later writes are skipped.
        new File(fileName).delete();
        try {
            this.outputFile = new RandomAccessFile(fileName, "rw");
            ret = true;
        }
        catch(FileNotFoundException e) {
            Log.d("PENLOG", "FILE : Error ......................pgc_g_outputhanle = null");
            this.outputFile = null;
            ret = false;
        }

        return ret;
    }


    /**
     * Appends buffered samples to the end of stfData, then runs checkPageChange for the last
     * sample's page; does nothing and returns false when not recording.
     */
    public final boolean flushStrokeBuffer() {
        boolean ret = false;
        byte[] timeBuffer = new byte[8];

        if(this.recording) {
            timeBuffer[7] = ((byte)(this.startTime >> 56));
            timeBuffer[6] = ((byte)(this.startTime >> 48));
            timeBuffer[5] = ((byte)(this.startTime >> 40));
            timeBuffer[4] = ((byte)(this.startTime >> 32));
            timeBuffer[3] = ((byte)(this.startTime >> 24));
            timeBuffer[2] = ((byte)(this.startTime >> 16));
            timeBuffer[1] = ((byte)(this.startTime >> 8));
            timeBuffer[0] = ((byte)(this.startTime));

            byte[] tempBuffer = this.strokeBuffer;
            int count = this.sampleCount;

            this.prepareBuffer();
            // First flush for a page: stfData becomes a copy of strokeBuffer.
            if(tempBuffer != null && this.stfData == null) {
                this.stfData = StfWriter.resizeBuffer(this.stfData, tempBuffer.length);
                System.arraycopy(tempBuffer, 0, this.stfData, 0, tempBuffer.length);
                this.resetBuffer();
            }
            else if(tempBuffer != null) {
                // Later flushes keep the old stfData at the front and append the new records; e.g.
                // 34 + 17 bytes become 51, with the new record at 34–50.
                byte[] grown = StfWriter.resizeBuffer(this.stfData, tempBuffer.length);
                System.arraycopy(this.stfData, 0, grown, 0, this.stfData.length);
                int oldLength = this.stfData.length;
                this.stfData = grown;
                System.arraycopy(tempBuffer, 0, this.stfData, oldLength, tempBuffer.length);
                this.resetBuffer();
            }

            this.checkPageChange(this.pageAddr);
            ret = true;
        }

        return ret;
    }


}
