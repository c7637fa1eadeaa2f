package fr.dorrinia.dlweb.daff;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

abstract class MetadataJacksonContent<F extends JsonFactory> extends MetadataContent {

	private static final Logger log = Logger.getLogger(MetadataJacksonContent.class);
		
	protected abstract F getFactory();
	
	protected abstract ObjectMapper getMapper(); 
	
    /**
     * Leaves the map null so the first getMetadata call parses and caches it.
     */
    protected MetadataJacksonContent(byte[] rawContent) {
		super(rawContent);
		_metadataMap = null; 		
	}


	public Map<String,String> getMetadata() {
		return getMetadata(true);
	}

	public Map<String,String> getMetadata(boolean shouldLog) {
		// Parses only once; later calls return the cached map whatever shouldLog is, including a
		// map that holds "parse_error". A parse that threw is not cached.
		if(_metadataMap == null) {
			_metadataMap = new HashMap<String, String>();
			String input = DAFFUtils.dataToString(_data, "UTF-8");
			try {
				Map<?, ?> json = getMapper().readValue(input, Map.class);
				Iterator<?> it = json.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<?,?> e = (Map.Entry<?,?>)it.next();
					String key = e.getKey().toString();
					Object v = e.getValue();
					String value = (v != null)? v.toString() : null;
					// Null values and the YAML null marker "~" are dropped, so such keys are
					// absent rather than mapped to null.
					if(value != null && !value.equals("~"))
						_metadataMap.put(key, value);
				}
			} catch (Exception e) {
				if (shouldLog) {				
					log.error("JSON parse error : '" + input + "'", e);
					// With logging on, a failed parse keeps the entries read before the error and
					// adds a "parse_error" entry instead of throwing.
					_metadataMap.put("parse_error", e.getMessage());
				}
				else {
					_metadataMap = null;
					throw new RuntimeException("JSON parse error : '" + input + "'", e);
				}
			}
		}
		return _metadataMap;
	}
	
	
	protected Map<String, String> parseMetadata(final Set<String> keys, final String stringMetadata, final boolean shouldLog) {
		Map<String,String> m = new HashMap<String, String>();		

		try {
			JsonParser jp = getFactory().createJsonParser(stringMetadata);
			
			// Skips the opening START_OBJECT token, so the loop starts at the first field name.
			jp.nextToken();
			
			// Stops early once every requested key is found; with an empty key set it reads up to
			// the end of the top-level object, or of the input when that ends first.
			JsonToken token;
			while ((m.size() < keys.size() || keys.isEmpty()) && (token = jp.nextToken()) != JsonToken.END_OBJECT && token != null) {
				String name = jp.getCurrentName();
				// Moves to the value; nested objects or arrays are not skipped, so only flat
				// objects parse as expected.
				jp.nextToken(); 
				
				if (keys.isEmpty() || keys.contains(name)) {
					m.put(name, jp.getText());
				}
			}
			
			jp.close();		
		}
		catch (IOException e) {
			if (shouldLog) {
				log.error("JSON parse error : '" + stringMetadata + "'", e);
				m.put("parse_error", e.getMessage());
			}
			else {
				throw new RuntimeException("JSON parse error : '" + stringMetadata + "'", e);
			}
		}

		return m;
	}
	
}
