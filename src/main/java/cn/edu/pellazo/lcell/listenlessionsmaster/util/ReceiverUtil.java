/*
 * Holds a single constant: the action string used for broadcasts.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

/*
广播工具类
 */
public class ReceiverUtil {
    public static final String MYRECEIVER = "com.myreceiver";
}
