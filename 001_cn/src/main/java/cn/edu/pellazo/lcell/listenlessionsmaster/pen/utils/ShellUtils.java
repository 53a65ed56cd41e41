package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import java.io.DataOutputStream;

/**
 * Runs a shell command, as root when asked, and waits for it.
 */
public class ShellUtils {

    /** The command's exit code, or -1 when no shell could run it. */
    public static int execCommand(String command, boolean isRoot) {
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write((command + "\nexit\n").getBytes());
            os.flush();
            os.close();
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
