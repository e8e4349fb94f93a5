/*
 * Static helpers converting between epoch milliseconds, Date, Calendar and date-time strings,
 * mostly in slash-separated "yyyy/MM/dd" forms. Several formatters consult judgeTimeMode, which
 * reads the system 12/24-hour setting, so the text for a given instant depends on that setting;
 * getTimeMillisForDate picks the same pattern as formatDate(Context, long) so the two pair up. The
 * closing long/String/Date conversions chain through dateToString and stringToDate. Formatters are
 * built per call in the default locale and zone, except in formatDurationTime; no state is shared.
 */
package com.syritec.filetransform.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Expects text shaped like "yyyy/MM/dd HH:mm:ss": it splits on the space, then on "/", and
     * returns the first field; each getter here throws ArrayIndexOutOfBoundsException when its
     * field is absent.
     */
    public static String getYear(String date) {
        String[] s = date.split(" ");
        String[] s1 = s[0].split("/");
        return s1[0];
    }

    public static String getMonth(String date) {
        String[] s = date.split(" ");
        String[] s1 = s[0].split("/");
        return s1[1];
    }

    public static String getDay(String date) {
        String[] s = date.split(" ");
        String[] s1 = s[0].split("/");
        return s1[2];
    }

    /**
     * The time getters split the token after the space on ":"; for "14:07:09" they give "14", "07"
     * and "09".
     */
    public static String getHour(String date) {
        String[] s = date.split(" ");
        String[] s1 = s[1].split(":");
        return s1[0];
    }

    public static String getMinute(String date) {
        String[] s = date.split(" ");
        String[] s1 = s[1].split(":");
        return s1[1];
    }

    /**
     * Needs three colon parts, so a string in formatDate's "yyyy/MM/dd HH:mm" pattern makes this
     * throw.
     */
    public static String getSecond(String date) {
        String[] s = date.split(" ");
        String[] s1 = s[1].split(":");
        return s1[2];
    }

    /**
     * 通过给定的时间获取日期
     */
    public static String formatDate(Context context, long time) {
        // judgeTimeMode may return null; anything other than exactly "12" takes the 24-hour
        // pattern.
        String mode = judgeTimeMode(context);

        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat;
        if ("12".equals(mode)) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }
        String formatDate = simpleDateFormat.format(date);

        return formatDate;
    }

    public static String formatDateInChinese(Context context, long time) {
        judgeTimeMode(context);

        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String formatDate = simpleDateFormat.format(date);

        return formatDate;
    }

    /**
     * 通过给定的时间获取日期（精确到分钟）
     */
    public static String formatDateForBackupTime(Context context, long time) {
        // Same mode switch as formatDate, with Chinese year, month and day markers in place of
        // slashes.
        String mode = judgeTimeMode(context);

        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat;
        if ("12".equals(mode)) {
            simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }
        String formatDate = simpleDateFormat.format(date);

        return formatDate;
    }

    public static String formatDateHourAndMin(Context context, long time) {
        String mode = judgeTimeMode(context);

        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat;
        if ("12".equals(mode)) {
            simpleDateFormat = new SimpleDateFormat("hh:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }

        String formatDate = simpleDateFormat.format(date);

        return formatDate;
    }

    public static long getTimeMillisForDate(Context context, String dateStr) {
        // Stays 0 when parsing fails for any reason, including null or malformed text, since every
        // Exception is caught, so 0 doubles as the failure value.
        long time = 0;

        try {
            String mode = judgeTimeMode(context);
            SimpleDateFormat sf;
            // Matches formatDate(Context, long), so its output parses back as long as the system
            // setting is unchanged between the two calls.
            if ("12".equals(mode)) {
                sf = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            } else {
                sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            }

            Date date = sf.parse(dateStr);
            time = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * 通过给定的日期获取时间
     *
     * @return 返回 MM/dd 类型的字符串
     */
    public static String formatDate(String dateStr) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            // Expects "-" separators, so "yyyy-MM-dd" text gives "MM/dd"; "a-b" yields "b/"
            // because the appends ran before strings[2] failed, and text with no "-" yields "".
            String[] strings = dateStr.split("-");

            stringBuffer.append(strings[1]).append("/").append(strings[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    /**
     * 根据日期判断是星期几
     *
     * @return 返回 周X 类型的字符串
     */
    public static String getWeek(String dateStr) {
        String weekDay = "周一";

        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        try {
            Date date = (Date) simpleDateFormat.parseObject(dateStr);
            cal.setTime(date); // 把日历设置为给定的日期
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekDays from 周日 at
            // 0; unparsable text leaves the 周一 default.
            int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
            weekDay = weekDays[w];
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return weekDay;
    }

    public static String getWeek(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // Formats in the default zone, so the weekday is that of the local calendar day.
        String dateFormat = simpleDateFormat.format(date);

        return getWeek(dateFormat);
    }

    /**
     * 判断时间类型
     *
     * @return 返回12或者24
     */
    public static String judgeTimeMode(Context context) {
        // getString returns null when the setting is absent; callers compare with "12".equals, so
        // null acts as 24-hour.
        String timeFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);

        return timeFormat;
    }

    public static boolean isNightTime(Context context) {
        long l = System.currentTimeMillis();
        boolean result = false;
        String timeMode = judgeTimeMode(context);

        // Night is 19:00 to 23:59 in both branches; here only afternoon reaches the parse, and
        // "hh" gives 01 to 12, so 7 to 11 count and 12 (noon) does not, e.g. 8 PM reads "08" and 8
        // > 6.
        if ("12".equals(timeMode)) {
            Calendar instance = Calendar.getInstance();
            int ap = instance.get(Calendar.AM_PM);
            if (ap == Calendar.AM) {
                result = false;
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
                Date date = new Date(l);
                String dateTime = simpleDateFormat.format(date);
                String[] s = dateTime.split(" ");
                String substring = s[1].substring(0, 2);
                int hour = Integer.parseInt(substring);
                // 12 点（中午）在 12 小时制下显示为 12，不算夜间
                if (hour > 6 && hour != 12) {
                    result = true;
                }
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date(l);
            String dateTime = simpleDateFormat.format(date);
            String[] s = dateTime.split(" ");
            String substring = s[1].substring(0, 2);
            // "19" to "23" exceed 18, matching the 7 PM to 11 PM span of the 12-hour branch.
            if (Integer.parseInt(substring) > 18) {
                result = true;
            }
        }

        return result;
    }

    public static int getUpdateTime(String update) {
        int time = -1;

        try {
            StringBuffer sb = new StringBuffer();
            // Rebuilds "date time" from "date T time+offset" text: without a T, tmp[1] throws
            // uncaught; the offset after "+" is dropped, so the time is read in the local zone,
            // and the date part must use slashes.
            String[] tmp = update.split("T");
            String[] tmp1 = tmp[1].split("[+]");
            sb.append(tmp[0]).append(" ").append(tmp1[0]);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date parse = simpleDateFormat.parse(sb.toString());
            long currentTimeMillis = System.currentTimeMillis();
            // Minutes elapsed, truncated at each division: 150000 ms gives 150 s, then 2; a future
            // time gives a negative count, and a parse failure leaves -1.
            time = (int) (((currentTimeMillis - (parse.getTime())) / 1000) / 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getDateString(Calendar date) {
        String[] ss = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);

        int i = date.get(Calendar.DAY_OF_WEEK) - 1;
        // Calendar.MONTH is zero-based, hence month + 1; fields are zero-padded in 24-hour form,
        // so 9:05 prints "09:05".
        return String.format(Locale.getDefault(), "%d/%02d/%02d %02d:%02d", year, month + 1, dayOfMonth, hour, minute);
    }

    /**
     * 根据一个时间毫秒数，返回一个天数 时间 分钟 秒 格式的字符窜
     *
     * @param mss
     * @return 格式化后的字符串
     */
    public static String formatDuring(long mss) {
        StringBuffer stringBuffer = new StringBuffer();

        // Successive remainders give days, hours, minutes and seconds, and zero units are left
        // out: 90061000 ms is 1 day plus 3661000 ms, giving "1天1时1分1秒"; anything under 1000 ms
        // returns "".
        long days = mss / (1000 * 60 * 60 * 24);

        if (days != 0) {
            stringBuffer.append(days + "天");
        }

        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        if (hours != 0) {
            stringBuffer.append(hours + "时");
        }

        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        if (minutes != 0) {
            stringBuffer.append(minutes + "分");
        }

        long seconds = (mss % (1000 * 60)) / 1000;
        if (seconds != 0) {
            stringBuffer.append(seconds + "秒");
        }

        return stringBuffer.toString();
    }

    public static String formatDurationTime(long durationTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // "CTM-8" is not an ID TimeZone recognizes, so getTimeZone returns GMT and the duration
        // prints as a time of day after the epoch: 3725000 ms gives "01:02:05", and 24 hours or
        // more wraps, since HH only runs 00 to 23.
        TimeZone timeZone = TimeZone.getTimeZone("CTM-8");
        simpleDateFormat.setTimeZone(timeZone);
        Date date = new Date(durationTime);
        String durationStr = simpleDateFormat.format(date);
        return durationStr;
    }

    /**
     * A negative dayCount moves back. The result uses the 24-hour "HH".
     */
    public static String getDay(Date date, int dayCount) {
        // 初始化Calendar
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 对日期进行计算
        calendar.add(Calendar.DATE, dayCount);

        return dateToString(calendar.getTime(), "yyyy/MM/dd HH:mm");
    }

    /**
     * 日期转换成字符串
     *
     * @param data
     * @param formatType
     * @return str
     */
    public static String dateToString(Date data, String formatType) {
        // SimpleDateFormat keeps mutable state, so a fresh instance per call avoids sharing one
        // across threads.
        return new SimpleDateFormat(formatType).format(data);
    }


    /**
     * long类型转换为指定格式的字符串
     *
     * @return String
     */

    public static String longToString(long currentTime, String formatType)
            throws ParseException {
        // The result equals formatting currentTime directly with formatType, but the reparse in
        // between can throw ParseException.
        Date date = longToDate(currentTime, formatType); // long类型转成Date类型
        String strTime = dateToString(date, formatType); // date类型转成String
        return strTime;
    }

    /**
     * 字符串转换成日期
     *
     * @param strTime
     * @param formatType
     * @return date
     */
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        // Parsing is lenient by default: out-of-range fields roll over instead of failing, and
        // text after the match is ignored.
        Date date = formatter.parse(strTime);
        return date;
    }

    /**
     * long转换为Date类型
     *
     * @param currentTime
     * @param formatType
     * @return date
     */
    public static Date longToDate(long currentTime, String formatType)
            throws ParseException {
        // The format-then-parse round trip drops every field the pattern lacks: with "yyyy/MM/dd
        // HH:mm", 12:34:56.789 becomes 12:34:00.000, and a time-only pattern also resets the day
        // to the epoch day.
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
        return date;
    }

    /**
     * string类型转换为long类型
     *
     * @param strTime
     * @param formatType
     * @return long
     * @throws ParseException
     */
    public static long stringToLong(String strTime, String formatType)
            throws ParseException {
        // Reads the text in the default zone and returns milliseconds since the epoch.
        Date date = stringToDate(strTime, formatType); // String类型转成date类型
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date); // date类型转成long类型
            return currentTime;
        }
    }

    /**
     * date类型转换为long类型
     *
     * @param date
     * @return 毫秒数
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }
}
