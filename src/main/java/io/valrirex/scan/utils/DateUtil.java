/*
 * Converts between date strings, Date objects and time zones: it parses and formats "yyyy-MM-dd
 * HH:mm:ss" text, turns UTC or offset-bearing ISO timestamps into relative descriptions through
 * RelativeDateFormat, computes differences in seconds, and builds month start and end strings.
 * Each method that uses one of the shared static SimpleDateFormat instances is static
 * synchronized, so those calls take turns on the class monitor; the other methods create a
 * formatter per call. Failures are mostly swallowed, so a parse error gives null, -1, 0 or an
 * empty string depending on the method. main only prints sample conversions.
 */
package io.valrirex.scan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Shared by toUtcTime and utcToLocal; utcToLocal switches its zone to UTC and back, and
     * because both methods hold the class lock, no other user of this formatter sees the UTC
     * setting in between.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    //yyyy-mm-ddThh:mm:ss.sssZ
    private static final SimpleDateFormat dateISOFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Digits are not pattern letters, so the nine zeros and the Z print literally: "2019-01-29
     * 15:59:42" becomes "2019-01-29T15:59:42.000000000Z".
     */
    private static final SimpleDateFormat dateUTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000000000'Z'");
    /**
     * The time fields are literal text, so any date formats as midnight here and as 23:59:59 in
     * dayEndFormat.
     */
    private static final SimpleDateFormat dayStartFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    private static final SimpleDateFormat dayEndFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
    public final static String SYSTEM_DATE = "yyyy-MM-dd HH:mm:ss";
    public final static String SYSTEM_DATE_1 = "yyyy-MM-dd 00:00:00";
    public final static String SYSTEM_DATE_2 = "yyyy-MM-dd 23:59:59";
    public final static String SYSTEM_DATE_3 = "yyyyMM";
    public final static String SYSTEM_DATE_4 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * @param date1
     * @param date2
     * @return 输出：-1:（date1<date2），0:（date1=date2），1:（date1>date2）
     */
    public static int compareDate(String date1, String date2, String dateForMat) {
        // A new formatter per call keeps this method unsynchronized; the comparison is between
        // parsed instants, not between strings.
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateForMat);
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            return d1.compareTo(d2);
        } catch (Exception e) {
            // An unparsable date or an invalid pattern gives -1, the same result as date1 being
            // earlier.
            return -1;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss  转  yyyy-MM-ddThh:mm:ss.sssZ
     *
     * @param date1
     * @return
     */
    public static synchronized String toUtcTime(String date1) {
        try {
            // Both formatters use the JVM default zone, so the clock fields carry over unchanged
            // and only the layout changes.
            Date d1 = dateFormat.parse(date1);
            return dateUTCFormat.format(d1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * <p/>
     *
     * @param time [格式][{yyyy-MM-dd'T'HH:mm:ss.SSSZ} yyyy-MM-dd T 时:分:秒.毫秒Z]
     * @return 将世界时间转换为当前时区
     */
    public static String compatibleTime(String time) {
        // Any "Z" anywhere in the text selects this branch. The last character is dropped and the
        // rest is parsed as an ISO local date-time in UTC. A parse failure here is not caught.
        if (time.contains("Z")) {
            ZoneId zoneId = ZoneOffset.UTC;
            LocalDateTime localDateTime = LocalDateTime.parse(time.substring(0, time.length() - 1));
            ZonedDateTime zdt = localDateTime.atZone(zoneId);
            return RelativeDateFormat.time_before(Date.from(zdt.toInstant()));
        } else {
            try {
                // The non-Z branch expects a six-character offset such as "+08:00" at the end; any
                // failure prints the stack trace and gives an empty string.
                return RelativeDateFormat.time_before(substract(time));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * @param timeDesc [格式][{yyyy-MM-dd'T'HH:mm:ss.SSSZ} yyyy-MM-dd T
     *                 时:分:秒.毫秒Z][UTC TIME]，获取当前时区的时间
     * @return
     * @throws Exception
     */
    private static Date substract(String timeDesc) throws Exception {
        // The text before the offset is read as UTC wall time, with a fraction of any length, so
        // the offset is applied by hand below.
        Date date = Date.from(LocalDateTime.parse(timeDesc.substring(0, timeDesc.length() - 6)).toInstant(ZoneOffset.UTC));
        // Takes the last six characters as a signed offset in seconds. For
        // "2019-01-29T15:59:42.282+08:00" that is "+08:00", 28800 seconds.
        int timeCal = ZoneOffset.of(timeDesc.substring(timeDesc.length() - 6)).getTotalSeconds();
        // Calendar arithmetic on the parsed UTC instant, so the result stays an absolute instant
        // and not a local wall time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Both branches subtract the offset: "+08:00" moves the time back 8 hours and "-05:30"
        // moves it forward 5.5 hours.
        if (timeCal > 0) {
            cal.add(Calendar.SECOND, -timeCal);
        } else {
            cal.add(Calendar.SECOND, -timeCal); // 东时间增加timeCal秒
        }
        return cal.getTime();
    }

    /**
     * @param dateFrom [格式][{yyyy-MM-dd'T'HH:mm:ss.SSSZ} yyyy-MM-dd T
     *                 时:分:秒.毫秒Z]
     * @param dateTo
     * @return 获取两个时间的差 秒
     */
    public static long calculartorDateSecond(Date dateFrom, Date dateTo) {
        // Integer division truncates toward zero: 1500 ms gives 1 and -1500 ms gives -1.
        return (dateTo.getTime() - dateFrom.getTime()) / 1000;
    }

    public static long calculateSecond(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(from);
            d2 = format.parse(to);
        } catch (Exception e) {
        }
        // A parse failure leaves d1 or d2 null, because the catch above is empty, so the exception
        // surfaces here instead.
        long a = d1.getTime();
        long b = d2.getTime();
        // The difference passes through an int, so a span longer than about 68 years (2^31
        // seconds) wraps around.
        int c = (int) ((b - a) / 1000);
        return c;
    }

    /**
     * @param date
     * @return 转换UTC时间
     */
    public static String transferUTC(Date date) {
        // U.S
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The "a" field adds AM or PM, and hh gives the 12-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy hh:mm:ss a", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 美国时间
        String timestamp = "";
        try {
            // Formatted in UTC on a 12-hour clock. 2019-01-31 15:04:05 UTC prints as
            // "Jan-31-2019 03:04:05 PM +UTC".
            timestamp = sdf.format(_sdf.parse(_sdf.format(date))) + " +UTC";
        } catch (Exception e) {
        }
        // Stays "" if the formatting or the parse throws.
        return timestamp;
    }

    /**
     * @param date
     * @return 格式化时间
     */
    public static String formatData(Date date) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.format(date);
        } catch (Exception e) {
            // Any formatting exception is rethrown as a checked Exception with the original as its
            // cause.
            throw new Exception("时间格式转换失败", e);
        }
    }

    /**
     * @param date
     * @param formate
     * @return 格式化时间
     */
    public static String formatData(Date date, String formate) {
        SimpleDateFormat sdf = new SimpleDateFormat(formate);
        // Unlike the single-argument overload, exceptions from this one are not wrapped.
        return sdf.format(date);
    }

    /**
     * Parses with the first pattern and prints with the second, so ("20190131", "yyyyMMdd",
     * "yyyy-MM") gives "2019-01"; a parse failure gives null.
     */
    public static String dateFromate(String date, String format, String currFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        SimpleDateFormat simpleDateFormatSS = new SimpleDateFormat(currFormat);
        try {
            Date dateTime = simpleDateFormat.parse(date);
            return simpleDateFormatSS.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "2019-01-31 15:04:05" becomes "2019-01-31T15:04:05", read and written in the default zone.
     */
    public static String dataFormateChange(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormatSS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateTime = simpleDateFormat.parse(date);
            return simpleDateFormatSS.format(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param data
     * @return 格化时间
     */
    public static Date formatDate(String data) {

        Date ret = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A parse failure is swallowed and null is returned.
            ret = dateFormat.parse(data);
        } catch (ParseException e) {

        }
        return ret;
    }

    public static synchronized Date dateToISODate(String dateStr) {
        Date date = DateUtil.formatDate(dateStr);
        // The shared ISO formatter is left set to GMT after this call, for any later user of it.
        dateISOFormat.setCalendar(new GregorianCalendar(new SimpleTimeZone(0, "GMT")));
        // Formats in GMT and parses back with the same formatter, so the returned Date keeps the
        // parsed instant to the millisecond.
        String isoDate = dateISOFormat.format(date);

        try {
            return dateISOFormat.parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param date yyyy-MM-ddTHH:mm:ss
     * @return 转换当前时区
     */
    public static synchronized String utcToLocal(String date) {
        // The input must be ISO local date-time text such as "2019-01-29T07:00:00"; a malformed
        // value throws here, outside the try.
        LocalDateTime localDateTime = LocalDateTime.parse(date);
        ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
        DateTimeFormatter dateTimeFormatter =
                DateTimeFormatter.ofPattern("yyy-MM-dd HH:mm:ss");
        String localTimeStr = null;
        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The wall time is read as UTC and printed in the default zone; with a +08:00 default,
            // "2019-01-29T07:00:00" gives "2019-01-29 15:00:00".
            Date UTCDate = dateFormat.parse(zonedDateTime.format(dateTimeFormatter));
            // Restoring the default zone before the lock is released keeps toUtcTime working in
            // the default zone.
            dateFormat.setTimeZone(TimeZone.getDefault());
            localTimeStr = dateFormat.format(UTCDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTimeStr;
    }


    /**
     * 获取当月的第一天
     *
     * @param date
     * @return
     */
    public static synchronized String getFirstDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH));
        // The minimum day of the month is 1, so the calendar lands on the first day and
        // dayStartFormat prints it as midnight.
        int firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, firstDay);
        return dayStartFormat.format(calendar.getTime());
    }

    /**
     * 获取当月的最后一天
     *
     * @param date
     * @return
     */
    public static synchronized String getLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = Calendar.WEEK_OF_MONTH;
        calendar.set(Calendar.DAY_OF_MONTH, month);

        int lastDay;
        if (month == 2) {
            lastDay = calendar.getLeastMaximum(Calendar.DAY_OF_MONTH);
        } else {
            // getActualMaximum accounts for the month and year, for example 28 for February 2019
            // and 31 for January.
            lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        calendar.set(Calendar.DAY_OF_MONTH, lastDay);
        // Prints the chosen day with the literal 23:59:59 end-of-day time.
        return dayEndFormat.format(calendar.getTime());
    }

    public static long getDateTime(String date, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date dt = simpleDateFormat.parse(date);
            return dt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, 0 is returned, which is the epoch, so callers cannot tell it apart from
            // a real value of 0.
            return 0L;
        }

    }


    /**
     * 判断传入的字符是不是时间戳
     * 传入格式和传入的字符格式
     *
     * @param date
     * @param format
     * @return
     */
    public static boolean isDate(String date, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            // A round trip through the pattern catches both lenient rollovers and missing padding:
            // "2019-02-30" parses as March 2 and "2019-1-5" prints as "2019-01-05", so neither
            // matches and both give false.
            String date1 = simpleDateFormat.format(simpleDateFormat.parse(date));
            if (!date.equals(date1)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    public static Date addDate(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative day count moves backward, and Calendar carries across month and year ends.
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    public static Date addHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    public static void main(String[] arg) throws Exception {
        // Adding 31 days to 2019-01-31 lands on 2019-03-03, since February 2019 has 28 days.
        Date date1 = formatDate("2019-01-31 00:00:00");
        date1 = addDate(date1, 31);
        System.out.println(DateUtil.formatData(date1, DateUtil.SYSTEM_DATE));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        calendar.add(Calendar.MONTH, 1);
        System.out.println("=======================" + DateUtil.formatData(calendar.getTime()));
        // Calendar months are zero-based, so April prints as 3.
        System.out.println(calendar.get(Calendar.MONTH));
        System.out.println(calendar.get(Calendar.YEAR));
        System.out.println("=======================");
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        System.out.println(DateUtil.formatData(calendar.getTime()));
        System.out.println("=======================");
        System.out.println(DateUtil.getLastDay(new Date()));
        System.out.println("=======================");
        System.out.println(DateUtil.getFirstDay(new Date()));
        System.out.println("=======================");

        String data = "2019-01-29T15:59:42.282540265T";
        ZoneId zoneId = ZoneId.systemDefault();
        // Dropping the last character leaves an ISO date-time with nine fraction digits, which
        // LocalDateTime accepts; it then prints "2019-01" with the "yyyy-MM" pattern.
        LocalDateTime localDateTime = LocalDateTime.parse(data.substring(0, data.length() - 1));
        ZonedDateTime zdt = localDateTime.atZone(zoneId);
        String date = DateUtil.formatData(Date.from(zdt.toInstant()), "yyyy-MM");
        System.out.println(date);
        System.out.println("11111111111112");
        LocalDateTime.parse(data.substring(0, data.length() - 1));
        System.out.println(DateUtil.formatData(Date.from(zdt.toInstant())));
        System.out.println("1111111111111");
    }
}
