/*
 * Stand-in for the NBI framework's file util: the conf directory is the system property
 * nbi.conf.dir, by default conf.
 */
package com.huawei.imanager.u2000.nbi.domain.common.util;

import java.io.File;

/**
 * The util of the files.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * To get a file of the conf directory.
     *
     * @param name the name of the file
     * @return the file, null when it is not there
     */
    public static File getConfFile(String name) {
        File file = new File(System.getProperty("nbi.conf.dir", "conf"), name);
        return file.isFile() ? file : null;
    }
}
