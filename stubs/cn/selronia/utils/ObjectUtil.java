/*
 * Stand-in for the maker's utils library (cn.selronia.utils), which can't be had.
 */
package cn.selronia.utils;

public class ObjectUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
