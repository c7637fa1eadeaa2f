/*
 * Builds one process-wide Conf during class initialization, from a classpath resource named by the
 * system property settings.file or by the default JSON path. getConf returns that same instance. A
 * load failure aborts class initialization.
 */
package fr.dorrinia.dlweb.conf;

import java.io.IOException;
import java.io.InputStream;

public class Settings {

    public static final String SETTINGS_FILE_KEY = "settings.file";
    public static final String DEFAULT_SETTINGS_FILE = "/settings/settings.default.prop.json";

    private static Conf conf;

    static {
	try {
	    conf = createConf();
	} catch (IOException e) {
	    throw new RuntimeException("Can't create settings conf", e);
	}
    }

    public static Conf getConf() {
	return conf;
    }

    private static Conf createConf() throws IOException {
	Conf conf = new Conf();
	load(conf);
	return conf;
    }

    private static void load(Conf conf) throws IOException {

	String settingsFile = System.getProperty(SETTINGS_FILE_KEY, DEFAULT_SETTINGS_FILE);

	InputStream in = Settings.class.getResourceAsStream(settingsFile);

        // The format is chosen by file suffix; any other suffix leaves the conf empty.
        if (settingsFile.endsWith(".properties")) {
            conf.loadProperties(in);
        }
        
	if (settingsFile.endsWith(".json")) {
	    conf.loadJson(in);
	} 

    }

}
