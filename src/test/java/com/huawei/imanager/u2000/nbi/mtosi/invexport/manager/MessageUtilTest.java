/*
 * Checks MessageUtil on a header whose elements carry a v1 prefix: it replaces and reads security
 * by its local name alone, and for an absent name it leaves the message unchanged and reads null.
 */
package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The test of MessageUtil's rules.
 */
public class MessageUtilTest {
    /**
     * securityType follows security and must come out untouched, which shows that the match covers
     * only the security element.
     */
    private static final String MESSAGE = "<v1:header><v1:security>${SECURITY_INFO}</v1:security>"
            + "<v1:securityType>x</v1:securityType></v1:header>";

    @Test
    public void replacesAndReadsThePrefixedElement() {
        // The value holds $1, and because the replacement is built by joining substrings, it stays
        // literal instead of being read as a group reference.
        String replaced = MessageUtil.replaceReqHeaderValue(MESSAGE, "security", "nbi:pwd$1");
        assertEquals("<v1:header><v1:security>nbi:pwd$1</v1:security>"
                + "<v1:securityType>x</v1:securityType></v1:header>", replaced);
        assertEquals("nbi:pwd$1", MessageUtil.getReqHeaderValue(replaced, "security"));
    }

    @Test
    public void leavesTheMessageWhenTheLabelIsAbsent() {
        // An absent label returns the same text, with no change at all.
        assertEquals(MESSAGE, MessageUtil.replaceReqHeaderValue(MESSAGE, "requestedBatchSize", "10"));
        assertNull(MessageUtil.getReqHeaderValue(MESSAGE, "requestedBatchSize"));
    }
}
