/*
 * Subclasses count features into features from the parse hooks. extractFeatures clears the counts,
 * parses, and copies each count into a map of doubles.
 */
package fr.dorrinia.dlweb.html;

import fr.dorrinia.dlweb.utils.CountMap;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * You can modify this class to extract HTML features.
 */
public abstract class HtmlFeatureExtractor extends HtmlExtractor {

    /**
     * One counter shared by every run of an instance, so an instance handles one extraction at a
     * time.
     */
    protected final CountMap<String> features = new CountMap<String>();

    public Map<String, Double> extractFeatures(InputSource in) {
	features.clear();
	run(in);
	Map<String, Double> featuresMap = new HashMap<String, Double>();
	for (Map.Entry<String, ? extends Number> entry : features.toMapNum().entrySet())
	    featuresMap.put(entry.getKey(), entry.getValue().doubleValue());
	return featuresMap;
    }

}
