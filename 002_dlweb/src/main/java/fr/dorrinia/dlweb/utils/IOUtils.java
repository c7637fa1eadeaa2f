/*
 * closeQuietly accepts null, swallows an IOException from close and lets any runtime exception
 * propagate.
 */
package fr.dorrinia.dlweb.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly (Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException iOEx) {
            // ignored, as the name says
        }
    }
}
