/*
 * Stand-in for the NBI framework's string util.
 */
package com.huawei.imanager.u2000.nbi.domain.common.util;

/**
 * The util of the strings.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmptyStr(String str) {
        return null == str || str.isEmpty();
    }
}
