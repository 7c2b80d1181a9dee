/*
 * Static string helpers for emptiness checks, trimming trailing zeros, parsing numbers that fall
 * back to zero, and joining strings.
 */
package io.valrirex.scan.utils;

import java.math.BigDecimal;

/**
 * 字符串取值工具
 */
public class StringValueUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 去掉小数末尾的0，不使用科学计数法，例如 "1.500" 为 "1.5"，"100" 为 "100"
     */
    public static String retVal(String val) {
        // Null or non-numeric text throws NumberFormatException; "0.00" becomes "0".
        return new BigDecimal(val).stripTrailingZeros().toPlainString();
    }

    /**
     * 为空或非数字时为0
     */
    public static long getLongValue(String val) {
        // Surrounding spaces are trimmed, so " 42 " gives 42; null, any other non-digit text and
        // values outside the long range give 0.
        try {
            return Long.parseLong(val.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int getIntValue(String val) {
        try {
            return Integer.parseInt(val.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String appendString(String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // A null element is appended as the text "null".
            builder.append(value);
        }
        return builder.toString();
    }
}
