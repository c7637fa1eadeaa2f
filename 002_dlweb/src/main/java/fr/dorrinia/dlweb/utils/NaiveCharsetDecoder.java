package fr.dorrinia.dlweb.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Tries the charsets in the given order and keeps the first one that decodes the bytes cleanly;
 * when none does, the default charset decodes them with replacement characters.
 */
public class NaiveCharsetDecoder {

    private final List<Charset> charsets = new ArrayList<Charset>();
    private final Charset defaultCharset;

    /**
     * Unknown names are dropped, but the default name must be known, since Charset.forName throws
     * otherwise.
     */
    public NaiveCharsetDecoder(List<String> charsetNames, String defaultCharset) {
        for (String name : charsetNames) {
            try {
                charsets.add(Charset.forName(name));
            } catch (IllegalArgumentException unknownEx) {
                // not known to this JVM: skipped
            }
        }
        this.defaultCharset = Charset.forName(defaultCharset);
    }

    public CharBuffer decode (ByteBuffer bytes) {
        // Order matters because the first clean decode wins; ISO-8859-1 accepts every byte, so any
        // charset listed after it is never tried.
        for (Charset charset : charsets) {
            try {
                // A new decoder reports malformed and unmappable input.
                return charset.newDecoder().decode(bytes.duplicate());
            } catch (CharacterCodingException ccEx) {
                // not this charset
            }
        }
        // duplicate() leaves the caller's position untouched, and Charset.decode replaces bad
        // input instead of throwing.
        return defaultCharset.decode(bytes.duplicate());
    }
}
