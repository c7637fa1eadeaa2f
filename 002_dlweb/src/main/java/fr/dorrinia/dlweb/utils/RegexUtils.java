package fr.dorrinia.dlweb.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    // The capture groups of the first match, or null when nothing matches.
    public static String[] extract (String text, String regex) {
        final Matcher matcher = Pattern.compile(regex).matcher(text);
        if (!matcher.find()) return null;
        // Group 0, the whole match, is left out, and a group that took no part in the match is
        // null; a pattern with no groups gives an empty array.
        final String[] groups = new String[matcher.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = matcher.group(i + 1);
        }
        return groups;
    }
}
