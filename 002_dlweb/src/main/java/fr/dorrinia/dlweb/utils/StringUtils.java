/*
 * Shared charset constants and small string helpers.
 */
package fr.dorrinia.dlweb.utils;

import java.nio.charset.Charset;
import java.util.List;

public class StringUtils {

    public static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    public static final Charset UTF8 = Charset.forName("UTF-8");

    // Two lower-case hex digits a byte, as DAFF prints its SHA-256 ids.
    public static String toHexString (byte[] bytes) {
        // Each byte is split into high and low nibbles, and the mask discards sign extension, so
        // (byte)0xa5 gives "a5" and not a negative digit.
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    public static String join (List<String> list, String separator) {
        // Joins in list order, with no separator at either end.
        return String.join(separator, list);
    }
}
