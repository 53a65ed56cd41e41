/*
 * Holds one classroom recording record as a serializable, cloneable bean that extends Ko. Jackson
 * fills it from JSON and skips properties it does not recognise, so extra keys in the input cause
 * no error. Most members are field and accessor pairs. String ids such as catalogId, teacherId or
 * semesterId sit beside object fields for the matching item, and lists carry media, sections,
 * records, comments, words and scale results. Only three methods have behaviour: restore looks up
 * catalog from catalogId through a ListenContext, clone makes a shallow copy, and toString prints
 * a subset of the fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.icell.Ko;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 课堂实录
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseRecord extends Ko implements Serializable ,Cloneable {

    /**
     * Type code for this kind of record. The static getKoType returns it unchanged, so every
     * caller of either sees the same value, and changing it changes them all.
     */
    public static final String KO_TYPE = "tk";
    /**
     * Fixed version number for Java serialization. While it stays the same, bytes written by an
     * earlier build of this class can still be read back, even after compatible changes such as
     * added fields. Changing it makes those older bytes fail to deserialize.
     */
    private static final long serialVersionUID = -1114695375542821668L;
    private String name;
    private String userId;
    private String summary;
    private String listenerId;
    /**
     * Primitive int, so a record whose JSON has no mode reads 0 rather than null. setMode stores
     * any int without a range check.
     */
    private int mode;
    /**
     * Stored apart from mode. Neither is derived from the other here, and an unset value reads
     * false.
     */
    private boolean modeTAG;
    /**
     * Kept beside the teachingDesign object with no link between them. Setting the id does not
     * load the object, and setting the object does not update the id.
     */
    private String teachingDesignId;
    /**
     * Follows the same pattern as the other id fields: semesterId and semester are set separately.
     * getSemesterId returns only what setSemesterId stored.
     */
    private String semesterId;
    private Outline semester;
    /**
     * Held independently of listenerId. Each must be set through its own setter, and a record can
     * carry one without the other.
     */
    private User listener;
    private String teacherId;
    private User teacher;
    private TeachingDesign teachingDesign;
    private Teacher teacherInfo;
    private Outline period;
    private Outline course;
    /**
     * The resolved catalog. Whenever restore runs with a non-null catalogId, it overwrites this
     * field, replacing anything stored earlier through setCatalog.
     */
    private Catalog catalog;
    private String catalogId;
    /**
     * Independent of the media list. Both are List<Media>, but no method here copies or merges one
     * into the other, and either is null when never set.
     */
    private List<Media> savelistmedia;
    /**
     * Primitive int that defaults to 0 when unset. The setter stores any value as given.
     */
    private int goOn;
    private String periodId;
    private String courseId;
    private String publisherId;
    private String gradeId;
    private String teachingUnitId;
    private String subjectId;
    private String textBookId;
    /**
     * Null, not empty, when never set or when the JSON omits it, so code that iterates sections
     * needs a null check. The same holds for records, media and the other lists.
     */
    private List<CourseRecordSection> sections;
    private String fileName;
    private String local;
    private Outline publisher;
    private Outline grade;
    private Outline teachingUnit;
    private String lessonId;
    private List<Media> media;
    private List<Record> records;
    private Evaluation evaluation;
    /**
     * Boxed Long, unlike the int counters, so a missing start or end time stays null. Unboxing
     * either in arithmetic such as endTime - startTime throws NullPointerException when one of
     * them is unset.
     */
    private Long startTime;
    private Long endTime;
    /**
     * These three lists are public and also have getters and setters, so other code can read or
     * replace them directly. A clone shares the same list objects with its source.
     */
    public List<Comment> listYoudianComments;
    public List<Comment> listTaolunComments;
    public List<Comment> listFansiComments;
    /**
     * An int, not a boolean, exposed as isDesign through getIsDesign and setIsDesign. It reads 0
     * when unset.
     */
    private int isDesign;
    /**
     * Stored count only. It is not recomputed from media or savelistmedia, and it is kept apart
     * from uploadMediaCount.
     */
    private int totalMediaCount;
    /**
     * Set only by callers; nothing in this class changes it. It is the last field that toString
     * prints.
     */
    private boolean uploading;
    private String qrCodeUrl;
    // 设置设计+听课模式
    private int designMode;
    /**
     * Primitive int, so records without a sort value all read 0 and tie when ordered by it.
     */
    private int sort;
    /**
     * The field is named isSample, but its accessors are isSample and setSample, so the bean
     * property that Jackson reads and writes is named sample.
     */
    private boolean isSample;
    private User lessonTeacher;
    private Outline subject;

    private List<CourseRecordAccess> accessUsers;
    private String creatorId;
    private String settingId;
    private List<SkillQuestionResult> skillQuestionResults;

    public String getAccess() {
        return access;
    }

    /**
     * Declared between its getter and setter. A field's position in a Java class has no effect on
     * behaviour.
     */
    private String access;

    public void setAccess(String access) {
        this.access = access;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public int getDesignMode() {
        return designMode;
    }

    public void setDesignMode(int designsMode) {
        this.designMode = designsMode;
    }

    public List<SkillQuestionResult> getSkillQuestionResults() {
        return skillQuestionResults;
    }

    public List<CourseRecordAccess> getAccessUsers() {
        return accessUsers;
    }

    public void setAccessUsers(List<CourseRecordAccess> accessUsers) {
        this.accessUsers = accessUsers;
    }

    public void setSkillQuestionResults(List<SkillQuestionResult> skillQuestionResults) {
        this.skillQuestionResults = skillQuestionResults;
    }

    public int getUploadMediaCount() {
        return uploadMediaCount;
    }

    public void setUploadMediaCount(int uploadMediaCount) {
        this.uploadMediaCount = uploadMediaCount;
    }

    /**
     * Separate from totalMediaCount, and neither setter touches the other. A record with 5 media
     * of which 3 are uploaded needs setTotalMediaCount(5) and setUploadMediaCount(3) called
     * separately.
     */
    private int uploadMediaCount;

    public List<ProcessScale> getListProcessScale() {
        return listProcessScale;
    }

    public void setListProcessScale(List<ProcessScale> listProcessScale) {
        this.listProcessScale = listProcessScale;
    }

    /**
     * The list of scales sits alongside the single processScale and its processScaleId. All three
     * are stored independently, so processScaleId matches processScale only if callers set both.
     */
    private List<ProcessScale> listProcessScale;

    private String processScaleId;//量表类型的ID

    public String getProcessScaleId() {
        return processScaleId;
    }

    public void setProcessScaleId(String processScaleId) {
        this.processScaleId = processScaleId;
    }

    public Outline getSubject() {
        return subject;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTeacherCount() {
        return teacherCount;
    }

    public void setTeacherCount(int teacherCount) {
        this.teacherCount = teacherCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    /**
     * These four counters are stored as given. totalCount is not computed from teacherCount and
     * studentCount, so after setTeacherCount(2) and setStudentCount(30), totalCount keeps its
     * previous value, which is 0 if it was never set.
     */
    private int totalCount;
    private int teacherCount;
    private int studentCount;
    /**
     * Held as an int of seconds. No conversion to or from startTime and endTime happens here.
     */
    private int totalSeconds;

    public void setSubject(Outline subject) {
        this.subject = subject;
    }

    /**
     * Kept next to processScale, but nothing in this class reads it to choose between scales.
     */
    private boolean scaleCustom;

    public boolean isScaleCustom() {
        return scaleCustom;
    }

    public void setScaleCustom(boolean scaleCustom) {
        this.scaleCustom = scaleCustom;
    }

    public ProcessScale getProcessScale() {
        return processScale;
    }

    public void setProcessScale(ProcessScale processScale) {
        this.processScale = processScale;
    }

    private ProcessScale processScale;
    // 听课量表结果
    private List<OptionResult> optionResults;

    public List<OptionResult> getOptionResults() {
        return optionResults;
    }

    public void setOptionResults(List<OptionResult> optionResults) {
        this.optionResults = optionResults;
    }

    public Long getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(Long lessonTime) {
        this.lessonTime = lessonTime;
    }

    /**
     * Boxed Long like startTime, so it is null when unset, and getLessonTime returns that null as
     * is.
     */
    private Long lessonTime;


    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Stored flag only. No setter in this class checks it, so a record marked readonly can still
     * be changed through any setter.
     */
    private boolean readonly;

    public List<Word> getAdvantages() {
        return advantages;
    }

    public void setAdvantages(List<Word> advantages) {
        this.advantages = advantages;
    }

    public List<Word> getDefects() {
        return defects;
    }

    public void setDefects(List<Word> defects) {
        this.defects = defects;
    }

    /**
     * Two independent Word lists, each null until set.
     */
    private List<Word> advantages;
    private List<Word> defects;

    public int getIsDesign() {
        return isDesign;
    }

    public void setIsDesign(int isDesign) {
        this.isDesign = isDesign;
    }

    public List<Comment> getListYoudianComments() {
        return listYoudianComments;
    }

    public void setListYoudianComments(List<Comment> listYoudianComments) {
        this.listYoudianComments = listYoudianComments;
    }

    public int getTotalMediaCount() {
        return totalMediaCount;
    }

    public void setTotalMediaCount(int totalMediaCount) {
        this.totalMediaCount = totalMediaCount;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public int getMode() {
        return mode;
    }

    public List<Media> getSavelistmedia() {
        return savelistmedia;
    }

    public void setSavelistmedia(List<Media> savelistmedia) {
        this.savelistmedia = savelistmedia;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<Comment> getListTaolunComments() {
        return listTaolunComments;
    }

    public void setListTaolunComments(List<Comment> listTaolunComments) {
        this.listTaolunComments = listTaolunComments;
    }

    public List<Comment> getListFansiComments() {
        return listFansiComments;
    }

    public void setListFansiComments(List<Comment> listFansiComments) {
        this.listFansiComments = listFansiComments;
    }

    /**
     * Resolves catalog from catalogId using the given context. The context is used only when
     * catalogId is non-null, so passing null for context fails only in that case.
     */
    public void restore(ListenContext context) {
        // With no catalogId nothing is looked up, and the existing catalog field keeps whatever
        // value it had.
        if (catalogId != null) {
            // Replaces any earlier catalog with exactly what findCatalog returns for this id.
            this.catalog = context.findCatalog(catalogId);
        }
    }

    public boolean isModeTAG() {
        return modeTAG;
    }

    public void setModeTAG(boolean modeTAG) {
        this.modeTAG = modeTAG;
    }

    public String getSemesterId() {
        return this.semesterId;
    }

    public void setSemesterId(String semesterId) {
        this.semesterId = semesterId;
    }

    public Outline getSemester() {
        return this.semester;
    }

    public void setSemester(Outline semester) {
        this.semester = semester;
    }

    public int getGoOn() {
        return goOn;
    }

    public void setGoOn(int goOn) {
        this.goOn = goOn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public List<CourseRecordSection> getSections() {
        return sections;
    }

    public void setSections(List<CourseRecordSection> sections) {
        this.sections = sections;
    }

    public String getTextBookId() {
        return textBookId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTextBookId(String textBookId) {
        this.textBookId = textBookId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getTeachingUnitId() {
        return teachingUnitId;
    }

    public void setTeachingUnitId(String teachingUnitId) {
        this.teachingUnitId = teachingUnitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String listenerId) {
        this.listenerId = listenerId;
    }

    public User getListener() {
        return listener;
    }

    public void setListener(User listener) {
        this.listener = listener;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public User getTeacher() {
        return teacher;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setTeacher(User teacher) {
        this.teacher = teacher;
    }

    public Teacher getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(Teacher teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public TeachingDesign getTeachingDesign() {
        return teachingDesign;
    }

    public void setTeachingDesign(TeachingDesign teachingDesign) {
        this.teachingDesign = teachingDesign;
    }

    public Outline getPeriod() {
        return period;
    }

    public void setPeriod(Outline period) {
        this.period = period;
    }

    public String getTeachingDesignId() {
        return teachingDesignId;
    }

    public void setTeachingDesignId(String teachingDesignId) {
        this.teachingDesignId = teachingDesignId;
    }

    public Outline getCourse() {
        return course;
    }

    public void setCourse(Outline course) {
        this.course = course;
    }

    public Outline getPublisher() {
        return publisher;
    }

    public void setPublisher(Outline publisher) {
        this.publisher = publisher;
    }

    public Outline getGrade() {
        return grade;
    }

    public void setGrade(Outline grade) {
        this.grade = grade;
    }

    public Outline getTeachingUnit() {
        return teachingUnit;
    }

    public void setTeachingUnit(Outline teachingUnit) {
        this.teachingUnit = teachingUnit;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public Evaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * Static accessor that returns the serialization constant. Its value is the same for every
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Static, so it returns KO_TYPE for the class rather than anything held by an instance.
     */
    public static String getKoType() {
        return KO_TYPE;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public User getLessonTeacher() {
        return lessonTeacher;
    }

    public void setLessonTeacher(User lessonTeacher) {
        this.lessonTeacher = lessonTeacher;
    }

    /**
     * Prints the fields from name through uploading in declaration order. Fields declared later,
     * such as qrCodeUrl, sort, access, processScale, optionResults and accessUsers, are left out,
     * so two records that differ only in those print the same text. Nested objects and lists use
     * their own toString, which can make the output long.
     */
    @Override
    public String toString() {
        return "CourseRecord{" +
                "name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", summary='" + summary + '\'' +
                ", listenerId='" + listenerId + '\'' +
                ", mode=" + mode +
                ", modeTAG=" + modeTAG +
                ", teachingDesignId='" + teachingDesignId + '\'' +
                ", semesterId='" + semesterId + '\'' +
                ", semester=" + semester +
                ", listener=" + listener +
                ", teacherId='" + teacherId + '\'' +
                ", teacher=" + teacher +
                ", teachingDesign=" + teachingDesign +
                ", teacherInfo=" + teacherInfo +
                ", period=" + period +
                ", course=" + course +
                ", catalog=" + catalog +
                ", catalogId='" + catalogId + '\'' +
                ", savelistmedia=" + savelistmedia +
                ", goOn=" + goOn +
                ", periodId='" + periodId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", publisherId='" + publisherId + '\'' +
                ", gradeId='" + gradeId + '\'' +
                ", teachingUnitId='" + teachingUnitId + '\'' +
                ", subjectId='" + subjectId + '\'' +
                ", textBookId='" + textBookId + '\'' +
                ", sections=" + sections +
                ", fileName='" + fileName + '\'' +
                ", local='" + local + '\'' +
                ", publisher=" + publisher +
                ", grade=" + grade +
                ", teachingUnit=" + teachingUnit +
                ", lessonId='" + lessonId + '\'' +
                ", media=" + media +
                ", records=" + records +
                ", evaluation=" + evaluation +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", listYoudianComments=" + listYoudianComments +
                ", listTaolunComments=" + listTaolunComments +
                ", listFansiComments=" + listFansiComments +
                ", isDesign=" + isDesign +
                ", totalMediaCount=" + totalMediaCount +
                ", uploading=" + uploading +
                '}';
    }

    /**
     * Copies every field by reference, so lists and the Outline, User and other objects are
     * shared. Adding to copy.getMedia() also changes the original's media list. To keep the two
     * apart, give the copy its own list, for example setMedia(new ArrayList<>(copy.getMedia())).
     */
    @Override
    public Object clone() {
        CourseRecord stu = null;
        try {
            stu = (CourseRecord) super.clone();//浅复制
        } catch (CloneNotSupportedException e) {
            // A failed super.clone shows up only as a printed stack trace. The method then returns
            // null, so callers get null instead of an exception.
            e.printStackTrace();
        }
        return stu;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isSample() {
        return isSample;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
