/*
 * Null-tolerant checks: empty means null or zero length, blank also accepts whitespace-only text,
 * and two nulls count as equal; isNullOrEmpty and equals just forward to isEmpty and isEqual.
 */
package tw.drateria.adwall.util;

/**
 * 字串小幫手
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }
}
