package cn.edu.pellazo.lcell.listenlessionsmaster;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;

/**
 * The screen where a listener writes the record of a lesson.
 */
public class AllLinkActivity extends BaseActivity {
    /** The record being made. */
    public static CourseRecord saveCourseRecord;
    public static int intMode;
}
