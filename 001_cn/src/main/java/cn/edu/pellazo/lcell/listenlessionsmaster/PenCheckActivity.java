package cn.edu.pellazo.lcell.listenlessionsmaster;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;

/**
 * The screen that checks a record written with the smart pen.
 */
public class PenCheckActivity extends BaseActivity {
    public static CourseRecord courseRecord;
}
