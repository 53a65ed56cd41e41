package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Deletes the files and folders inside dir, keeping dir itself; true when all are gone. */
    public static boolean deleteFilesInDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean deleted = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleted &= deleteFilesInDir(file);
                }
                deleted &= file.delete();
            }
        }
        return deleted;
    }
}
