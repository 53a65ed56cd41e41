/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.edu.pellazo.lcell.listenlessionsmaster.permission.JPUSH_MESSAGE";
    }
}
