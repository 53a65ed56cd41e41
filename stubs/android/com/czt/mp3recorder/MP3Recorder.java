// Stand-in for the mp3recorder library (not served): a microphone can't be had here. start()
// notes the time and stop() writes a real MP3 file of silence that lasts as long as the recording
// did: MPEG-1 Layer III frames (mono, 44.1 kHz, 128 kbit/s) whose side information and main data
// are all zero, which a decoder plays as silence.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    /** One frame: 1152 samples at 44.1 kHz; 144 * 128000 / 44100 bytes. */
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;
    private final File file;
    private long startedAt = -1;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        if (startedAt < 0) {
            return;
        }
        int frames = (int) Math.ceil(Math.max(1, System.currentTimeMillis() - startedAt) / FRAME_MILLIS);
        startedAt = -1;
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF; // frame sync
        frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        frame[2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
        frame[3] = (byte) 0xC0; // mono
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException ignored) {
        }
    }
}
