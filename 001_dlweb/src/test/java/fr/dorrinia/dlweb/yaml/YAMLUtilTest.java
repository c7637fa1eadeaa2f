/*
 * Tests the YAML helpers built on jvyaml: unescaping double-quoted strings into bytes, the
 * one-line-per-entry map dump, a factory that leaves scalars untyped, and resolvers that tag nodes
 * by their path.
 */
package fr.dorrinia.dlweb.yaml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.jvyaml.DefaultYAMLConfig;
import org.jvyaml.YAML;
import org.jvyaml.nodes.MappingNode;
import org.jvyaml.nodes.Node;

public class YAMLUtilTest {

    @Test
    public void yamlStringToBytesUnescapes() {
        assertArrayEquals(new byte[] { 'a', 0x41, 0x00, (byte)0xe9, '\n', '\\', 'q' },
                YAMLUtil.yamlStringToBytes("\"a\\x41\\u00e9\\n\\q\""));
        // Unquoted input comes back as its plain bytes.
        assertArrayEquals("plain".getBytes(), YAMLUtil.yamlStringToBytes("plain"));
    }

    @Test
    public void fastMapDumpWritesLinesAndRefusesNewlines() throws Exception {
        // The output starts with the document marker. A value containing a newline cannot fit on
        // one line, so FastDumpException is raised with the whole map in its message.
        assertEquals("---\nkey: value\n", YAMLUtil.fastMapDump(Collections.singletonMap("key", "value")));
        try {
            YAMLUtil.fastMapDump(Collections.singletonMap("key", "two\nlines"));
            fail();
        } catch (YAMLUtil.FastDumpException e) {
            assertEquals("Encounter an illegal value in {key=two\nlines}", e.getMessage());
        }
    }

    @Test
    public void simpleFactoryKeepsScalarsAsStrings() {
        // Numbers, booleans and ~ all stay strings instead of becoming Integer, Boolean or null.
        Map<?, ?> map = (Map<?, ?>)YAML.load("n: 12\nb: true\nz: ~\n", new SimpleYAMLFactory(), new DefaultYAMLConfig());
        assertEquals("12", map.get("n"));
        assertEquals("true", map.get("b"));
        assertEquals("~", map.get("z"));
    }

    @Test
    public void pathResolversTagTheNodesOnTheirPath() {
        // The first resolver tags the value under the key 'special' in a mapping. After the path
        // [0] is also registered, the value of 'other' must still carry the default seq tag, as
        // the loop checks.
        BasicResolverImpl.addPathResolver("tag:example.com,2026:special",
                Arrays.asList(Arrays.asList(MappingNode.class, "special")), String.class);
        BasicResolverImpl.addPathResolver("tag:example.com,2026:first", Arrays.asList(0), null);
        SimpleYAMLFactory factory = new SimpleYAMLFactory();
        Node root = factory.createComposer(factory.createParser(factory.createScanner("special: x\nother: [y]\n"),
                new DefaultYAMLConfig()), factory.createResolver()).getNode();

        // The composer's node tree keeps Node keys and values, so the tags can be read before any
        // object is constructed.
        Map<?, ?> nodes = (Map<?, ?>)root.getValue();
        assertEquals(2, nodes.size());
        for (Map.Entry<?, ?> e : nodes.entrySet()) {
            String key = (String)((Node)e.getKey()).getValue();
            assertEquals(key.equals("special") ? "tag:example.com,2026:special" : "tag:yaml.org,2002:seq", ((Node)e.getValue()).getTag());
        }
    }
}
