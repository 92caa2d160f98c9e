/* Stand-in for the host server's string utilities. */
package com.sun.enterprise.util;

public class StringUtils {
    /** True for a string that is neither null nor empty. */
    public static boolean ok(String s) {
        return s != null && s.length() > 0;
    }
}
