/*
 * Keeps configuration as one Jackson object tree and loads it from JSON or from properties text.
 * Each loader parses its input into an object and runs it through unflatten, so that every dotted
 * key such as "db.port" becomes nested objects. It then merges the result into the root with
 * putAll. That merge replaces whole top-level fields: loading {"a.b":1} and then {"a.c":2} leaves
 * {"a":{"c":2}}, not both. dump writes the tree back out as JSON.
 */
package fr.dorrinia.dlweb.conf;

import fr.dorrinia.dlweb.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.ValueNode;

/**
 * You can evolve this class to match your application needs. The important is
 * that everything is done in accordance with the json Object model used.
 */
public class Conf extends ConfNode {

    /**
     * One shared mapper creates every node and does all parsing and writing for every instance.
     */
    private static ObjectMapper jsonMapper = new ObjectMapper();

    /**
     * Starts from an empty object root; every load merges into it.
     */
    public Conf() {
	super(jsonMapper.createObjectNode());
    }

    private ObjectNode getJsonRoot() {
	return (ObjectNode) json;
    }

    /**
     * Empties the root in place, so the same Conf can be loaded again afterwards.
     */
    public void reset() {
	getJsonRoot().removeAll();
    }

    /**
     * The reader is closed even when parsing fails. The ObjectNode cast throws if the document's
     * top level is an array or a plain value.
     */
    public void loadJson(Reader reader) throws IOException {
	try {
	    ObjectNode node = (ObjectNode) jsonMapper.readTree(reader);
	    getJsonRoot().putAll(unflattenObject(node));
	} finally {
	    IOUtils.closeQuietly(reader);
	}
    }
    
    /**
     * Decodes the stream as UTF-8 and closes the stream when done; parsing and merging work as in
     * the Reader overload.
     */
    public void loadJson(InputStream in) throws IOException {
        Charset charset = null;
        try {
            charset = Charset.forName("UTF-8");
        } catch (Exception e) {
            // ignore
        }
        Reader reader = null;
        
        try {
            reader = new InputStreamReader(in, charset);
            ObjectNode node = (ObjectNode) jsonMapper.readTree(reader);
            getJsonRoot().putAll(unflattenObject(node));
        } finally {
            IOUtils.closeQuietly(in);            
        }
    }    
    
    /**
     * Properties values are always strings, so each becomes a text node: "port=8080" yields the
     * text "8080", not a number. Dotted keys nest the same way as JSON keys.
     */
    public void loadProperties(Reader reader) throws IOException {
        try {
            Properties properties = new Properties();
            properties.load(reader);
            
            ObjectNode propNode = jsonMapper.createObjectNode();
            for (String prop : properties.stringPropertyNames()) {                
                propNode.put(prop, properties.getProperty(prop));
            }
            getJsonRoot().putAll(unflattenObject(propNode));            
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
    
    public void loadProperties(InputStream in) throws IOException {
        Charset charset = null;
        try {
            charset = Charset.forName("UTF-8");
        } catch (Exception e) {
            // ignore
        }
        Reader reader = null;
        
        try {
            reader = new InputStreamReader(in, charset);
            Properties properties = new Properties();
            properties.load(reader);
            
            ObjectNode propNode = jsonMapper.createObjectNode();
            for (String prop : properties.stringPropertyNames()) {                
                propNode.put(prop, properties.getProperty(prop));
            }
            getJsonRoot().putAll(unflattenObject(propNode));
        } finally {
            IOUtils.closeQuietly(in);            
        }
    }  
    
    // Treat json argument as immutable, no side effects
    private JsonNode unflatten(JsonNode json) {
	// Dispatches on node kind; each branch builds new nodes rather than reusing the input's.
	if (json instanceof ValueNode)
	    return unflattenValue((ValueNode) json);
	else if (json instanceof ArrayNode)
	    return unflattenArray((ArrayNode) json);
	else if (json instanceof ObjectNode)
	    return unflattenObject((ObjectNode) json);
	else
	    throw new RuntimeException("Unknown node type");
    }

    private ObjectNode unflattenObject(ObjectNode json) {

	ObjectNode newNode = jsonMapper.createObjectNode();

	Iterator<Map.Entry<String, JsonNode>> fields = json.getFields();
	while (fields.hasNext()) {
	    Map.Entry<String, JsonNode> field = fields.next();

	    String key = field.getKey();
	    JsonNode value = unflatten(field.getValue());

            ObjectNode parentNode = newNode;
            // Example: key "a.b.c" with value 1 splits to [a, b, c]. The loop walks "a" and "b",
            // creating them if absent, then puts c:1 into "b", giving {"a":{"b":{"c":1}}}. A later
            // key "a.d" reuses the same "a".
            String[] keySplit = key.split("\\.");

            for (int i = 0; i < keySplit.length - 1; i++) {
                // with() returns the existing child object or creates an empty one, so siblings
                // such as "a.b" and "a.c" share the node "a"; a plain value found there gives way.
                if (!(parentNode.get(keySplit[i]) instanceof ObjectNode))
                    parentNode.remove(keySplit[i]);
                parentNode = parentNode.with(keySplit[i]);
            }
            // The last segment always overwrites what is there, so a plain key "a" met after "a.b"
            // replaces the whole "a" object; the result depends on field order.
            parentNode.put(keySplit[keySplit.length - 1], value);
	}

	return newNode;
    }

    /**
     * Rebuilds the value by streaming it through a parser, which gives a fresh node; any failure
     * is rethrown unchecked.
     */
    private ValueNode unflattenValue(ValueNode json) {

	try {
	    JsonParser parser = json.traverse();
	    return (ValueNode) jsonMapper.readTree(parser);
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Copies the array element by element, so objects inside arrays also get their dotted keys
     * nested.
     */
    private ArrayNode unflattenArray(ArrayNode json) {

	ArrayNode newNode = jsonMapper.createArrayNode();

	Iterator<JsonNode> elements = json.getElements();
	while (elements.hasNext()) {
	    JsonNode element = unflatten(elements.next());
	    newNode.add(element);
	}

	return newNode;
    }

    /**
     * Pretty-printed by default.
     */
    public String dump() {
        return dump(this, true);
    }
    
    public String dump(boolean pretty) {
        return dump(this, pretty);
    }
    
    /**
     * Works on any ConfNode, not just a Conf, by serializing its wrapped tree; an IOException
     * becomes unchecked.
     */
    public static String dump(ConfNode confNode, boolean pretty) {
	try {
	    return pretty ? jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(confNode.json) : jsonMapper
	        .writeValueAsString(confNode.json);
	} catch (IOException t) {
	    throw new RuntimeException("Can't dump", t);
	}
    }
}
