/*
 * Static date helpers built on SimpleDateFormat with the Chinese locale and the default time zone.
 * They format, parse and reformat between patterns, convert milliseconds to days, and render a
 * seconds timestamp as a relative Chinese time label. A new formatter is created on every call.
 * Parse failures return null, an empty string or 0 depending on the method.
 */
package com.wellelor.input_sogou.utlis;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_CHINESE_PATTERN = "yyyy年MM月dd日";
    public static final long MILLIS_PER_DAY = 86400000;

    /**
     * 将日期格式化成相应格式的字符串
     *
     * @param date    需要转换的日期
     * @param pattern 需要转换的格式
     * @return 按照pattern转换后的字符串
     */
    public static String formatDate(Date date, String pattern) {
        DateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Formatting failures, such as a null date, give null. An invalid pattern still throws
        // from the constructor above.
        try {
            return format.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 自动转换yyyy-MM-dd格式
     **/
    public static String toDateOnly(String timeStr) {
        // Input must match yyyy-MM-dd HH:mm:ss. The time part is dropped, and an unparsable string
        // gives an empty string.
        DateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA);
        Date time;
        try {
            time = format.parse(timeStr);
        } catch (ParseException e) {
            return "";
        }

        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(time);
    }


    public static Date parseDate(String date, String pattern) {
        DateFormat formatBirthday = new SimpleDateFormat(pattern, Locale.CHINA);
        Date time;
        try {
            time = formatBirthday.parse(date);
            return time;
        } catch (ParseException e) {
            return null;
        }
    }


    public static String reformatDate(String date, String patternOld, String patternNew) {
        DateFormat format = new SimpleDateFormat(patternOld, Locale.CHINA);
        Date time;
        try {
            time = format.parse(date);
        } catch (ParseException e) {
            return "";
        }

        return new SimpleDateFormat(patternNew, Locale.CHINA).format(time);
    }


    /**
     * 将毫秒数转换为天数
     *
     * @param millis 需要转换的时间的毫秒数
     * @return 返回换算后的"天"
     */
    public static int toDays(long millis) {
        // Integer division truncates: 172800000 ms gives 2, and 86399999 ms gives 0.
        return (int) (millis / MILLIS_PER_DAY);
    }

    public static long getClampedCurrentTime() {
        // 将当前时间限制在 1901-01-01 到 2050-01-01 之间
        long fixedTime = DateUtils.parseMillis("1901-01-01", "yyyy-MM-dd");
        long endFiexedTime = DateUtils.parseMillis("2050-01-01", "yyyy-MM-dd");
        long currentTime = System.currentTimeMillis();
        if (currentTime < fixedTime) {
            currentTime = fixedTime;
        } else if (currentTime > endFiexedTime) {
            currentTime = endFiexedTime;
        }

        return currentTime;
    }

    public static long parseMillis(String date, String pattern) {
        DateFormat formatBirthday = new SimpleDateFormat(pattern, Locale.CHINA);

        try {
            Date time = formatBirthday.parse(date);

            return time.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long normalizeMillis(long millis, String pattern) {
        Date currentDate = new Date(millis);
        new SimpleDateFormat(pattern, Locale.CHINA).format(currentDate);

        return currentDate.getTime();
    }

    /**
     * 将秒数转换为相对时间
     *
     * @param timeStr 需要转换的时间的秒数
     * @return 返回换算后的相对时间
     */
    public static String getRelativeTime(long timeStr) {
        long currentTimeMillis = getClampedCurrentTime();
        // Input is in seconds. Taking the absolute difference means a future time is labelled like
        // a past one up to the day check.
        long timeMillis = timeStr * 1000;

        long seconds = Math.abs(currentTimeMillis - timeMillis) / 1000;

        if (seconds < 60) {
            return "刚刚";
        }

        // For example, 150 s apart gives "2分前". A gap of 3600 s or more moves on to the
        // calendar-day checks.
        if (seconds < 3600) {
            return seconds / 60 + "分前";
        }

        TimeZone timeZone = TimeZone.getDefault();
        // Adding each instant's local offset before dividing counts calendar days in the default
        // zone rather than 24-hour spans, so 23:50 yesterday and 00:10 today differ by 1.
        long dayDiff = (currentTimeMillis + timeZone.getOffset(currentTimeMillis)) / MILLIS_PER_DAY
                - (timeMillis + timeZone.getOffset(timeMillis)) / MILLIS_PER_DAY;
        if (dayDiff == 0) {
            // Same calendar day gives whole hours; for example, 7200 s gives "2时前".
            return seconds / 3600 + "时前";
        }

        if (dayDiff == 1) {
            return "昨天" + formatTime(timeMillis, " HH:mm");
        }

        // Any other day difference, including a negative one for a future time, falls through to a
        // date label. The year is shown only when it differs from the current one.
        String currYear = formatTime(currentTimeMillis, "yyyy");
        String thisYear = formatTime(timeMillis, "yyyy");
        if (currYear.equals(thisYear)) {
            return formatTime(timeMillis, "MM月dd日 HH:mm");
        }

        return formatTime(timeMillis, "yyyy年MM月dd日 HH:mm");
    }

    public static String formatTime(long millis, String pattern) {
        Date date = new Date(millis);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getRelativeTimeFromString(String timeStr) {
        try {
            long seconds = Long.parseLong(timeStr);
            return getRelativeTime(seconds);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
