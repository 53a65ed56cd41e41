/*
 * Describes the files saved for one recording session as Media and Record objects. The session is
 * identified by secondDir, which is both the folder name under the save path and a millisecond
 * timestamp. The constructor turns that timestamp into a Date with the milliseconds removed, and
 * this Date becomes the creation time of every Media. getMedia maps fixed file names to type tags
 * and fills in the uri, file and size from the session folder. getRecords builds eight fixed
 * section records of four images each, taking the timing from the matching RecordTemp entries.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.net.Uri;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.RecordTemp;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.FileUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.LogUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PenUtils {

    /**
     * These are the type tags that getMedia writes into each Media. STORKES_JSON marks the stroke
     * data file, and PHOTO is the fallback for any name not listed.
     */
    final private String COPY = "copy";
    final private String ADVANTAGE = "advantage";
    final private String DISCUSS = "discuss";
    final private String INTROSPECTION = "introspection";
    final private String TOTEACHER = "toTeacher";
    final private String TOMYSELF = "toMyself";
    final private String BLACKBOARD = "blackboard";
    final private String STORKES_JSON = "pen";
    final private String PHOTO = "picture";

    private Context context;
    /**
     * This value is read both as a folder name under the save path and, parsed as a decimal long,
     * as the session time in milliseconds.
     */
    private String secondDir;
    /**
     * It is shared as the creation time of every Media built here, and it stays null if the parse
     * below fails.
     */
    private Date date;

    PenUtils(Context context, String secondDir){
        this.context = context;
        this.secondDir = secondDir;
        SimpleDateFormat s =new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // secondDir must be a decimal number. A null or non-numeric value throws
        // NumberFormatException out of the constructor.
        Long lcc = new Long(secondDir);
        // Formatting and then parsing drops the milliseconds, because the pattern stops at
        // seconds. For example, 1500000000123 comes back as 1500000000000. Both steps use the
        // default time zone, so apart from that the instant is unchanged.
        String ymdHms = s.format(lcc);
        try {
            date = s.parse(ymdHms);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new instance, so the timestamp is parsed again every time.
     */
    public static PenUtils getInstance(Context context, String secondDir){
        PenUtils penUtils = new PenUtils(context, secondDir);
        return penUtils;
    }

    /**
     * Returns eleven Media objects in a fixed order: six section images, four page images, and
     * then the stroke data. A file that does not exist still gets an entry, with size 0.
     */
    public List<Media> getMedias(){
        List<Media> medias = new ArrayList<>();
        medias.add(getMedia("advantage.jpg"));//优势的
        medias.add(getMedia("pending.jpg"));//待讨论的
        medias.add(getMedia("personalThinking.jpg"));//个人思考
        medias.add(getMedia("bsdesign.jpg"));//板书设计
        medias.add(getMedia("sayToTeacher.jpg"));//想对老师说的
        medias.add(getMedia("sayToSelf.jpg"));//想对自己说的

        // The delays are in milliseconds, so the four page images get creation times 1, 2, 3 and 4
        // seconds after the session time.
        medias.add(getMedia("page01.jpg", 1000));//板书分段图片--相隔
        medias.add(getMedia("page02.jpg", 2000));//板书分段图片--相隔
        medias.add(getMedia("page03.jpg", 3000));//板书分段图片--相隔
        medias.add(getMedia("page04.jpg", 4000));//板书分段图片--相隔

        medias.add(getMedia("strokes.json"));//笔迹数据

        return medias;
    }

    /**
     * Always returns eight Records in section order 1 to 8. A section with no matching RecordTemp
     * keeps whatever duration and start time a new Record has by default.
     */
    public List<Record> getRecords(List<RecordTemp> recordTemps){

        // All four section images fall through to the PHOTO tag in getMedia, because no section
        // name is matched there.
        Record record01 = new Record();
        List<Media> medias01 = new ArrayList<>();
        medias01.add(getMedia("section01_title.jpg"));//记录标题
        medias01.add(getMedia("section01_content.jpg"));//记录内容
        medias01.add(getMedia("section01_info.jpg"));//记录信息
        medias01.add(getMedia("section01_comment.jpg"));//记录评语
        record01.setMedia(medias01);
        // If several RecordTemps share a section number, the last one in the list sets the values.
        // A zero duration is replaced by the time from its start until now, so a start at 10:00:00
        // read at 10:05:00 gives 300000 ms. That value is written back into the caller's
        // RecordTemp, so later calls keep it instead of recomputing it.
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 1){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record01.setDuration(recordTemp.getDuration());
                record01.setStartTime(recordTemp.getStartTime());
            }
        }

        // Sections 2 to 8 repeat these steps with their own image names and section number. A
        // RecordTemp whose section number lies outside 1 to 8 is never read.
        Record record02 = new Record();
        List<Media> medias02 = new ArrayList<>();
        medias02.add(getMedia("section02_title.jpg"));//记录标题
        medias02.add(getMedia("section02_content.jpg"));//记录内容
        medias02.add(getMedia("section02_info.jpg"));//记录信息
        medias02.add(getMedia("section02_comment.jpg"));//记录评语
        record02.setMedia(medias02);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 2){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record02.setDuration(recordTemp.getDuration());
                record02.setStartTime(recordTemp.getStartTime());
            }
        }

        Record record03 = new Record();
        List<Media> medias03 = new ArrayList<>();
        medias03.add(getMedia("section03_title.jpg"));//记录标题
        medias03.add(getMedia("section03_content.jpg"));//记录内容
        medias03.add(getMedia("section03_info.jpg"));//记录信息
        medias03.add(getMedia("section03_comment.jpg"));//记录评语
        record03.setMedia(medias03);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 3){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record03.setDuration(recordTemp.getDuration());
                record03.setStartTime(recordTemp.getStartTime());
            }
        }

        Record record04 = new Record();
        List<Media> medias04 = new ArrayList<>();
        medias04.add(getMedia("section04_title.jpg"));//记录标题
        medias04.add(getMedia("section04_content.jpg"));//记录内容
        medias04.add(getMedia("section04_info.jpg"));//记录信息
        medias04.add(getMedia("section04_comment.jpg"));//记录评语
        record04.setMedia(medias04);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 4){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record04.setDuration(recordTemp.getDuration());
                record04.setStartTime(recordTemp.getStartTime());
            }
        }

        Record record05 = new Record();
        List<Media> medias05 = new ArrayList<>();
        medias05.add(getMedia("section05_title.jpg"));//记录标题
        medias05.add(getMedia("section05_content.jpg"));//记录内容
        medias05.add(getMedia("section05_info.jpg"));//记录信息
        medias05.add(getMedia("section05_comment.jpg"));//记录评语
        record05.setMedia(medias05);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 5){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record05.setDuration(recordTemp.getDuration());
                record05.setStartTime(recordTemp.getStartTime());
            }
        }

        Record record06 = new Record();
        List<Media> medias06 = new ArrayList<>();
        medias06.add(getMedia("section06_title.jpg"));//记录标题
        medias06.add(getMedia("section06_content.jpg"));//记录内容
        medias06.add(getMedia("section06_info.jpg"));//记录信息
        medias06.add(getMedia("section06_comment.jpg"));//记录评语
        record06.setMedia(medias06);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 6){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record06.setDuration(recordTemp.getDuration());
                record06.setStartTime(recordTemp.getStartTime());
            }
        }

        Record record07 = new Record();
        List<Media> medias07 = new ArrayList<>();
        medias07.add(getMedia("section07_title.jpg"));//记录标题
        medias07.add(getMedia("section07_content.jpg"));//记录内容
        medias07.add(getMedia("section07_info.jpg"));//记录信息
        medias07.add(getMedia("section07_comment.jpg"));//记录评语
        record07.setMedia(medias07);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 7){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record07.setDuration(recordTemp.getDuration());
                record07.setStartTime(recordTemp.getStartTime());
            }
        }

        Record record08 = new Record();
        List<Media> medias08 = new ArrayList<>();
        medias08.add(getMedia("section08_title.jpg"));//记录标题
        medias08.add(getMedia("section08_content.jpg"));//记录内容
        medias08.add(getMedia("section08_info.jpg"));//记录信息
        medias08.add(getMedia("section08_comment.jpg"));//记录评语
        record08.setMedia(medias08);
        for (RecordTemp recordTemp: recordTemps) {
            if(recordTemp.getSectionNumber() == 8){
                if(recordTemp.getDuration()==0)
                    recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                record08.setDuration(recordTemp.getDuration());
                record08.setStartTime(recordTemp.getStartTime());
            }
        }

        // The list order fixes the section order that callers see.
        List<Record> records = new ArrayList<>();
        records.add(record01);
        records.add(record02);
        records.add(record03);
        records.add(record04);
        records.add(record05);
        records.add(record06);
        records.add(record07);
        records.add(record08);
        LogUtils.d(records.toString());

        return records;
    }

    /**
     * Uses a delay of 0, which leaves the creation time at the session time.
     */
    private Media getMedia(String filename){
        return getMedia(filename, 0);
    }

    private Media getMedia(String filename, int delay){
        Media media = new Media();

        media.setCreated(date);
        // Names are matched exactly and are case-sensitive. Any other name, including every
        // section image, is tagged PHOTO.
        if(filename.equals("advantage.jpg")){
            media.setType(ADVANTAGE);
        }else if(filename.equals("pending.jpg")){
            media.setType(DISCUSS);
        }else if(filename.equals("personalThinking.jpg")){
            media.setType(INTROSPECTION);
        }else if(filename.equals("sayToTeacher.jpg")){
            media.setType(TOTEACHER);
        }else if(filename.equals("sayToSelf.jpg")){
            media.setType(TOMYSELF);
        }else if(filename.equals("bsdesign.jpg")){
            media.setType(BLACKBOARD);
        }else if(filename.equals("page01.jpg")||filename.equals("page02.jpg")||filename.equals("page03.jpg")||filename.equals("page04.jpg")){
            // The delay only takes effect for the four page names; it is ignored for all other
            // files.
            if(delay>0){
                media.setCreated(new Date(media.getCreated().getTime()+delay));
            }
            media.setType(COPY);
        }else if(filename.equals("strokes.json")){
            // The stroke data file is tagged "pen" even though it is JSON rather than an image.
            media.setType(STORKES_JSON);
        }else {
            media.setType(PHOTO);
        }
        media.setName(filename);

        // The uri, file and size each rebuild the same path: the save path for secondDir, then the
        // separator, then the file name.
        media.setUri(getMediaUri(filename));
        media.setFile(getMediaFile(filename));
        media.setSize(getMediaSize(filename));
        return media;
    }

    private String getMediaPath(String filename){
        String fileStr = FileUtils.getTakePhotoSavePath(context, secondDir) + File.separator
                + filename;

        return fileStr;
    }

    private Uri getMediaUri(String filename){
        String fileStr = FileUtils.getTakePhotoSavePath(context, secondDir) + File.separator
                + filename;

        Uri uri = Uri.fromFile(new File(fileStr));
        return uri;
    }

    private File getMediaFile(String filename){
        String fileStr = FileUtils.getTakePhotoSavePath(context, secondDir) + File.separator
                + filename;

        File file = new File(fileStr);

        return file;
    }

    private long getMediaSize(String filename){
        String fileStr = FileUtils.getTakePhotoSavePath(context, secondDir) + File.separator
                + filename;

        File file = new File(fileStr);

        // File.length returns 0 when the file is missing, so a size of 0 can mean either an empty
        // file or no file.
        return file.length();
    }
}
