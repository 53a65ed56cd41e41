/*
 * A media item used in two ways. It is either read from the server by Jackson, with unknown
 * properties skipped, or built on the device through the long constructor with a Uri, a File and a
 * UUID id before upload. Because file is held as a path and uri is transient, a round trip through
 * Java serialization or Gson keeps the path but returns uri as null, and uri must then be set
 * again. The remaining ids and flags are plain values with no logic.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import android.net.Uri;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Media implements Serializable {

    private String id;
    private String type;
    private String name;
    /**
     * A long, so values above Integer.MAX_VALUE fit; a missing value reads as 0.
     */
    private long size;
    /**
     * seq and seconds are primitives, so an absent value reads as 0 and looks the same as a real
     * 0.
     */
    private int seq;
    private int seconds;
    private Date created;
    private String url;
    private String image;
    private String recordId;
    private String resourceId;
    private String fileName;
    /**
     * Set from the constructor argument for device-made media; when the JSON lacks it, it stays 0.
     */
    private int local;
    private String courseRecordName;
    private int sectionNumber;
    private String settingId;
    private String settingSectionId;
    private String settingRecordId;
    private String settingCrId;
    private String jsPATH;
    /**
     * Held as a path so that Gson, which stores unsent records locally, writes it as a plain string.
     */
    private String file;
    /**
     * Only meaningful while the app runs, so it is neither serialized nor sent.
     */
    @JsonIgnore
    private transient Uri uri;

    /**
     * Used when a reader creates the object before setting fields; file and uri start as null.
     */
    public Media() {
    }

    /**
     * A media file recorded on this device, before it has been uploaded.
     */
    public Media(Uri uri, String type, int seconds, String name, long size, File file, Date created, int local, UUID id) {
        this.uri = uri;
        this.type = type;
        this.seconds = seconds;
        this.name = name;
        this.size = size;
        // Goes through setFile so that the File is stored as its path, and a null file stays null.
        setFile(file);
        this.created = created;
        this.local = local;
        // A null UUID throws NullPointerException here, so the constructor needs a real id.
        this.id = id.toString();
    }

    public File getFile() {
        // Builds a new File from the stored path on each call. Two calls return distinct objects
        // that are equal, since File equality compares paths; a null path gives null.
        return file == null ? null : new File(file);
    }

    public void setFile(File file) {
        // getPath keeps the path exactly as given, relative or absolute, so getFile later rebuilds
        // a File with that same path.
        this.file = file == null ? null : file.getPath();
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public String getCourseRecordName() {
        return courseRecordName;
    }

    public void setCourseRecordName(String courseRecordName) {
        this.courseRecordName = courseRecordName;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public String getSettingSectionId() {
        return settingSectionId;
    }

    public void setSettingSectionId(String settingSectionId) {
        this.settingSectionId = settingSectionId;
    }

    public String getSettingRecordId() {
        return settingRecordId;
    }

    public void setSettingRecordId(String settingRecordId) {
        this.settingRecordId = settingRecordId;
    }

    public String getSettingCrId() {
        return settingCrId;
    }

    public void setSettingCrId(String settingCrId) {
        this.settingCrId = settingCrId;
    }

    public String getJsPATH() {
        return jsPATH;
    }

    public void setJsPATH(String jsPATH) {
        this.jsPATH = jsPATH;
    }
}
