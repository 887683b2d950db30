package f.x.step;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateUtils {


    /**
     * One formatter serves every method here, so each method applies its own pattern right before
     * formatting or parsing.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat();

    /**
     * 日期格式化
     *
     * @param millis  要格式化的日期毫秒
     * @param format1 目标格式
     * @return 格式化后的日期字符串
     */
    public static String dateFormat(long millis, String format1) {
        SIMPLE_DATE_FORMAT.applyPattern(format1);
        Date date = new Date(millis);
        return SIMPLE_DATE_FORMAT.format(date);
    }

    /**
     * 日期格式化
     *
     * @param src     日期字符串
     * @param format1 源格式
     * @param format2 目标格式
     * @return 格式化后的日期字符串
     */
    public static String dateFormat(String src, String format1, String format2) {
        // If the source cannot be parsed, the input string comes back unchanged.
        String result = src;
        long millis = getDateMillis(src, format1);
        if (0 != millis) {
            result = dateFormat(millis, format2);
        }
        return result;
    }

    /**
     * 获取当前日期
     *
     * @param format1 格式
     * @return 当前日期字符串
     */
    public static String getCurrentDate(String format1) {
        SIMPLE_DATE_FORMAT.applyPattern(format1);
        Date date = new Date(System.currentTimeMillis());
        return SIMPLE_DATE_FORMAT.format(date);

    }

    /**
     * 获取日期毫秒
     *
     * @param src 日期字符串
     * @param str 格式化格式字符串
     * @return 毫秒值(long)
     */
    public static long getDateMillis(String src, String str) {
        // Stays 0 when parsing fails, and callers read 0 as failure.
        long millis = 0;
        SIMPLE_DATE_FORMAT.applyPattern(str);
        try {
            millis = SIMPLE_DATE_FORMAT.parse(src).getTime();
        } catch (ParseException e) {
            // A parse failure is only printed; the caller gets 0 instead of an exception.
            e.printStackTrace();
        }
        return millis;

    }

}
