package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Runs a shell command, as root when asked, and waits for it.
 */
public class ShellUtils {

    /** The command's exit code, or -1 when no shell could run it. */
    public static int execCommand(String command, boolean isRoot) {
        try {
            Process process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write((command + "\nexit\n").getBytes());
            os.flush();
            os.close();
            InputStream in = process.getInputStream();
            byte[] buf = new byte[4096];
            while (in.read(buf) != -1) {
                // discard the command's output so the pipe never fills
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
