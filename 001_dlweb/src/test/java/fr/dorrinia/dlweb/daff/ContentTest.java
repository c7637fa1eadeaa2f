/*
 * Tests how a record's type decides what its content gives: a String, a parsed Map or the raw
 * bytes. It also tests that a content factory can be added only for a negative type, and how a
 * metadata map is validated field by field. Records come from DAFFUtilsTest.record, which
 * compresses the text and uses the SHA-256 of the uncompressed text as the id, so check() verifies
 * the digest as well. getMetadata is tried with true, where parse failures become a parse_error
 * entry, and with false, where they throw.
 */
package fr.dorrinia.dlweb.daff;

import static fr.dorrinia.dlweb.daff.DAFFUtilsTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.dorrinia.dlweb.daff.Record;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ContentTest implements DAFFConstants {

	/**
	 * Both metadata fixtures carry the same four fields. They differ only in syntax and in the
	 * form of the date: extended in YAML, compact in JSON.
	 */
	static final String SHA = DAFFUtils.computeSHA256("page".getBytes());
	static final String YAML = "url: http://www.example.com/a\ndate: 2026-12-12T10:00:00Z\ncontent: " + SHA + "\nstatus: ok\n";
	static final String JSON = "{\"url\": \"http://www.example.com/a\", \"date\": \"20261212T100000Z\", \"content\": \"" + SHA
		+ "\", \"status\": \"ok\"}";

	/**
	 * Deflate compression means content() has to inflate the bytes before it parses or returns
	 * them.
	 */
	static Object content(byte type, String text) throws IOException {
		return record(type, DEFLATE_COMPRESSION_FLAG, text.getBytes()).content().get();
	}

	/**
	 * With raw compression the stored bytes are the text itself.
	 */
	static Content<?> rawContent(byte type, String text) throws IOException {
		return record(type, RAW_COMPRESSION_FLAG, text.getBytes()).content();
	}

	/**
	 * The cast assumes a metadata type, which every caller passes.
	 */
	static MetadataContent metadata(byte type, String text) throws IOException {
		return (MetadataContent)rawContent(type, text);
	}

	@Test
	public void contentsByType() throws IOException {
		assertEquals("format text", content(FORMAT_DESC_TYPE_FLAG, "format text"));
		assertEquals("archive", ((Map<?, ?>)content(PURPOSE_DESC_TYPE_FLAG, "purpose: archive\n")).get("purpose"));
		assertEquals("bytes", new String((byte[])content(DATA_TYPE_FLAG, "bytes")));
		assertEquals("ok", ((Map<?, ?>)content(METADATA_YAML_TYPE_FLAG, YAML)).get("status"));
		assertEquals(SHA, ((Map<?, ?>)content(METADATA_JSON_TYPE_FLAG, JSON)).get("content"));
	}

	@Test
	public void addedFactoryServesNegativeTypesOnly() throws IOException {
		ContentFactory upper = new ContentFactory() {
			public Content<?> createContent(RecordHeader header, byte[] data) {
				return new AbstractContent<String>(data) {
					public void check() {
					}

					public String get() {
						return new String(getData()).toUpperCase();
					}
				};
			}
		};
		// addFactory returns false and ignores the factory for a built-in non-negative type; it
		// registers it and returns true for a negative type.
		assertFalse(ContentFactory.addFactory(DATA_TYPE_FLAG, upper));
		assertTrue(ContentFactory.addFactory((byte)-3, upper));

		// The custom content upper-cases its bytes, so the text stored as 'custom' reads back as
		// 'CUSTOM'.
		assertEquals("CUSTOM", rawContent((byte)-3, "custom").get());
		try {
			// Type 5 has no factory, so building the record itself fails with 'Illegal type.',
			// before content() is ever reached.
			record((byte)5, RAW_COMPRESSION_FLAG, "x".getBytes());
			fail();
		} catch (DAFFException e) {
			assertEquals("Illegal type.", e.getMessage());
		}
	}

	@Test
	public void checkPassesOnValidMetadata() throws IOException {
		// Passes with gzip too, because the id covers the uncompressed text and all mandatory
		// metadata fields are valid.
		record(METADATA_YAML_TYPE_FLAG, GZIP_COMPRESSION_FLAG, YAML.getBytes()).check();
		record(METADATA_JSON_TYPE_FLAG, GZIP_COMPRESSION_FLAG, JSON.getBytes()).check();
	}

	/**
	 * Starts from a valid field set and applies key/value pairs in order. A null value removes the
	 * key, so error("status", null) tests a missing field. keyValues must have an even length.
	 */
	static String error(String... keyValues) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("url", "http://www.example.com/");
		// The space-separated date form counts as valid; parseISO_8601_Date also accepts this
		// form.
		fields.put("date", "2026-12-12 10:00:00Z");
		fields.put("content", SHA);
		fields.put("status", "ok");
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] == null)
				fields.remove(keyValues[i]);
			else
				fields.put(keyValues[i], keyValues[i + 1]);
		}
		return MetadataContent.getValidationError(fields);
	}

	@Test
	public void validationReportsEachRule() {
		// The optional length and page fields pass when length is numeric and page is 1.
		assertNull(error("length", "12", "page", "1"));
		assertEquals("missing mandatory field 'status'", error("status", null));
		assertEquals("invalid URL", error("url", "nowhere"));
		assertEquals("invalid date", error("date", "12/12/2026"));
		assertEquals("invalid content SHA", error("content", "abc"));
		assertEquals("unexpected status", error("status", "gone"));
		// A redirection status needs a location field holding a valid URL, and a location field
		// without a redirection status is refused.
		assertEquals("missing location in redirection", error("status", "redirection"));
		assertEquals("invalid location URL in redirection", error("status", "redirection", "location", "elsewhere"));
		assertNull(error("status", "redirection", "location", "http://www.example.com/b"));
		assertEquals("location field without redirection", error("location", "http://www.example.com/b"));
		assertEquals("invalid length", error("length", "12kB"));
		// A page of 2 is out of range, and a non-numeric page gets a separate message.
		assertEquals("invalid page (out of range)", error("page", "2"));
		assertEquals("invalid page (not numeric)", error("page", "yes"));
	}

	@Test(timeout = 10000)
	public void partialMetadataAndParseErrors() throws IOException {
		// Given keys, getMetadata keeps only those keys: here 2 of the 4 fields.
		Map<String, String> yaml = metadata(METADATA_YAML_TYPE_FLAG, YAML).getMetadata(true, "status", "url");
		assertEquals(2, yaml.size());
		assertEquals("http://www.example.com/a", yaml.get("url"));
		Map<String, String> json = metadata(METADATA_JSON_TYPE_FLAG, JSON).getMetadata(true, "date");
		assertEquals(1, json.size());
		assertEquals("20261212T100000Z", json.get("date"));
		// A blank JSON document gives an empty map, not a parse_error entry.
		assertTrue(metadata(METADATA_JSON_TYPE_FLAG, " ").getMetadata(true, "date").isEmpty());

		String broken = "{\"url\": oops}";
		assertTrue(metadata(METADATA_JSON_TYPE_FLAG, broken).getMetadata(true, "url").containsKey("parse_error"));
		// A YAML sequence is not a mapping, so it is reported as a parse error.
		assertTrue(metadata(METADATA_YAML_TYPE_FLAG, "- a\n- b\n").getMetadata(true).containsKey("parse_error"));
		try {
			// With false the same broken input throws, and the message names the parser that
			// failed.
			metadata(METADATA_JSON_TYPE_FLAG, broken).getMetadata(false, "url");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("JSON parse error"));
		}
		try {
			metadata(METADATA_YAML_TYPE_FLAG, "- a\n- b\n").getMetadata(false);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("YAML parse error"));
		}
	}
}
