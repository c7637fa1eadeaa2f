/*
 * Read-only view over a Jackson node that adds dotted-path lookup on top of the node's own queries
 * and conversions. get and path walk a name such as "db.port" one segment at a time. get returns
 * null at the first missing step, while path never returns null and marks absence with a missing
 * node. Every lookup and iteration step wraps the child in a new ConfNode around the same
 * underlying node.
 */
package fr.dorrinia.dlweb.conf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.MissingNode;

/**
 * You can evolve this class to match your application needs. The important is
 * that everything is done in accordance with the json Object model used.
 */
public class ConfNode implements Iterable<ConfNode> {

    /**
     * Holds no state, so one instance serves every non-array node.
     */
    private static final DelegateEmptyIterator EMPTY_ITERATOR = new DelegateEmptyIterator();

    protected JsonNode json;

    protected ConfNode(JsonNode json) {
	this.json = json;
    }

    public boolean isValueNode() {
	return json.isValueNode();
    }

    public boolean isMissingNode() {
	return json.isMissingNode();
    }

    public boolean isArray() {
	return json.isArray();
    }

    public boolean isInt() {
	return json.isInt();
    }

    public boolean isLong() {
	return json.isLong();
    }

    public boolean isTextual() {
	return json.isTextual();
    }

    public boolean isBoolean() {
	return json.isBoolean();
    }

    public boolean isNull() {
	return json.isNull();
    }

    /**
     * Null when this node is not an array or the index is out of range.
     */
    public ConfNode get(int index) {
	JsonNode child = json.get(index);
	return child == null ? null : new ConfNode(child);
    }

    /**
     * "db.port" resolves as get("db") then get("port"). The result is null at the first absent
     * segment, including when an earlier segment is a plain value.
     */
    public ConfNode get(String fieldName) {
	String[] keySplit = fieldName.split("\\.");
	if (keySplit.length > 0) {
	    JsonNode node = json;
	    for (String thiskey : keySplit) {
		node = node.get(thiskey);
		if (node == null)
		    return null;
	    }
	    return node == null ? null : new ConfNode(node);
	}

	return null;
    }

    public String asText() {
	return json.asText();
    }

    public int asInt() {
	return json.asInt();
    }

    public int asInt(int def) {
	return json.asInt(def);
    }

    public long asLong() {
	return json.asLong();
    }

    public long asLong(long def) {
	return json.asLong(def);
    }

    public double asDouble() {
	return json.asDouble();
    }

    public double asDouble(double def) {
	return json.asDouble(def);
    }

    public boolean asBoolean() {
	return json.asBoolean();
    }

    public boolean asBoolean(boolean def) {
	return json.asBoolean(def);
    }

    /**
     * Takes one literal field name, not a dotted path: has("db.port") looks for a field named
     * exactly that.
     */
    public boolean has(String fieldName) {
	return json.has(fieldName);
    }

    public boolean has(int index) {
	return json.has(index);
    }

    public int size() {
	return json.size();
    }

    /**
     * Only arrays iterate; objects and values yield nothing, so use fields() for object keys.
     */
    @Override
    public final Iterator<ConfNode> iterator() {
	if (json.isArray()) {
	    return new DelegateIterator(json.iterator());
	} else {
	    return EMPTY_ITERATOR;
	}
    }

    public Iterator<String> fieldIterator() {
	return json.getFieldNames();
    }

    public List<String> fields() {
	Iterator<String> fields = json.getFieldNames();
	// Presized with size(), which is the field count for an object.
	List<String> fieldNames = new ArrayList<String>(json.size());
	while (fields.hasNext()) {
	    fieldNames.add(fields.next());
	}
	return fieldNames;
    }

    /**
     * Never null: a missing step yields a missing node, whose own path also yields a missing node,
     * so callers test isMissingNode().
     */
    public ConfNode path(String fieldName) {
	String[] keySplit = fieldName.split("\\.");
	if (keySplit.length > 0) {
	    JsonNode node = json;
	    for (String thiskey : keySplit) {
		node = node.path(thiskey);
	    }
	    return new ConfNode(node);
	}

	// Reached only when the name splits into no segments, such as ".".
	return new ConfNode(MissingNode.getInstance());
    }

    public ConfNode path(int index) {
	return new ConfNode(json.path(index));
    }

    /**
     * Wraps each element in a new ConfNode as it is reached; removal is unsupported.
     */
    static class DelegateIterator implements Iterator<ConfNode> {

	protected Iterator<JsonNode> jsonIter;

	protected DelegateIterator(Iterator<JsonNode> json) {
	    this.jsonIter = json;
	}

	public boolean hasNext() {
	    return jsonIter.hasNext();
	}

	public ConfNode next() {
	    return new ConfNode(jsonIter.next());
	}

	public void remove() {
	    throw new UnsupportedOperationException();
	}

    }

    static class DelegateEmptyIterator implements Iterator<ConfNode> {

	protected DelegateEmptyIterator() {
	}

	public boolean hasNext() {
	    return false;
	}

	public ConfNode next() {
	    throw new NoSuchElementException();
	}

	public void remove() {
	    throw new UnsupportedOperationException();
	}

    }

}
