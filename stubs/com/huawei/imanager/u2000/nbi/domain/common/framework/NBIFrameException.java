/*
 * Stand-in for the NBI framework's checked exception.
 */
package com.huawei.imanager.u2000.nbi.domain.common.framework;

/**
 * The exception of the NBI framework.
 */
public class NBIFrameException extends Exception {
    private static final long serialVersionUID = 1L;

    public NBIFrameException(String message, Throwable cause) {
        super(message, cause);
    }
}
