package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Util to deal with the header values of the request message.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * replace the text of the element with the given local name, whatever its prefix
     *
     * @param message the request message
     * @param label the local name of the element
     * @param value the new text
     * @return the message with the text replaced, the message unchanged when there is no such element
     */
    public static String replaceReqHeaderValue(String message, String label, String value) {
        // Only the first element with this local name is replaced; later ones are left as they
        // are.
        Matcher matcher = getMatcher(message, label);
        if (!matcher.find()) {
            return message;
        }
        // The value is spliced in by substring, not by Matcher.replaceFirst, so "$" and "\" in it
        // stay literal. For example, "nbi:pwd$1" is not read as a group reference.
        return message.substring(0, matcher.start(2)) + value + message.substring(matcher.end(2));
    }

    /**
     * get the text of the element with the given local name, whatever its prefix
     *
     * @param message the request message
     * @param label the local name of the element
     * @return the text, null when there is no such element
     */
    public static String getReqHeaderValue(String message, String label) {
        Matcher matcher = getMatcher(message, label);
        // Gives the text of the first such element only, and an empty string when that element is
        // empty.
        return matcher.find() ? matcher.group(2) : null;
    }

    private static Matcher getMatcher(String message, String label) {
        // The prefix is optional and may hold word characters, dots and hyphens. The label is
        // quoted, so regex characters in it match literally.
        String name = "(?:[\\w.-]+:)?" + Pattern.quote(label);
        // The start tag needs whitespace or ">" right after the name, so "security" does not match
        // "<v1:securityType>". The reluctant, DOTALL text spans lines and stops at the first
        // closing tag of that name. A self-closing element never matches.
        return Pattern.compile("(<" + name + "(?:\\s[^>]*)?>)(.*?)</" + name + ">", Pattern.DOTALL).matcher(message);
    }
}
