/*
 * Stand-in for the maker's utils library (cn.selronia.utils), which can't be had.
 */
package cn.selronia.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CollectUtil {

    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
