/*
 * Runs a NekoHTML SAX parse and turns its events into three hooks for subclasses. The hooks
 * receive upper-cased local names, the current nesting depth and the parser's locator.
 */
package fr.dorrinia.dlweb.html;

import java.io.IOException;

import org.cyberneko.html.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX based HTML parser.
 */
public abstract class HtmlExtractor {

	private Locator locator;

	/**
	 * Incremented before the start hook and decremented after the end hook, so both hooks of one
	 * element see the same depth. For <html><body>text, HTML gets 1, BODY gets 2, and the text
	 * gets 2.
	 */
	private int currentDepth = 0;

	public final void run(InputSource in) {

		final SAXParser saxParser = new SAXParser();

		saxParser.setContentHandler(new DefaultHandler() {

			public void setDocumentLocator(Locator locator) {
				HtmlExtractor.this.locator = locator;
			}

			public void startElement(String pUri, String pLocalName, String pQname, Attributes pAtts) throws SAXException {
				currentDepth++;
				onElementStart(pLocalName.toUpperCase(), currentDepth, pAtts, locator);
			}

			public void endElement(String pUri, String pLocalName, String pQname) throws SAXException {
				onElementEnd(pLocalName.toUpperCase(), currentDepth, locator);
				currentDepth--;
			}

			public void characters(char[] ch, int start, int length) throws SAXException {
				onText(ch, start, length, currentDepth, locator);
			}

		});

		try {
			saxParser.parse(in);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The locator is only meaningful during a parse, so it is dropped afterwards. Parse
			// and I/O errors are rethrown unchecked.
			this.locator = null;
		}
	}

	protected abstract void onElementStart(String name, int depth, Attributes attrs, Locator locator);

	protected abstract void onElementEnd(String name, int depth, Locator locator);

	protected abstract void onText(char[] ch, int start, int length, int depth, Locator locator);

}
