/*
 * Stand-in for the MTOSI NBI's security util: in the NBI it decrypts the passwords with its own
 * key store, which can't be had here; this configuration keeps them in plain text, so both
 * methods return the text as given.
 */
package com.huawei.imanager.u2000.nbi.mtosi.common.util;

/**
 * The util to decrypt the passwords of the config items.
 */
public final class SecurityUtil {
    private SecurityUtil() {
    }

    public static String decryptFileLocation(String fileLocation) {
        return fileLocation;
    }

    public static String decryptSecurity(String security) {
        return security;
    }
}
