/*
 * Exposes one static, mutable map shared by all code in the process.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import java.util.HashMap;
import java.util.Map;

public class CourseRecordUtil {
	public static Map<String, Object> map = new HashMap<String, Object>();

}
