/*
 * Supplies one shared JSON factory and one shared object mapper to the Jackson-based parent, which
 * handles the whole-document parse and the key-filtered parse, including caching and error
 * handling.
 */
package fr.dorrinia.dlweb.daff;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Contains metadata coded in JSON format. */
public class MetadataJSONContent extends MetadataJacksonContent<JsonFactory> {

	static private final ObjectMapper JSON_MAPPER = new ObjectMapper();
	
	static private final JsonFactory JSON_FACTORY = new JsonFactory(); 

	public MetadataJSONContent(byte[] rawContent) {
		super(rawContent);
	}

	@Override
	protected JsonFactory getFactory() {
		return JSON_FACTORY;
	}

	@Override
	protected ObjectMapper getMapper() {
		return JSON_MAPPER;
	}
}
