/*
 * Loads the record bytes as a YAML document into a map and caches it. It uses a jvyaml factory
 * whose constructor is the base implementation, and get() returns that map.
 */
package fr.dorrinia.dlweb.daff;

import java.util.Map;

import org.jvyaml.BaseConstructorImpl;
import org.jvyaml.Composer;
import org.jvyaml.Constructor;
import org.jvyaml.DefaultYAMLConfig;
import org.jvyaml.DefaultYAMLFactory;
import org.jvyaml.YAML;

public class PurposeContent extends AbstractContent<Map> {

	// Factory building documents with the base constructor
	static DefaultYAMLFactory YAML_FACTORY = new DefaultYAMLFactory() {
		public Constructor createConstructor(Composer composer) {
			return new BaseConstructorImpl(composer);
		}
	};

	static DefaultYAMLConfig YAML_CONFIG = new DefaultYAMLConfig();
	
	
	private Map _yamlMap = null;

	protected PurposeContent(final byte[] rawContent) {
		super(rawContent);
	}

	/* (non-Javadoc)
	 * @see fr.dorrinia.dlweb.daff.AbstractContent#check()
	 */
	@Override
	public void check() {
		checkYaml();
	}

	protected void checkYaml() {
		// @todo YamlMapContent.checkYaml()
		
	}

	/* (non-Javadoc)
	 * @see fr.dorrinia.dlweb.daff.AbstractContent#get()
	 */
	@Override
	public Map get() {
		return getYaml();
	}

	public Map getYaml() {
		// The map is built lazily on first access and reused after that.
		if(_yamlMap == null) {
			// @todo avoid Hardcoded encoding
			final String input = DAFFUtils.dataToString(_data);
			try {
				// A document whose root is not a mapping fails the cast. That failure is caught
				// below like any load error.
				_yamlMap = (Map)YAML.load(input, YAML_FACTORY, YAML_CONFIG);
			} catch (Exception e) {
				// After a failure _yamlMap stays null, so this call returns null and the next call
				// tries the parse again.
				e.printStackTrace();
				System.err.println("In : " + input);
			}
		}
		return _yamlMap;
	}
}
