package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

/**
 * HTML helpers. The app calls {@link #init()} once at start; there is nothing to prepare.
 */
public class HtmlUtil {

    public static void init() {
    }
}
