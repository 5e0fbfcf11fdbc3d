/*
 * Stand-in for the NBI framework's config item manager: in the NBI the config items live in its
 * database; here they are read from the properties file conf/invexport.properties at each call.
 */
package com.huawei.imanager.u2000.nbi.domain.common.config;

import com.huawei.imanager.u2000.nbi.domain.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The manager of the config items.
 */
public final class DatabaseConfigItemMgr {
    private static final String CONFIG_FILE = "invexport.properties";

    private static final DatabaseConfigItemMgr INSTANCE = new DatabaseConfigItemMgr();

    private DatabaseConfigItemMgr() {
    }

    public static DatabaseConfigItemMgr getInstance() {
        return INSTANCE;
    }

    /**
     * To get the value of a config item.
     *
     * @param name the name of the item
     * @return the value, null when it is not set
     */
    public String getProperty(String name) {
        Properties props = new Properties();
        File file = FileUtil.getConfFile(CONFIG_FILE);
        if (null != file) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Fail to read the config file " + file, e);
            }
        }
        return props.getProperty(name);
    }

    /**
     * To get the value of a config item as a number.
     *
     * @param name the name of the item
     * @return the value, 0 when it is not set or not a number
     */
    public int getPropertyIntValue(String name) {
        try {
            return Integer.parseInt(getProperty(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
