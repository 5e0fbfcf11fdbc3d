/*
 * Stand-in for the NBI framework's log factory: it hands on to java.util.logging.
 */
package com.huawei.imanager.u2000.nbi.domain.common.log;

/**
 * The factory of the loggers.
 */
public final class LogFactory {
    private LogFactory() {
    }

    /**
     * To get the logger of a class.
     *
     * @param clazz the class that logs
     * @return Logger
     */
    public static Logger getLogger(Class<?> clazz) {
        return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
    }
}
