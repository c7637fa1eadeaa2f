/*
 * Pulls parts out of URL strings by index arithmetic rather than full parsing: file extension,
 * file name and host. It also replaces hosts, percent-encodes text and repairs URIs that
 * java.net.URI rejects. getExtension and getFilename search for the path's slash from index 8,
 * past the scheme's slashes, and then drop any query string.
 */
package fr.dorrinia.dlweb.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class URLUtils {

    public static String getExtension(String url) {
        if (url == null || url.isEmpty()) return null;
        int slash = url.indexOf('/', 8);
        if (slash == -1) return null;
        String path = url.substring(slash);
        int q = path.indexOf('?');
        if (q >= 1) path = path.substring(0, q);
        if (path == null || path.isEmpty()) return null;
        int period = path.lastIndexOf('.');
        if (period == -1) return null;
        String ext = path.substring(period + 1);
        if (ext.length() <= 1 || ext.length() > 4) return null;
        String lowerCase = ext.toLowerCase();
        if (!isExtension(lowerCase)) return null;
        return lowerCase;
    }

    public static String getFilename(String url) {
        if (url == null || url.isEmpty()) return null;
        int slash = url.indexOf('/', 8);
        if (slash == -1) return null;
        String path = url.substring(slash);
        int q = path.indexOf('?');
        if (q >= 1) path = path.substring(0, q);
        if (path == null || path.isEmpty()) return null;
        int slash2 = path.lastIndexOf('/');
        if (slash2 == -1) return path.toLowerCase();
        else return path.substring(slash2 + 1).toLowerCase();
    }

    /**
     * Accepts only digits and lowercase ASCII letters, and returns true only if some character is
     * above 'a': "mp4" gives true, while "123" and "aa" give false.
     */
    public static boolean isExtension(String s) {
        boolean isLower = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0') return false;
            if (c > '9' && c < 'a') return false;
            if (c > 'z') return false;
            if (c > 'a') isLower = false;
        }
        return !isLower;
    }

    // Percent-encodes each character reported as illegal by URI parsing until the URI parses.
    public static String fixURI (String uri) {
        boolean retry;
        do {
            retry = false;
            try {
                new URI(uri);
            } catch (URISyntaxException urisEx) {
                String pattern = "Illegal character in (?:query|path) at index (\\d+)";
                String[] index = RegexUtils.extract(urisEx.getMessage(), pattern);
                // If the message does not match the pattern, retry stays false and the URI is
                // returned as it stands.
                if (index != null && index.length > 0) {
                    int id = Integer.parseInt(index[0]);
                    String pre = uri.substring(0, id);
                    String c = uri.substring(id, id + 1);
                    String post = uri.substring(id + 1);
                    // A space is written %20, as the "+" of form encoding would read as a plus sign.
                    uri = pre + urlEncode(c).replace("+", "%20") + post;
                    retry = true;
                }
            }
        } while (retry);
        return uri;
    }

    public static String urlEncode (String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException unsEx) {
            throw new RuntimeException(unsEx);
        }
    }

    public static String replaceHost (String url, String newHost) {
        return url.replaceFirst("://[^/:?]*", "://" + newHost);
    }

    public static String getHost (String url) {
        if (url != null && url.length() > 9) {
            boolean https = url.charAt(4) == 's';
            int pos1 = url.indexOf('/', 8);
            int pos2 = url.indexOf(':', 8);
            int pos3 = url.indexOf('?', 8);
            int pos = pos1;
            if (pos3 > 0 && (pos3 < pos1 || pos1 < 0)) pos = pos3;
            if (pos2 >= 0 && (pos2 < pos || pos < 0)) pos = pos2;
            int start = 7;
            if (https) start = 8;
            return url.substring(start, (pos > 0) ? pos : url.length());
        }
        return null;
    }
}
