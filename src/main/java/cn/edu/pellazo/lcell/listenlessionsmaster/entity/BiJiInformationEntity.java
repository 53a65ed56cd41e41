package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

/**
 * One section of a lesson's notes (笔记): its name, start and length, the teacher's, the students'
 * and their shared activity, the reflection and the media.
 */
public class BiJiInformationEntity {

    private String huanJieName;
    private String beginTime;
    private String continueTime;
    private String teacherHuoDong;
    private String studentHuoDong;
    private String eachOtherHuDong;
    private String fanSiContent;
    private String mediaInfo;

    public String getHuanJieName() {
        return huanJieName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public String getTeacherHuoDong() {
        return teacherHuoDong;
    }

    public String getStudentHuoDong() {
        return studentHuoDong;
    }

    public String getEachOtherHuDong() {
        return eachOtherHuDong;
    }

    public String getFanSiContent() {
        return fanSiContent;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }
}
