package cn.edu.pellazo.lcell.listenlessionsmaster;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that shows what the smart pen writes.
 */
public class PenDrawActivity extends BaseActivity {
    public static List<Media> listSectionMedia = new ArrayList<Media>();
    public static CourseRecord saveCourseRecord;
}
