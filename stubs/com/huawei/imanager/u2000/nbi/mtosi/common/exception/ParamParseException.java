/*
 * Stand-in for the MTOSI NBI's checked exception of a parameter that can't be parsed.
 */
package com.huawei.imanager.u2000.nbi.mtosi.common.exception;

/**
 * The exception of a parameter that can't be parsed.
 */
public class ParamParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParamParseException(String message) {
        super(message);
    }
}
