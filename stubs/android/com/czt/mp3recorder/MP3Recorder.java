// Stand-in for the mp3recorder library (not served): a microphone can't be had here. start()
// creates the file and stop() closes it, so the recording the app attaches is an empty file.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private final File file;
    private FileOutputStream out;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        out = new FileOutputStream(file);
    }

    public void stop() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        out = null;
    }
}
