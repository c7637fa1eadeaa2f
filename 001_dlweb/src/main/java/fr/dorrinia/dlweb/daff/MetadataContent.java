package fr.dorrinia.dlweb.daff;

import fr.dorrinia.dlweb.utils.DateUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Contains metadata coded in a format such as YAML or JSON. */
public abstract class MetadataContent extends AbstractContent<Map<String, String>> implements MetadataConstants {

	/**
	 * Accepted values of the "status" field; any other value makes getValidationError return
	 * "unexpected status".
	 */
	public final static Set<String> STATUS_VALUES = new HashSet<String>();
	
	static {
		STATUS_VALUES.addAll(Arrays.asList("ok","redirection","request_error","server_error","info","unchanged","ignored"));
	}
	
	/**
	 * Keys that must be present in the map; only their presence is checked here, emptiness is
	 * checked field by field below.
	 */
	public final static Set<String> MANDATORY_FIELDS = new HashSet<String>();
	
	static {
		MANDATORY_FIELDS.addAll(Arrays.asList("url", "date", "content", "status"));	
	}
	
	public final static DateFormat[] ISO_8601_GMT_DATE_FORMATS = DateUtil.getISO_8601_DATE_FORMATS_GMT();
	
	protected Map<String, String> _metadataMap;

	/**
	 * Returns the first problem found as a message, or null when the fields are valid; the checks
	 * run in a fixed order, so only the earliest failure is reported.
	 */
	public static String getValidationError(final Map<String, String> fields) {
		for (final String field : MANDATORY_FIELDS) {
			if (!fields.containsKey(field)) {
				return "missing mandatory field '" + field + "'";
			}
		}
		
		final String url = fields.get("url");
		
		if (url == null || url.isEmpty()) {
			return "empty URL";
		}
		
		try {  
			// Only the constructor's MalformedURLException matters.
			new URL(url);
		} catch (MalformedURLException e) {
			return "invalid URL";
		}
		
		final String date = fields.get("date");
		
		if (date == null || date.isEmpty()) {
			return "empty date";
		}
		
		// The date is valid if any one of the ISO 8601 GMT formats parses it; the loop does not
		// stop at the first success.
		boolean success = false;
		
		for (final DateFormat dateFormat : ISO_8601_GMT_DATE_FORMATS) {
			try {  
				// DateFormat.parse accepts a parsable prefix, so trailing text after a valid date
				// is not rejected.
				dateFormat.parse(date);
				success = true;
			} catch (ParseException e) {
			}
		}
		
		if (!success) {
			return "invalid date";
		}
		
		final String contentSHA = fields.get("content");
		
		if (contentSHA == null || contentSHA.isEmpty()) {
			return "empty content SHA";
		}
		
		if (!DAFFUtils.checkHexSha256(contentSHA)) {
			return "invalid content SHA";
		}
		
		final String status = fields.get("status");
		
		// Unlike the other fields, an empty status string reaches the set lookup and is reported
		// as "unexpected status".
		if (status == null) {
			return "empty status";
		}

		if (!STATUS_VALUES.contains(status)) {
			return "unexpected status";
		}

		final String location = fields.get("location");
		
		// A redirection needs a well-formed "location" URL, and any other status must have no
		// non-empty location.
		if (status.equals("redirection")) {
			if (location == null || location.isEmpty()) {
				return "missing location in redirection";
			}
			
			try {  
				new URL(location);
			} catch (MalformedURLException e) {
				return "invalid location URL in redirection";
			}
		}
		
		if (!status.equals("redirection") && (location != null && !location.isEmpty())) {
			return "location field without redirection";
		}
	
		final String length = fields.get("length");
		
		// "length" is optional; when present it must fit in a signed long, and negative values
		// pass.
		if (length != null) {
			try {
				Long.parseLong(length);
			}
			catch (NumberFormatException e) {
				return "invalid length";
			}
		}
		
		final String page = fields.get("page");
		
		if (page != null) {
			try {
				final int pageAsInt = Integer.parseInt(page);
				// "page" is optional and may only be 0 or 1.
				if (pageAsInt < 0 || pageAsInt > 1) {
					return "invalid page (out of range)";
				}
			}
			catch (NumberFormatException e) {
				return "invalid page (not numeric)";
			}
		}
			
		return null;
	}

	/**
	 * Throws DAFFException carrying the first validation message; returns normally when the fields
	 * are valid.
	 */
	public static void checkValidity(final Map<String, String> fields) throws DAFFException {
		final String invalidDescription = getValidationError(fields); 
		if (invalidDescription != null) throw new DAFFException(invalidDescription);
	}
		
	protected MetadataContent(final byte[] rawContent) {
		super(rawContent);
	}

	@Override
	public void check() throws DAFFException {
		checkMetadata();
	}

	protected void checkMetadata() throws DAFFException {
		checkValidity(getMetadata());
	}


	/**
	 * Returns the whole metadata map, which subclasses cache after the first parse.
	 */
	public Map<String, String> get() {
		return getMetadata();
	}

	public abstract Map<String,String> getMetadata();
	
	public abstract Map<String,String> getMetadata(final boolean shouldLog);

	
	/**
	 * Returns a subset of the metadata as a map.
	 * 
	 * @param shouldLog if true, in case of errors, logs them and returns the results that were possible to extract. Else, throws exceptions.
	 * @param keys the keys whose values are requested.
	 */
	
	public Map<String, String> getMetadata(final boolean shouldLog, final String ... keys) {
		// Duplicate keys collapse in the set; a null or empty keys array gives an empty set, which
		// parseMetadata reads as "all keys".
		Set<String> requestedKeys = new HashSet<String>();
		
		if (keys != null) {
			Collections.addAll(requestedKeys, keys);
		}
		
		return parseMetadata(requestedKeys, DAFFUtils.dataToString(_data, "UTF-8"), shouldLog);
	}

	/**
	 * Parses metadata coded as "key: value" pairs in various formats, returns them as a map. An empty map of requested keys means all keys.
	 * 
	 * @param keys a set of keys whose metadata must be returned, any mapping of other keys will be skipped.
	 * @param stringMetadata the data to parse as UTF-8.
	 */
	
	protected abstract Map<String, String> parseMetadata(final Set<String> keys, final String stringMetadata, final boolean shouldLog);
	
}
