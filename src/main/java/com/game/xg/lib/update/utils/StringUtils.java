/*
 * Null, empty and whitespace-only text such as "  " all count as empty.
 */
package com.game.xg.lib.update.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
