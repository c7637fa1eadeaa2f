/*
 * Unit tests fixing URLUtils behaviour on sample URLs: lowercased extension and filename without
 * the query, host without port or query, percent-encoding of illegal characters, and host
 * replacement that keeps scheme, port, path and query.
 */
package fr.dorrinia.dlweb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLUtilsTest {

    @Test
    public void partsOfAnUrl() {
        assertEquals("jpg", URLUtils.getExtension("http://www.example.com/img/Photo.JPG?size=2"));
        // A suffix such as gzip2 is expected to give null rather than an extension.
        assertNull(URLUtils.getExtension("http://www.example.com/archive.tar.gzip2"));
        assertEquals("photo.jpg", URLUtils.getFilename("http://www.example.com/img/Photo.JPG?size=2"));
        assertEquals("www.example.com", URLUtils.getHost("https://www.example.com:8443/a"));
        assertEquals("www.example.com", URLUtils.getHost("http://www.example.com?q=1"));
    }

    @Test
    public void fixURIEncodesIllegalCharacters() {
        // The pipe becomes %7C and the caret %5E, while the colon, slashes and question mark stay
        // unchanged.
        assertEquals("http://www.example.com/a%7Cb?q=%5Ex", URLUtils.fixURI("http://www.example.com/a|b?q=^x"));
        assertEquals("http://www.example.com/a%20b", URLUtils.fixURI("http://www.example.com/a b"));
    }

    @Test
    public void replaceHostKeepsPortAndPath() {
        assertEquals("http://mirror.example.org:8080/a?b", URLUtils.replaceHost("http://www.example.com:8080/a?b", "mirror.example.org"));
        assertEquals("https://mirror.example.org/a", URLUtils.replaceHost("https://www.example.com/a", "mirror.example.org"));
    }
}
