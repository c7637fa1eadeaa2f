package fr.dorrinia.dlweb.html;

import fr.dorrinia.dlweb.utils.HtmlUtils;
import fr.dorrinia.dlweb.utils.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Very basic HTML text extractor.
 * <p>
 * In this class you can set some inclusion/exclusion parameters :
 * <ul>
 * <li>{@link HtmlTextExtractor#IGNORE_TEXT}</li>
 * <li>{@link HtmlTextExtractor#KEEP_TEXT}</li>
 * <li>{@link HtmlTextExtractor#FORMATTED_TEXT }</li>
 * <li>{@link HtmlTextExtractor#BLOCK_TEXT}</li>
 * </ul>
 * <p>
 * By default all text contained in the elements of {@link #IGNORE_TEXT} is
 * ignored, as well as all text contained in elements not found in
 * {@link #KEEP_TEXT}.<br/>
 * Elements whose <code>style</code> attribute contains
 * <code>display: none</code> are treated as hidden and their text is ignored.
 */

public class HtmlTextExtractor extends HtmlExtractor {

	/**
	 * HTML elements text within these tags are ignored.
	 */
	public static final Set<String> IGNORE_TEXT = new HashSet<String>();

	/**
	 * HTML elements text within these tags are kept (except text within
	 * {@link #IGNORE_TEXT} tags).
	 */
	public static final Set<String> KEEP_TEXT = new HashSet<String>();

	/**
	 * A line break is added after the text of these HTML elements.
	 */
	public static final Set<String> BLOCK_TEXT = new HashSet<String>();

	/**
	 * Inline tags add no line break of their own, but their text is kept.
	 */
	public static final Set<String> INLINE_TEXT = new HashSet<String>();

	/**
	 * HTML elements in this tags will keep there original layout include line
	 * breaks and spaces.
	 */
	public static final Set<String> FORMATTED_TEXT = new HashSet<String>();

	public static final String BR = "BR";
	public static final String LINK_ANCHOR = "A";
	private int ignoreLevel = 0;
	private int keepLevel = 0;
	private int formattedLevel = 0;
	private Integer ignoreDepth = null;
	private boolean lastIsBlockEnd = false;
	private Attributes currentAttributes = null;
	private boolean includeLinkUrls = false;
	/**
	 * Text is collected as a list of chunks that alternate between formatted and unformatted runs
	 * and line breaks; the first chunk is created before parsing starts.
	 */
	private Stack<TextChunk> chunks;

	static {
		IGNORE_TEXT.addAll(Arrays.asList(new String[] { "SCRIPT", "NOSCRIPT", "STYLE", "HEAD", "IFRAME" }));
		FORMATTED_TEXT.addAll(Arrays.asList(new String[] { "PRE", "TEXTAREA", "CODE" }));
		BLOCK_TEXT.addAll(Arrays.asList(new String[] { "H1", "H2", "H3", "P", "DIV", "LI" }));
		// Formatted elements also end with a line break.
		BLOCK_TEXT.addAll(FORMATTED_TEXT);
		INLINE_TEXT.addAll(Arrays.asList(new String[] { "STRONG", "FONT", "EM", "A", "B", "I", "U", "S", "SMALL", "BIG", "CITE", "SUB", "SUP", "STRIKE" }));
		KEEP_TEXT.addAll(INLINE_TEXT);
		KEEP_TEXT.addAll(BLOCK_TEXT);
	}

	/**
	 * Resets the per-document counters; the chunk list is replaced separately in extractText.
	 */
	protected void clear() {
		ignoreLevel = 0;
		keepLevel = 0;
		formattedLevel = 0;
		ignoreDepth = null;
		lastIsBlockEnd = false;
		currentAttributes = null;
		includeLinkUrls = false;
	}

	private final static class TextChunk {

		public final boolean formatted;
		public final boolean lineBreak;
		public final StringBuilder text = new StringBuilder();

		private TextChunk(boolean formatted) {
			this(formatted, false);
		}

		private TextChunk(boolean formatted, boolean lineBreak) {
			this.formatted = formatted;
			this.lineBreak = lineBreak;
		}

		public static TextChunk br() {
			TextChunk chunk = new TextChunk(true, true);
			chunk.text.append('\n');
			return chunk;
		}

		private TextChunk(String linkTarget) {
			this(false, false);
			text.append(" [").append(linkTarget).append(']');
		}

	}

	public String extractText(InputSource in) {
		return extractText(in, false, true);
	}

	/**
	 * Access to the textual content of a HTML inputsource.
	 *
	 * @param in
	 *            html input source
	 * @param fixEncoding
	 *            if the text contains encoding bugs they are fixed with this
	 *            flag
	 * @param includeLinkUrls
	 *            if set, the http targets of links are appended after the
	 *            link text
	 * @return text of an inputsource
	 */
	public String extractText(InputSource in, boolean fixEncoding, boolean includeLinkUrls) {

		clear();

		this.includeLinkUrls = includeLinkUrls;

		this.chunks = new Stack<TextChunk>();
		chunks.add(new TextChunk(false));

		run(in);

		StringBuilder finalChunk = new StringBuilder();

		// Starts as true so leading whitespace at the very beginning of the text is trimmed.
		boolean formerWasLineBreak = true;
		for (final TextChunk chunk : chunks) {

			String text = chunk.text.toString();

			if (text.length() == 0)
				continue;

			if (!chunk.formatted) {

				// Only unformatted chunks are normalised; pre and code text keep their spacing and
				// line breaks.
				text = HtmlUtils.normalizeText(text, true, true);

				if (formerWasLineBreak) {
					text = text.replaceAll("^\\s+", "");
				}
			}

			// Text that was UTF-8 misread as Latin-1 shows the character U+00C3; re-encoding it to
			// Latin-1 bytes and decoding them as UTF-8 restores the original characters.
			if (fixEncoding && text.contains("\u00c3")) {
				text = new String(text.getBytes(StringUtils.LATIN1), StringUtils.UTF8);
			}

			finalChunk.append(text);

			formerWasLineBreak = chunk.lineBreak;
		}

		return finalChunk.toString();

	}

	@Override
	protected void onElementStart(String name, int depth, Attributes currentAttributes, Locator locator) {

		// Kept for the link check in onElementEnd: a copy of the anchor's own attributes, as the
		// parser reuses its object and nested elements must not replace them.
		if (LINK_ANCHOR.equals(name))
			this.currentAttributes = new AttributesImpl(currentAttributes);

		if (IGNORE_TEXT.contains(name))
			ignoreLevel++;

		if (KEEP_TEXT.contains(name))
			keepLevel++;

		lastIsBlockEnd = false;

		if (FORMATTED_TEXT.contains(name))
			formattedLevel++;

		// Records only the outermost hidden element; its depth is cleared when that same depth
		// closes.
		if (ignoreDepth == null && isHidden(currentAttributes))
			ignoreDepth = depth;
	}

	@Override
	protected void onElementEnd(String name, int depth, Locator locator) {

		if (inVisibleSubtree()) {

			// Consecutive block ends add a single break; lastIsBlockEnd is reset when any new
			// element starts.
			if (BLOCK_TEXT.contains(name) && !lastIsBlockEnd) {
				chunks.add(TextChunk.br());
				// A fresh chunk is opened after each break so later text is not merged into the
				// break chunk.
				chunks.add(new TextChunk(formattedLevel > 0));
			}

			if (BR.equals(name)) {
				chunks.add(TextChunk.br());
				chunks.add(new TextChunk(formattedLevel > 0));
			}

			if (LINK_ANCHOR.equals(name) && includeLinkUrls) {

				String linkTarget = getAttrValue(currentAttributes, "href");

				// Only targets beginning with "http" are appended, which also covers https;
				// relative links are left out.
				if (linkTarget != null && linkTarget.startsWith("http")) {
					chunks.add(new TextChunk(linkTarget));
				}
			}

		}

		if (IGNORE_TEXT.contains(name))
			ignoreLevel--;

		if (KEEP_TEXT.contains(name))
			keepLevel--;

		// Set after the break check above so the next closing block can see whether a break was
		// just added.
		lastIsBlockEnd = BLOCK_TEXT.contains(name);

		if (FORMATTED_TEXT.contains(name))
			formattedLevel--;

		if (ignoreDepth != null && ignoreDepth == depth)
			ignoreDepth = null;

	}

	@Override
	protected void onText(char[] ch, int start, int length, int depth, Locator locator) {

		if (!inVisibleSubtree())
			return;

		String text = new String(ch, start, length);

		// A new chunk is started whenever formatting changes, so each chunk is uniformly formatted
		// or not.
		if ((formattedLevel > 0) != chunks.lastElement().formatted) {
			chunks.add(new TextChunk(formattedLevel > 0));
		}

		chunks.lastElement().text.append(text);
	}

	private boolean inVisibleSubtree() {
		// Text is shown only inside at least one kept tag, with no ignored tag and no hidden
		// ancestor open.
		return ignoreDepth == null && ignoreLevel == 0 && keepLevel > 0;
	}

	/**
	 * Matches declarations such as "display : NONE" anywhere in the style value.
	 */
	private static final Pattern DISPLAY_NONE = Pattern.compile("display\\s*:\\s*none", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	private static boolean isHidden(Attributes currentAttributes) {
		String style = getAttrValue(currentAttributes, "style");
		return (style != null && DISPLAY_NONE.matcher(style).find());
	}

	protected static String getAttrValue(Attributes currentAttributes, String attrName) {

		if (attrName == null)
			return null;

		if (currentAttributes == null)
			return null;

		for (int i = 0; i < currentAttributes.getLength(); i++) {

			String attr = currentAttributes.getLocalName(i);

			// Attribute names are compared ignoring case, since the HTML parser may report them in
			// either case.
			if (attr != null && attr.equalsIgnoreCase(attrName)) {
				return currentAttributes.getValue(i);
			}

		}

		return null;
	}

}
