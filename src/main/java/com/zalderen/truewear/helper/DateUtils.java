/*
 * Date helpers built on SimpleDateFormat and Calendar: formatting the current time, converting
 * server time strings between GMT+8 and the device zone, and building a Sunday-to-Saturday list of
 * DateBean entries for the week around a timestamp. Each call makes its own SimpleDateFormat, so
 * no formatter state is shared between callers. getWeekDates relies on getWeekdayName for
 * localized day labels taken from string resources.
 */
package com.zalderen.truewear.helper;

import com.zalderen.truewear.R;
import com.zalderen.truewear.entity.DateBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Uses the device time zone and default locale.
     */
    public static String getCurrentTime() {
        return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to its localized label; any value outside SUNDAY to
     * SATURDAY returns null.
     */
    private static String getWeekdayName(int weekDay,int day){
        String s=null;
        switch(weekDay){
            case Calendar.MONDAY:
                s= ResourceUtils.getString(R.string.mon);break;
            case Calendar.TUESDAY:
                s= ResourceUtils.getString(R.string.tues);break;
            case Calendar.WEDNESDAY:
                s= ResourceUtils.getString(R.string.wed);break;
            case Calendar.THURSDAY:
                s= ResourceUtils.getString(R.string.thur);break;
            case Calendar.FRIDAY:
                s= ResourceUtils.getString(R.string.fri);break;
            case Calendar.SATURDAY:
                s= ResourceUtils.getString(R.string.sat);break;
            case Calendar.SUNDAY:
                s= ResourceUtils.getString(R.string.sun);break;
            default:
                break;
        }
        return s;
    }

    /**
     * Treats the input as GMT+8 wall-clock time and shifts it by the difference of raw offsets,
     * ignoring daylight saving. On a UTC+1 device the offset is 3,600,000 - 28,800,000 =
     * -25,200,000 ms, so 10:00:00 becomes 03:00:00. Text not in that form gives an empty string.
     */
    public static String toLocalTime(String serverTime){
        Date fGmt,lGmt;

        SimpleDateFormat formatUTC=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            fGmt=formatUTC.parse(serverTime);
        }catch (ParseException e){
            fGmt=null;
            e.printStackTrace();
        }
        TimeZone lTimeZone=TimeZone.getDefault();
        TimeZone fTimeZone=TimeZone.getTimeZone("GMT+8:00");
        int offset;
        if (fGmt!=null){
            // Adds the local raw offset minus that of GMT+8, so a device already on GMT+8 gets 0
            // and the text comes back unchanged.
            offset=lTimeZone.getRawOffset()-fTimeZone.getRawOffset();
            lGmt=new Date(fGmt.getTime()+offset);

        }else {
            lGmt=null;
        }

        return lGmt == null ? "" : formatUTC.format(lGmt);
    }

    /**
     * A null date gives an empty string; the pattern is applied with the default locale, and an
     * invalid pattern makes SimpleDateFormat throw.
     */
    public static String formatDate(Date date, String pattern) {
        String formatDate = "";
        if (date != null) {
            formatDate = new SimpleDateFormat(pattern).format(date);
        }
        return formatDate;
    }

    /**
     * Interprets the text in the device time zone and default locale; text that does not match
     * throws ParseException to the caller.
     */
    public static Date parseDate(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(time);
    }

    /**
     * The week runs Sunday to Saturday and contains dateMs; each entry keeps dateMs's time of day,
     * since only whole days are added or subtracted.
     */
    public static List<DateBean> getWeekDates(long dateMs){
        List<DateBean> list=new ArrayList<>();
        SimpleDateFormat format=new SimpleDateFormat("MM.dd",Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMs);

        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar today = Calendar.getInstance();
        // Steps back DAY_OF_WEEK days to the Saturday before the week: for a Wednesday (4) it
        // lands four days earlier on Saturday, and the first add in the next loop reaches Sunday.
        for (int i=0;i<weekDay;i++){
            calendar.add(Calendar.DATE, -1);
        }

        for (int i=0;i<7;i++){
            calendar.add(Calendar.DATE, 1);
            // The last flag is true only for the entry whose year and day of year match the
            // device's current date.
            DateBean dateBean=new DateBean(getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK),weekDay),
                    format.format(calendar.getTime()),calendar.getTimeInMillis(),
                    calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
            list.add(dateBean);
        }
        return list;
    }

    /**
     * Inverse of toLocalTime. It shifts device wall-clock time to GMT+8 using raw offsets only.
     * Text not in the "yyyy-MM-dd HH:mm:ss" form gives an empty string.
     */
    public static String toGmt8Time(String time){
        Date fGmt,lGmt;

        SimpleDateFormat formatUtc=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            fGmt=formatUtc.parse(time);
        }catch (ParseException e){
            fGmt=null;
            e.printStackTrace();
        }
        TimeZone lTimeZone=TimeZone.getTimeZone("GMT+8:00");
        TimeZone fTimeZone=TimeZone.getDefault();
        int offset;
        if (fGmt!=null){
            // On a UTC+1 device this is 28,800,000 - 3,600,000 = 25,200,000 ms, so 03:00:00
            // becomes 10:00:00.
            offset=lTimeZone.getRawOffset()-fTimeZone.getRawOffset();
            lGmt=new Date(fGmt.getTime()+offset);

        }else {
            lGmt=null;
        }

        return lGmt == null ? "" : formatUtc.format(lGmt);
    }
}
