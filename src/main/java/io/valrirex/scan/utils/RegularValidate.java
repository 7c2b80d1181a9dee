/*
 * Whole-string match of one or more ASCII digits; null and the empty string are not numeric, and
 * no length limit applies.
 */
package io.valrirex.scan.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularValidate {

    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

    /**
     * 是否全部为数字
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }
}
