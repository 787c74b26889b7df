/*
 * Formats the current moment in several fixed patterns and converts between Date and String with
 * SimpleDateFormat. Almost every method goes through formatDate(Date, String), which swaps '-' for
 * '/' in the pattern before formatting and swaps the result back. parseDate does the same swap on
 * both pattern and input. The getCurrentTime variants differ only in pattern and time zone.
 */
package calnora.kotisuper.utils;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Local wall-clock time with a literal "-08:00" suffix, whatever the device's own time zone.
     */
    public static String getCurrentTime1(){
        Date date = new Date();
        String format="";
        String dateStr = formatDate(date,"yyyy-MM-dd");
        format += dateStr;
        format += "T" + formatDate(date, "HH:mm:ss-08:00");
        return format;
    }

    /**
     * 记录boot的开始时间和结束时间的差值
     * @param boot
     * @param now
     * @param dateFormat
     */
    public static long compareTime(String boot,String now,SimpleDateFormat dateFormat){
        // Returns whole seconds from boot to now, truncated toward zero; e.g. a 90500 ms gap gives
        // 90. A parse failure of either string gives 0.
        long second = 0;
        try {
            Date date1 = dateFormat.parse(boot);
            Log.i("DateUtils", "date1.getTime()==" + date1.getTime());
            Date date2 = dateFormat.parse(now);
            Log.i("DateUtils", "date2.getTime()==" + date2.getTime());
            second = (date2.getTime() - date1.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return second;
    }



    public static String getCurrentTimeMillis(){
        Date date = new Date();
        String pattern = "yyyy/MM/dd HH:mm:ss.SSS";
        String SplitTime = formatDate(date, pattern);
        return SplitTime;
    }

    public static String getCurrentTime2(){
        Date date = new Date();
        String format="";
        // Formats in UTC and ends with "Z"; applyPattern reuses the same formatter, so the UTC
        // zone set above still applies to the time part.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateStr = utc.format(date);
        format += dateStr;
        utc.applyPattern("HH:mm:ss");
        format += "T" + utc.format(date) + "Z";
        return format;
    }

    public static String getCurrentTime3(){
        Date date = new Date();
        String format="";
        String dateStr = formatDate(date,"yyyy-MM-dd");
        format += dateStr;
        format += "T" + formatDate(date, "HH:mm:ss");
        return format;
    }

    public static String getCurrentCallTime(){
        Date date = new Date();
        // Time comes before the date, separated by four spaces.
        String pattern = "HH:mm    yyyy/MM/dd";
        String callTime = formatDate(date, pattern);
        return callTime;
    }

    /**
     * 根据参数调节计输出
     * @param formatStr
     * @return
     */
    public static String getCurrentTime(String formatStr){
        Date date = new Date();
        return formatDate(date, formatStr);
    }

    /**
     * 格式化日期串时间
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_FORMAT);
    }

    /**
     * 根据给定的格式将表示时间的串转化为时间
     *
     * @param strdate  时间串
     * @return
     */
    public static Date parseDate(String strdate) {
        return parseDate(strdate, DEFAULT_FORMAT);
    }

    public static Date parseDate(String strdate, String pa) {
        Date result = null;
        String format, date;
        try {
            format = pa;
            date = strdate;
            // The check looks at the input string, not the pattern, and a ParseException yields
            // null rather than an exception.
            if (strdate.indexOf("-") >= 0) {
                format = pa.replaceAll("-", "/");
                date = strdate.replaceAll("-", "/");
            }
            SimpleDateFormat df = new SimpleDateFormat(format);
            result = df.parse(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return result;
    }

    /**
     * 根据指定的格式将时间型数据格式化为字符串
     *
     * @param date 时间
     * @param pa 格式规则
     * @return
     */
    public static String formatDate(Date date, String pa) {
        String result = "";
        String format = pa;
        // Every '/' in the output becomes '-' once the pattern held a '-', including slashes
        // written as literals; e.g. pattern "yyyy/MM-dd" comes out with hyphens only.
        if (pa.indexOf("-") >= 0)
            format = pa.replaceAll("-", "/");
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        result = sdf.format(date);
        if (!pa.equals(format))
            result = result.replaceAll("/", "-");
        return result;
    }

    public static String format(int num) {
        // Pads only one-character results, so 7 becomes "07" while -5 stays "-5".
        String result = num + "";
        if (result.length() == 1)
            result = "0" + num;
        return result;
    }

    /**
     * 获取一个月前的时间
     */
    public static String getOneMonthTimeBefore(){
        Calendar c=Calendar.getInstance();
        // Setting a zero or negative day relies on the lenient Calendar rolling back into earlier
        // months, so the result is exactly 30 days earlier.
        int day=c.get(Calendar.DAY_OF_MONTH)-30;
        c.set(Calendar.DAY_OF_MONTH,day);
        // Date and time are joined by '-' rather than a space.
        return DateFormat.format("yyyy-MM-dd-kk:mm:ss", c.getTime()).toString();
    }
}
