/*
 * Tests that NaiveCharsetDecoder keeps the first listed charset that decodes without error and
 * otherwise falls back to replacement characters.
 */
package fr.dorrinia.dlweb.utils;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class NaiveCharsetDecoderTest {

    @Test
    public void firstCleanCharsetWinsElseDefaultReplaces() {
        // The unknown charset name is skipped, and UTF-8 is tried before ISO-8859-1.
        NaiveCharsetDecoder decoder = new NaiveCharsetDecoder(Arrays.asList("NO-SUCH-CHARSET", "UTF-8", "ISO-8859-1"), "UTF-8");
        assertEquals("\u00e9t\u00e9", decoder.decode(ByteBuffer.wrap(new byte[] { (byte)0xc3, (byte)0xa9, 't', (byte)0xc3, (byte)0xa9 })).toString());
        // A lone 0xe9 is malformed UTF-8, so ISO-8859-1 decodes these bytes.
        assertEquals("\u00e9t\u00e9", decoder.decode(ByteBuffer.wrap(new byte[] { (byte)0xe9, 't', (byte)0xe9 })).toString());

        NaiveCharsetDecoder asciiOnly = new NaiveCharsetDecoder(Arrays.asList("US-ASCII"), "UTF-8");
        // 0xe9 is neither ASCII nor valid UTF-8, so the default charset replaces it with U+FFFD.
        assertEquals("\ufffdt", asciiOnly.decode(ByteBuffer.wrap(new byte[] { (byte)0xe9, 't' })).toString());
    }
}
