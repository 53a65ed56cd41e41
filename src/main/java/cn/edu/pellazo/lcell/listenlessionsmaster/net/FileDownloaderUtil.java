/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

public class FileDownloaderUtil {
}
