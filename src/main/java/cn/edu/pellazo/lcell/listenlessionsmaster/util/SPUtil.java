package cn.edu.pellazo.lcell.listenlessionsmaster.util;

/**
 * The same shared-preferences helper under the name some screens use.
 */
public class SPUtil extends cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil {
}
