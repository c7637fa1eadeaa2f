/*
 * Normalises whitespace in plain text and turns HTML into text by handing it to HtmlTextExtractor.
 */
package fr.dorrinia.dlweb.utils;

import fr.dorrinia.dlweb.html.HtmlTextExtractor;

import java.io.StringReader;

import org.xml.sax.InputSource;

public class HtmlUtils {

	public static String normalizeText(String text, boolean collapseWS, boolean collapseLines) {
		// Each space, tab, form feed, carriage return or no-break space becomes one space, or each
		// whole run of them does when collapseWS is set.
		text = text.replaceAll("[ \\t\\f\\r\\u00a0]"+(collapseWS?"+":""), " ");
		// \s* also spans newlines, so several blank lines shrink to one newline, or to one space
		// when collapseLines is set.
		text = text.replaceAll("\\s*\n\\s*", collapseLines?" ":"\n");
		return text;
	}

	public static String stripHtml(String html, boolean collapseWS, boolean collapseLines) {
		final HtmlTextExtractor extractor = new HtmlTextExtractor();
		final InputSource source = new InputSource(new StringReader(html));
		return extractor.extractText(source, collapseWS, collapseLines);
	}
	
	public static String stripHtml(String html) {
		final HtmlTextExtractor extractor = new HtmlTextExtractor();
		final InputSource source = new InputSource(new StringReader(html));
		return extractor.extractText(source);
	}
}
