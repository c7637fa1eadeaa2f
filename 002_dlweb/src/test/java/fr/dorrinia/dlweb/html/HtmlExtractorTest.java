/*
 * Tests both kinds of HTML extraction: a feature extractor subclass that counts tags, and
 * HtmlUtils turning a page into its visible text.
 */
package fr.dorrinia.dlweb.html;

import static org.junit.Assert.assertEquals;

import fr.dorrinia.dlweb.utils.HtmlUtils;

import java.io.StringReader;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;

public class HtmlExtractorTest {

	@Test
	public void featureExtractorCountsTags() {
		// The subclass counts element names through the protected features map; names arrive
		// upper-cased, so the keys are 'P' and 'A'.
		HtmlFeatureExtractor tagCounter = new HtmlFeatureExtractor() {
			protected void onElementStart(String name, int depth, Attributes attrs, Locator locator) {
				features.inc(name);
			}

			protected void onElementEnd(String name, int depth, Locator locator) {
			}

			protected void onText(char[] ch, int start, int length, int depth, Locator locator) {
			}
		};

		Map<String, Double> features = tagCounter.extractFeatures(new InputSource(new StringReader("<p>a</p><p>b<a href=x>c</a></p>")));

		assertEquals(Double.valueOf(2), features.get("P"));
		assertEquals(Double.valueOf(1), features.get("A"));
	}

	@Test
	public void textExtractorKeepsVisibleText() {
		String html = "<html><head><title>T</title><script>var x;</script></head><body>"
			+ "<h1>Title</h1><p>Hello \t  <b>world</b>\n again</p>"
			+ "<div style=\"display: none\">hidden</div>"
			+ "<p>See <a href=\"http://www.example.com/\">this</a> and <a href=\"/local\">that</a></p>"
			+ "<pre>a  b\n  c</pre></body></html>";

		// Head, script and display:none content are dropped, and runs of whitespace collapse. Each
		// block element ends a line. An absolute link target follows its text in brackets while a
		// relative one is dropped, and pre keeps its whitespace.
		assertEquals("Title\nHello world again\nSee this [http://www.example.com/] and that\na  b\n  c\n", HtmlUtils.stripHtml(html));
		// A tag nested inside a link still yields a single bracketed target, placed after the
		// whole link text.
		assertEquals("Read bold text [http://www.example.com/b]\n",
			HtmlUtils.stripHtml("<p>Read <a href=\"http://www.example.com/b\"><b class=\"x\">bold</b> text</a></p>"));
		// The first call collapses spaces and tabs and trims around the newline. The second turns
		// the tab into a space without collapsing and replaces the two newlines with one space.
		assertEquals("a b\nc", HtmlUtils.normalizeText("a \t b \n c", true, false));
		assertEquals("a  b c", HtmlUtils.normalizeText("a \tb\n\nc", false, true));
	}
}
