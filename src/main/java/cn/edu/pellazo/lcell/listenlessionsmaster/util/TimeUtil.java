/*
 * Converts between "HH:mm:ss" strings, Date values, millisecond counts and second counts for
 * display. Several methods parse two "HH:mm:ss" strings onto the same day and subtract them, then
 * split the millisecond gap into units: each smaller unit subtracts the larger units already
 * counted, so it holds only its remainder. Other methods format a millisecond or second count as
 * minute and second text, using Chinese unit characters or tick marks. Each method builds its own
 * SimpleDateFormat, so calls share no formatter state and need no call order. Most parse failures
 * are caught and logged, leaving results at their zero defaults; getStrToLongTime has no catch.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * Both arguments are parsed as "HH:mm:ss" times of the same day, so the difference stays under
     * 24 hours and year and day stay 0 for valid input. The result is relative to olderTime; a
     * zero or under-a-minute gap, or a parse failure, reads as "1分钟内".
     */
    public static String getRefleshTime(String oldDate, String olderTime) {
        long diff;
        long days;
        long year = 0, day = 0, hour = 0, min = 0, sec;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        try {
            Date now = df.parse(oldDate);
            Date date = df.parse(olderTime);
            // Both times are parsed onto the same date in the same zone, so the zone offset
            // cancels in the subtraction.
            diff = now.getTime() - date.getTime();//这样得到的差值是毫秒级别
            // Whole days come first; hour, minute and second then subtract what the larger units
            // already cover. For example, a diff of 3725000 gives hour 1, min 62 - 60 = 2 and sec
            // 3725 - 3600 - 120 = 5.
            days = diff / (1000 * 60 * 60 * 24);
            year = days / 365;
            day = (diff / (60 * 60 * 1000 * 24) - (year * 365));
            hour = (diff / (60 * 60 * 1000) - (year * 365 * 24) - (day * 24));
            min = ((diff / (60 * 1000)) - (year * 365 * 24 * 60) - (day * 24 * 60) - (hour * 60));
            sec = (diff / 1000 - (year * 365 * 24 * 60 * 60) - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60));

        } catch (Exception e) {
            Log.e("time", "获取刷新时间点异常！");
            e.printStackTrace();
        }
        // Only the largest nonzero unit is shown, so 1 hour 59 minutes reads "1小时前". When
        // olderTime is later the parts are negative but still nonzero, so a two-hour lead gives
        // "-2小时前".
        return (year != 0 ?
                String.valueOf(year) + "年前" :// 显示几年前的时间
                day != 0 ? String.valueOf(day) + "天前" :
                        hour != 0 ? String.valueOf(hour) + "小时前" :
                                min != 0 ? String.valueOf(min) + "分钟前" : "1分钟内");
    }

    /**
     * Returns the moment 30 minutes before now, not the current time.
     */
    public static Date getCurrentTime() {
        Calendar beforeTime = Calendar.getInstance();
        // Calendar.add carries across hour and day boundaries, so 00:10 gives 23:40 of the
        // previous day.
        beforeTime.add(Calendar.MINUTE, -30);// 0就是当前;-表示当前之前;+表示当前之后
        Date beforeD = beforeTime.getTime();
        return beforeD;
    }

    public static String getSysFullTime()

    {
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        return "" + format.format(date);
    }

    /**
     * 获得yyyy-MM-dd HH:mm此种时间格式
     */
    public static String getYTime(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 获得指定long型数据的时间显示格式
     */
    public static String getYhmsToLongTime(long date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The argument is taken as milliseconds since the epoch and shown in the default time
        // zone.
        return format.format(new Date(date));
    }

    /**
     * Times under an hour give "mm`ss``", for example 125 gives "02`05``". Longer times give
     * "hh`mm``ss", for example 3725 gives "01`02``05". Zero or negative input gives "00:00".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            // The minute total decides the layout. For example, 3725 gives minute 62, which takes
            // the hour branch.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + "`" + unitFormat(second) + "``";
            } else {
                hour = minute / 60;
                // Hours are capped at 99, so anything from 360000 seconds up returns the fixed
                // text.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // Seconds are what remains after whole hours and minutes. For 3725 that is 3725 -
                // 3600 - 120 = 5, giving "01`02``05".
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + "`" + unitFormat(minute) + "``" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits. Negative values and values of 10 or more are returned unchanged.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    //获得持续的时间
    public static String getContinueFullTime(String oldDate, String olderTime) {
        long diff = 0;
        long days = 0;
        long year = 0, day = 0, hour = 0, min = 0, sec = 0;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        StringBuilder time = new StringBuilder();
        try {
            Date now = df.parse(oldDate);
            Date date = df.parse(olderTime);
            // Both times fall on the same parsed day, so the gap stays within one day either way.
            // For example, "10:00:00" minus "08:58:55" is 3665000 ms.
            diff = now.getTime() - date.getTime();//这样得到的差值是毫秒级别
            days = diff / (1000 * 60 * 60 * 24);
            year = days / 365;
            day = (diff / (60 * 60 * 1000 * 24) - (year * 365));
            hour = (diff / (60 * 60 * 1000) - (year * 365 * 24) - (day * 24));
            min = ((diff / (60 * 1000)) - (year * 365 * 24 * 60) - (day * 24 * 60) - (hour * 60));
            sec = (diff / 1000 - (year * 365 * 24 * 60 * 60) - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60));
        } catch (Exception e) {
            Log.e("time", "获取持续时间异常!");
            e.printStackTrace();
        }
        if (year != 0) {
            time.append(String.valueOf(diff)).append("年");
        }
        // Each nonzero unit is appended in turn and zero units are skipped. 3665000 ms gives
        // "1小时1分钟5秒", while a zero gap or a parse failure gives an empty string.
        if (day != 0) {
            time.append(String.valueOf(day)).append("天");
        }
        if (hour != 0) {
            time.append(String.valueOf(hour)).append("小时");
        }
        if (min != 0) {
            time.append(String.valueOf(min)).append("分钟");
        }
        if (sec != 0) {
            time.append(String.valueOf(sec)).append("秒");
        }
        return (time != null ? time.toString() : null);
    }

    public static String getSysSimpleTime()

    {
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(date);
    }

    /**
     * Returns olderTime to oldDate in milliseconds. It is negative when olderTime is later, and 0
     * on a parse failure.
     */
    public static long getContinueSimpleTime(String oldDate, String olderTime) {
        long diff = 0;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        long longTime = 0;
        try {
            Date now = df.parse(oldDate);
            Date date = df.parse(olderTime);
            // The gap lies between -86399000 and 86399000 ms for valid input because both times
            // share one day.
            diff = now.getTime() - date.getTime();//这样得到的差值是毫秒级别
            longTime = (diff);
        } catch (Exception e) {
            Log.e("time", "获取持续时间异常!");
            e.printStackTrace();
        }
        return longTime;
    }

    /**
     * 将Long型转化成String型
     */
    public static String getStrlongTime(long lTime) {
        StringBuilder strTime = new StringBuilder();
        long days = lTime / (1000 * 60 * 60 * 24);
        // Days are computed only to be subtracted, so they never reach the text. For example,
        // 90061000 ms (1 day, 1 h, 1 min, 1 s) gives "1时1分1秒".
        long hours = lTime / (60 * 60 * 1000) - (days * 24);
        long minutes = (lTime / (60 * 1000)) - (days * 24 * 60) - (hours * 60);
        long seconds = (lTime / 1000 - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60));
        strTime.append(hours).append("时").append(minutes).append("分").append(seconds).append("秒");
        return strTime.toString();
    }

    /**
     * 将Long型转化成String型
     */
    public static String getmmssStrlongTime(long lTime) {
        StringBuilder strTime = new StringBuilder();
        long days = lTime / (1000 * 60 * 60 * 24);
        long hours = lTime / (60 * 60 * 1000) - (days * 24);
        // Hours are subtracted but not printed, and nothing is zero-padded. For example, 3725000
        // ms gives "2'5''" and 65000 ms gives "1'5''".
        long minutes = (lTime / (60 * 1000)) - (days * 24 * 60) - (hours * 60);
        long seconds = (lTime / 1000 - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60));
        strTime.append(minutes).append("'").append(seconds).append("''");
        return strTime.toString();
    }
    /**
     * Splits the value the same way as getmmssStrlongTime but uses Chinese unit characters, so
     * 65000 ms gives "1分5秒".
     */
    public static String getmmssStrlongTimeCN(long lTime) {
        StringBuilder strTime = new StringBuilder();
        long days = lTime / (1000 * 60 * 60 * 24);
        long hours = lTime / (60 * 60 * 1000) - (days * 24);
        long minutes = (lTime / (60 * 1000)) - (days * 24 * 60) - (hours * 60);
        long seconds = (lTime / 1000 - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60));
        strTime.append(minutes).append("分").append(seconds).append("秒");
        return strTime.toString();
    }
    /**
     * 将String型转化成Long型
     */
    public static long getStrToLongTime(String strTime){
        long minuteNum = 0;
        long secondNum = 0;
        // Dropping the last two characters removes the "''" suffix that getmmssStrlongTime writes,
        // and the split on "'" separates minutes from seconds. For example, "2'5''" becomes "2'5",
        // then 125000. The round trip holds for gaps under an hour; milliseconds are lost. Text
        // without that shape throws, because nothing here catches.
        String position = strTime.substring(0,strTime.length()-2);
        String[] positionArray = position.split("'");
        minuteNum = Long.parseLong(positionArray[0]);
        secondNum = Long.parseLong(positionArray[1]);
        return (minuteNum*60*1000+secondNum*1000);
    }
    /**
     * 将Long型转化成String型
     */
    public static String getmmsslongTime(long lTime) {
        StringBuilder strTime = new StringBuilder();
        long days = lTime / (1000 * 60 * 60 * 24);
        long hours = lTime / (60 * 60 * 1000) - (days * 24);
        long minutes = (lTime / (60 * 1000)) - (days * 24 * 60) - (hours * 60);
        long seconds = (lTime / 1000 - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60));
        // Uses the same tick marks as secToTime but without zero padding: 65000 ms gives "1`5``",
        // whereas secToTime(65) gives "01`05``".
        strTime.append(minutes).append("`").append(seconds).append("``");
        return strTime.toString();
    }
    /**
     * Only the hours within the current day, minutes and seconds reach the result. For example,
     * 3723000 ms gives "1时2分3秒".
     */
    public static String getSecound(long time) {
        long millisecond = time % 1000;//毫秒数
        long second = time / 1000;//秒
        long min;
        long hour;
        long day;
        long month;
        long year;

        year = second / (60 * 60 * 24 * 365);//先算总有多少年
        month = second % (60 * 60 * 24 * 365);//再算剩下的秒数
        month = month / (60 * 60 * 24 * 30);//算月
        day = second % (60 * 60 * 24 * 30);//剩下秒数
        day = day / (60 * 60 * 24);//算天
        // The hour comes from the seconds left within the current day, so whole days drop out. The
        // year, month and day values are computed but are not part of the returned text.
        hour = second % (60 * 60 * 24);//剩的秒数
        hour = hour / 3600;//算时
        min = second % 3600;//剩的秒数
        min = min / 60;
        second = second % 60;//剩的秒数
        return hour + "时" + min + "分" + second + "秒";
    }
    /**
     * Same computation and output as getSecound.
     */
    public static String getDataCha(long time) {

        long millisecond = time % 1000;//毫秒数
        long second = time / 1000;//秒
        long min;
        long hour;
        long day;
        long month;
        long year;

        year = second / (60 * 60 * 24 * 365);//先算总有多少年
        month = second % (60 * 60 * 24 * 365);//再算剩下的秒数
        month = month / (60 * 60 * 24 * 30);//算月
        day = second % (60 * 60 * 24 * 30);//剩下秒数
        day = day / (60 * 60 * 24);//算天
        // Seconds past whole days are divided by 3600. For example, 90061000 ms leaves 3661 s,
        // giving hour 1.
        hour = second % (60 * 60 * 24);//剩的秒数
        hour = hour / 3600;//算时
        min = second % 3600;//剩的秒数
        min = min / 60;
        second = second % 60;//剩的秒数
        return hour + "时" + min + "分" + second + "秒";

    }
    /**
     * 将Long型转化成Date型
     */
    public static Date getDate(long longTime){
        Date date = new Date(longTime);
        return date;
    }

    /** 将Date型数据转化成String型数据 */
    public static String getStringDate(Date dateTime){
        // Only the time of day is kept, so two Date values on different days with the same clock
        // time format alike.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(dateTime);
    }

    /** 将String型数据转化成long型数据 */
    public static long getStringDate(String strTime){
        long time = 0;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // 将字符串转化为日期
            Date date = sdf.parse(strTime);
            // The string is parsed onto the epoch day in the default time zone, so the value
            // includes that zone's offset. It only compares cleanly with other values parsed the
            // same way; in UTC, "00:01:00" gives 60000.
            time = date.getTime();
        }catch(ParseException e){
            Log.e("TAG","获取long异常");
        }
        return time;
    }
    /**
     * The result is the minute count followed directly by the seconds count, with no separator.
     * For example, a 65-second gap gives "15". A parse failure gives an empty string.
     */
    public static String getContinueSimpleTime1(String oldDate, String olderTime) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        StringBuilder time = new StringBuilder();
        try {
            Date now = df.parse(oldDate);
            Date date = df.parse(olderTime);
            Log.e("now", String.valueOf(now));
            Log.e("date", String.valueOf(date));
            long diff = now.getTime() - date.getTime();//这样得到的差值是毫秒级别
            // Integer division truncates toward zero, so a negative gap gives negative parts. For
            // example, -65 s gives min -1 and sed -5, which appends "-1-5".
            long min = diff / (1000 * 60);
            long sed = diff / 1000 - (min * 60);
            Log.e("TAG", "min" + min);
            Log.e("TAG", "second" + sed);
            // Because no separator is written, different gaps can produce the same text. For
            // example, 600 s gives "100", the same text as 1 minute 0 seconds followed by a
            // leading digit.
            time.append(String.valueOf(min)).append(String.valueOf(sed));
            String s = String.valueOf(min) + "分" + String.valueOf(sed) + "秒";
        } catch (Exception e) {
            Log.e("time", "获取持续时间异常!");
            e.printStackTrace();
        }
        return time.toString();
    }
}
