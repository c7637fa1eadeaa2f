/*
 * Tests Conf loading JSON and properties sources, where dotted keys become nested nodes. An absent
 * key gives null from get and a missing node from path.
 */
package fr.dorrinia.dlweb.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConfTest {

    @Test
    public void loadJsonWithDottedKeys() throws IOException {
	Conf conf = new Conf();
	// 'db.host' and 'db.port' merge under a single 'db' object, and the number keeps its JSON
	// type, as the dump shows.
	conf.loadJson(new StringReader("{\"db.host\": \"localhost\", \"db.port\": 5432, \"list\": [1, 2, 3]}"));

	assertEquals("localhost", conf.get("db.host").asText());
	assertEquals(5432, conf.path("db").path("port").asInt());
	assertNull(conf.get("db.user"));
	assertTrue(conf.path("db.user").isMissingNode());
	assertEquals(Arrays.asList("host", "port"), conf.get("db").fields());
	List<Integer> values = new ArrayList<Integer>();
	for (ConfNode node : conf.get("list"))
	    values.add(node.asInt());
	assertEquals(Arrays.asList(1, 2, 3), values);
	// With false, dump gives compact JSON of the nested tree.
	assertEquals("{\"db\":{\"host\":\"localhost\",\"port\":5432},\"list\":[1,2,3]}", conf.dump(false));

	// A byte stream is decoded as UTF-8, so the accented text survives.
	conf.loadJson(new ByteArrayInputStream("{\"name\": \"\u00e9t\u00e9\"}".getBytes("UTF-8")));
	assertEquals("\u00e9t\u00e9", conf.get("name").asText());

	// Each load adds to the same tree; 'a.b' still reads 2 even though 'a' is first set to a
	// scalar.
	conf.loadJson(new StringReader("{\"a\": 1, \"a.b\": 2}"));
	assertEquals(2, conf.get("a.b").asInt());
    }

    @Test
    public void loadPropertiesWithDottedKeys() throws IOException {
	Conf conf = new Conf();
	conf.loadProperties(new StringReader("server.port=8080\nserver.name=archive\n"));
	// Properties from a byte stream are decoded as UTF-8 too.
	conf.loadProperties(new ByteArrayInputStream("title=\u00e9t\u00e9\n".getBytes("UTF-8")));

	assertEquals(8080, conf.get("server.port").asInt());
	assertEquals("archive", conf.path("server.name").asText());
	assertEquals("\u00e9t\u00e9", conf.get("title").asText());
    }

    @Test
    public void settingsLoadTheDefaultResource() {
	// The default settings resource loads into a root with no fields.
	assertTrue(Settings.getConf().fields().isEmpty());
    }
}
