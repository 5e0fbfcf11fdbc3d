/*
 * Stand-in for the MTOSI NBI's runtime exception.
 */
package com.huawei.imanager.u2000.nbi.mtosi.common.exception;

/**
 * The runtime exception of the XML agent.
 */
public class XMLAgentRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public XMLAgentRuntimeException(String message) {
        super(message);
    }

    public XMLAgentRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
