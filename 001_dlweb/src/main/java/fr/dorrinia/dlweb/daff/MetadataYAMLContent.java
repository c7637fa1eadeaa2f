/*
 * Reads YAML metadata in two ways. One parses the whole document once into a cached map; the other
 * streams parser events to pull out only the requested keys. getMetadata(shouldLog) loads the
 * document through jvyaml with the shared factory and config and drops null and "~" values. On
 * failure it either records "parse_error" or throws. The keyed getMetadata ignores that cache and
 * parses the raw bytes again on each call.
 */
package fr.dorrinia.dlweb.daff;

import fr.dorrinia.dlweb.yaml.SimpleYAMLFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jvyaml.DefaultYAMLConfig;
import org.jvyaml.DefaultYAMLFactory;
import org.jvyaml.YAML;
import org.jvyaml.events.Event;
import org.jvyaml.events.ScalarEvent;

/** Contains metadata coded in YAML format. */
public class MetadataYAMLContent extends MetadataContent {

	private static final Logger log = Logger.getLogger(MetadataYAMLContent.class);
	
	/**
	 * Shared by every instance; it is used both for the full load and for building the event
	 * parser in parseMetadata.
	 */
	static final DefaultYAMLFactory YAML_FACTORY = new SimpleYAMLFactory(); 
	
	static final DefaultYAMLConfig YAML_CONFIG = new DefaultYAMLConfig();

	public MetadataYAMLContent(byte[] rawContent) {
		super(rawContent);
		_metadataMap = null; 		
	}


	public Map<String,String> getMetadata() {
		return getMetadata(true);
	}


	/**
	 * Parses only once; later calls return the cached map whatever shouldLog is, including a map
	 * holding "parse_error".
	 */
	public Map<String,String> getMetadata(boolean shouldLog) {
		if(_metadataMap == null) {
			_metadataMap = new HashMap<String, String>();
			String input = DAFFUtils.dataToString(_data);
			try {
				Map<?, ?> yaml = (Map<?,?>)YAML.load(input, YAML_FACTORY, YAML_CONFIG);
				Iterator<?> it = yaml.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<?,?> e = (Map.Entry<?,?>)it.next();
					// A key or value that is not a String, such as a nested map or list, throws
					// ClassCastException here. That goes to the catch below like any parse
					// failure.
					String key = (String)e.getKey();
					String value = (String)e.getValue();
					if(value != null && !value.equals("~"))
						_metadataMap.put(key, value);
				}
			} catch (Exception e) {
				if (shouldLog) {				
					log.error("YAML parse error : '" + input + "'", e);
					_metadataMap.put("parse_error", e.getMessage());
				}
				else {
					// The map is reset so that a failed parse is not cached and the next call
					// parses again.
					_metadataMap = null;
					throw new RuntimeException("YAML parse error : '" + input + "'", e);
				}
			}
		}
		return _metadataMap;
	}

	
	public Map<String,String> getMetadata(boolean shouldLog, String ... keys) {
		Set<String> requestedKeys = new HashSet<String>();
		
		if (keys != null) {
			Collections.addAll(requestedKeys, keys);
		}
		
		return parseMetadata(requestedKeys, DAFFUtils.dataToString(_data), shouldLog);
	}	
	
	
	@SuppressWarnings("unchecked")
	protected Map<String, String> parseMetadata(final Set<String> keys, final String stringMetadata, final boolean shouldLog) {
		Map<String,String> m = new HashMap<String, String>();
		
		try {
			Iterator events = 
				YAML_FACTORY.createParser(YAML_FACTORY.createScanner(stringMetadata), YAML_CONFIG).eachEvent(); 
			
			// The loop stops as soon as it holds as many entries as keys were requested. With an
			// empty key set it walks every event.
			while ((m.size() < keys.size() || keys.isEmpty()) && events.hasNext()) {
				Event event = (Event) events.next();
								
				if (event instanceof ScalarEvent) {
					String key = ((ScalarEvent)event).getValue();
					
					if (keys.isEmpty() || keys.contains(key)) {
						// The event right after a matching key is taken as its value. If that
						// event is not a scalar, as with a nested mapping, the key is left out.
						Event nextEvent = (Event) events.next();
						
						if (nextEvent instanceof ScalarEvent) {
							String value = ((ScalarEvent)nextEvent).getValue();
							
							if (value != null && (!"~".equals(value))) {
								m.put(key,value);
							}
						}
						
					}
				}					
			}
			
		} catch (Exception e) {
			// On this path no "parse_error" entry is added; the caller gets whatever pairs were
			// collected before the failure.
			if (shouldLog) {				
				log.error("YAML parse error: '" + stringMetadata + "'", e);
			}
			else {
				throw new RuntimeException("YAML parse error: '" + stringMetadata + "'", e);
			}
		}

		return m;
	}
}
