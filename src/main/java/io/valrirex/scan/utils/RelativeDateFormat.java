/*
 * Produces date text from the system clock. date_before lists the calendar days before the current
 * one, oldest first, as yyyy-MM-dd strings. time_before renders the time since a given Date as
 * short English text. Each call reads the clock again, and no state is shared.
 */
package io.valrirex.scan.utils;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class RelativeDateFormat {

    public static void main(String[] args) {
        date_before(7);
    }

    /**
     * For number 3 the loop runs i = 2, 1, 0 and adds -3, -2 and -1 days, so the list ends with
     * yesterday. Zero or a negative number gives an empty list, and null fails when it is unboxed.
     */
    public static List<String> date_before(Integer number) {
        List<String> dates = new ArrayList<>();
        LocalDateTime localDateTime = LocalDateTime.now(Clock.systemUTC());
        ZoneId zoneId = ZoneId.systemDefault();
        // The UTC wall-clock reading is attached to the system default zone, so the base instant
        // is offset by that zone's difference from UTC.
        ZonedDateTime zdt = localDateTime.atZone(zoneId);

        // 首先将current_datetime转换成date类型
        Date date = Date.from(zdt.toInstant());
        // 记录下前number天的日期
        for (int i = number - 1; i >= 0; i--) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -(i+1));  // 里面参数表示几天前的日期，-1表示前1天，-2表示前两天，
            Date new_date = calendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);//美国格式
            String dateString = formatter.format(new_date);
            dates.add(dateString);
        }
        return dates;
    }

    public static String time_before(Date date) {
        LocalDateTime localDateTime = LocalDateTime.now(Clock.systemUTC());
        ZoneId zoneId = ZoneOffset.UTC;
        ZonedDateTime zdt = localDateTime.atZone(zoneId);

        // 首先将current_datetime转换成date类型
        Date now_date = Date.from(zdt.toInstant());
        //获得两个时间的毫秒时间差异
        long diff = now_date.getTime() - date.getTime();
        //计算差多少天  
        long nd = 1000 * 24 * 60 * 60;
        //计算差多少小时  
        long nh = 1000 * 60 * 60;
        //计算差多少分钟  
        long nm = 1000 * 60;
        // 计算差多少秒
        long ns = 1000;
        //天数  
        long day = diff / nd;
        //小时  
        long hour = diff % nd / nh;
        //分钟  
        long min = diff % nd % nh / nm;
        //秒
        long sec = diff % nd % nh % nm / ns;
        String result = "";

        if (day == 0 && hour == 0 && min == 0) {
            result = sec + " secs ago";
        }
        if (day == 0 && hour == 0 && min > 0) {
            if (min == 1) {
                result = "1 min ago";
            } else {
                result = min + " mins ago";
            }
        }
        if (day == 0 && hour > 0) {
            if (min > 0) {
                result = hour + (hour > 1 ? " hrs" : " hr") + " " + min + (min > 1 ? " mins" : " min") + " ago";
            } else {
                result = hour + (hour > 1 ? " hrs" : " hr");
            }
        }
        // A diff of 90061000 ms splits into 1 day, 1 hr, 1 min and 1 sec, and the early return
        // gives "1 day 1 hr ", so minutes appear only when hours are zero.
        if (day > 0) {
            result = day + (day > 1 ? " days " : " day ");
            if (hour > 0) {
                result = result + hour + (hour > 1 ? " hrs " : " hr ");
                return result;
            }
            if (min > 0) {
                result = result + min + (min > 1 ? " mins" : " min");
            }
        }

        return result;
    }
}
