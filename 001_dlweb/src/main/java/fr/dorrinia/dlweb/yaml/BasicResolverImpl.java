/*
 * Assigns YAML tags to nodes from two static tables: implicit scalar patterns filed under their
 * possible first characters, and path rules keyed by a list of {node check, index check} pairs
 * plus a node kind. Per-instance stacks track which path rules still apply while the caller walks
 * the tree: descendResolver pushes a level, ascendResolver pops it, and resolve reads the top.
 * descendResolver must have been called at least once before resolve, since resolve reads index 0
 * of the exact-path stack. Implicit patterns are tried first for implicit scalars, then exact path
 * matches, then the default str, seq or map tag.
 */
package fr.dorrinia.dlweb.yaml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jvyaml.Resolver;
import org.jvyaml.ResolverException;
import org.jvyaml.nodes.MappingNode;
import org.jvyaml.nodes.Node;
import org.jvyaml.nodes.ScalarNode;
import org.jvyaml.nodes.SequenceNode;

public class BasicResolverImpl implements Resolver {

    /**
     * Maps a first character (boxed as Character) or "" to a list of {tag, Pattern} pairs in
     * insertion order; the order matters because resolve returns the first pattern that matches.
     */
    private static final Map<Object,List<Object[]>> yamlImplicitResolvers = new HashMap<>();
    /**
     * Maps a two-item key list [path, kind] to a tag, where path is a list of {nodeCheck,
     * indexCheck} pairs.
     */
    private static final Map yamlPathResolvers = new HashMap();

    static {
        // The last argument lists every character a match can start with, so "~nN\0" files the
        // null pattern under '~', 'n', 'N' and '\0'.
        addImplicitResolver("tag:yaml.org,2002:merge", Pattern.compile("^(?:<<)$"), "<");
        addImplicitResolver("tag:yaml.org,2002:null", Pattern.compile("^(?:~|null|Null|NULL| )$"), "~nN\0");
        // With no first characters the pattern goes in the "" bucket, which resolve consults when
        // the scalar value is empty.
        addImplicitResolver("tag:yaml.org,2002:null", Pattern.compile("^$"), null);
        addImplicitResolver("tag:yaml.org,2002:value", Pattern.compile("^(?:=)$"), "=");
        addImplicitResolver("tag:yaml.org,2002:yaml", Pattern.compile("^(?:!|&|\\*)$"), "!&*");
    }

    /**
     * A null firstValues puts the pair in the "" bucket; otherwise the same {tag, regexp} pair is
     * appended to the bucket of each listed character, so the pattern is tried whichever of those
     * characters a value starts with.
     */
    public static void addImplicitResolver(String tag, Pattern regexp, String firstValues) {
        if(null == firstValues || "".equals("firstVal")) {
            List list = (List)yamlImplicitResolvers.get("");
            if(null == list) {
                list = new LinkedList();
                yamlImplicitResolvers.put("", list);
            }
            list.add(new Object[]{ tag, regexp });
        } else {
            for(char firstValue : firstValues.toCharArray()) {
                List list = (List)yamlImplicitResolvers.get(firstValue);
                if(null == list) {
                    list = new LinkedList();
                    yamlImplicitResolvers.put(firstValue, list);
                }
                list.add(new Object[]{ tag, regexp });
            }
        }
    }

    /**
     * Normalises each path element to {nodeCheck, indexCheck}: a two-item list supplies both, a
     * bare element is an index check with no node check, and a list of any size other than one or
     * two is rejected. Sample values String, List or Map stand for ScalarNode, SequenceNode or
     * MappingNode; any other node check except those classes or null is rejected, as is an index
     * check that is not a String, Integer or null. kind is normalised the same way before the tag
     * is stored under [path, kind].
     */
    public static void addPathResolver(String tag, List path, Class kind) {
        List newPath = new LinkedList();
        for(Object element : path) {
            List elementList = null;
            Object nodeCheck = null;
            Object indexCheck = null;
            if(element instanceof List) {
                elementList = (List)element;
                if(elementList.size() == 2) {
                    nodeCheck = elementList.get(0);
                    indexCheck = elementList.get(1);
                } else if(elementList.size() == 1) {
                    nodeCheck = elementList.get(0);
                    indexCheck = Boolean.TRUE;
                } else {
                    throw new ResolverException("Invalid path element: " + element);
                }
            } else {
                nodeCheck = null;
                indexCheck = element;
            }
            if(nodeCheck instanceof String) {
                nodeCheck = ScalarNode.class;
            } else if(nodeCheck instanceof List) {
                nodeCheck = SequenceNode.class;
            } else if(nodeCheck instanceof Map) {
                nodeCheck = MappingNode.class;
            } else if(null != nodeCheck 
                        && !ScalarNode.class.equals(nodeCheck)
                        && !SequenceNode.class.equals(nodeCheck)
                        && !MappingNode.class.equals(nodeCheck)) {
                throw new ResolverException("Invalid node checker: " + nodeCheck);
            }
            if(!(indexCheck instanceof String) 
                && !(indexCheck instanceof Integer)
                && null != indexCheck) {
                throw new ResolverException("Invalid index checker: " + indexCheck);
            }
            newPath.add(new Object[]{ nodeCheck, indexCheck });
        }

        Object newKind = null;
        if(String.class.equals(kind)) {
            newKind = ScalarNode.class;
        } else if(List.class.equals(kind)) {
            newKind = SequenceNode.class;
        } else if(Map.class.equals(kind)) {
            newKind = MappingNode.class;
        } else if(null == kind 
                    || ScalarNode.class.equals(kind)
                    || SequenceNode.class.equals(kind)
                    || MappingNode.class.equals(kind)) {
            newKind = kind;
        } else {
            throw new ResolverException("Invalid node kind: " + kind);
        }
        // The key is a list holding the list of pairs plus the normalised kind.
        List finalPath = new ArrayList(1);
        finalPath.addAll(newPath);
        List key = new ArrayList(2);
        key.add(finalPath);
        key.add(newKind);
        yamlPathResolvers.put(key, tag);
    }
    /**
     * Stacks with the newest level at index 0: maps from kind to tag for rules whose path ends at
     * that depth, and lists of {path, kind} rules whose path goes deeper.
     */
    private List resolverExactPaths = new LinkedList();
    private List resolverPrefixPaths = new LinkedList();
    /**
     * A null node starts the root level: each registered rule with a null path becomes an exact
     * match and every other rule a prefix candidate. Otherwise depth is the number of levels
     * already pushed, and each candidate on the top level whose element at depth-1 fits this node
     * and index is kept, as a prefix if its path is longer than depth or else as an exact match
     * keyed by kind. Example: a rule with a two-element path that matches at depth 1 stays a
     * prefix, and if it matches again at depth 2 it becomes exact.
     */
    public void descendResolver(Node currentNode, Object currentIndex) {
        Map exactPaths = new HashMap();
        List prefixPaths = new LinkedList();
        List resolvers = null;
        if(null != currentNode) {
            int depth = resolverPrefixPaths.size();
            resolvers = (List)resolverPrefixPaths.get(0);
            for(Object resolver_ : resolvers) {
                Object[] resolver = (Object[])resolver_;
                List path = (List)resolver[0];
                Class kind = (Class)resolver[1];
                if(checkResolverPrefix(depth, path, kind, currentNode, currentIndex)) {
                    if(path.size() > depth) {
                        prefixPaths.add(new Object[]{ path, resolver[1] });
                    } else {
                        List key = new ArrayList(2);
                        key.add(path);
                        key.add(resolver[1]);
                        exactPaths.put(resolver[1],
                                yamlPathResolvers.get(key));
                    }
                }
            }
        } else {
            for(Object key_ : yamlPathResolvers.keySet()) {
                List key = (List)key_;
                List path = (List)key.get(0);
                Class kind = (Class)key.get(1);
                if(null == path) {
                    exactPaths.put(kind, yamlPathResolvers.get(key));
                } else {
                    prefixPaths.add(new Object[]{ path, kind });
                }
            }
        }
        // Inserting at index 0 makes the new level the one that resolve and the next descent read;
        // each descent must later be paired with ascendResolver.
        resolverExactPaths.add(0, exactPaths);
        resolverPrefixPaths.add(0, prefixPaths);
    }

    /**
     * Pops the level pushed by the matching descendResolver; popping more levels than were pushed
     * throws because the list is empty.
     */
    public void ascendResolver() {
        resolverExactPaths.remove(0);
        resolverPrefixPaths.remove(0);
    }

    /**
     * Tests only the path element at depth-1. A String node check must equal the node's tag and a
     * Class must accept the node; an index check of TRUE requires no index, FALSE requires one, a
     * String requires a ScalarNode index carrying that value, and an Integer requires an equal
     * index.
     */
    public boolean checkResolverPrefix(int depth, List path, Class kind, Node currentNode, Object currentIndex) {
        Object[] check = (Object[])path.get(depth-1);
        Object nodeCheck = check[0];
        Object indexCheck = check[1];
        if(nodeCheck instanceof String) {
            if(!currentNode.getTag().equals(nodeCheck)) {
                return false;
            }
        } else if(null != nodeCheck && !((Class)nodeCheck).isInstance(currentNode)) {
            return false;
        }
        if(indexCheck == Boolean.TRUE && null != currentIndex) {
            return false;
        }
        if(indexCheck == Boolean.FALSE && null == currentIndex) {
            return false;
        }
        if(indexCheck instanceof String) {
            if(!((currentIndex instanceof ScalarNode) && indexCheck.equals(((ScalarNode)currentIndex).getValue()))) {
                return false;
            }
        } else if(indexCheck instanceof Integer) {
            // A null currentIndex, as for a mapping key, does not match an Integer check.
            if(!indexCheck.equals(currentIndex)) {
                return false;
            }
        }
        return true;
    }


    /**
     * implicitCase[0] turns on pattern lookup, and only for scalars. Example: "null" starts with
     * 'n', so the 'n' bucket is tried and the null tag returned; an empty value uses the "" bucket
     * and matches "^$".
     */
    public String resolve(Class kind, String value, boolean[] implicitCase) {
        Object resolver = null;
        if(kind.equals(ScalarNode.class)) { 
            if(implicitCase[0]) {
                List resolvers = null;
                if("".equals(value)) {
                    resolvers = (List)yamlImplicitResolvers.get("");
                } else {
                    resolvers = (List)yamlImplicitResolvers.get(new Character(value.charAt(0)));
                }
                // A first character with no bucket gets an empty list, so no implicit pattern
                // applies to that value.
                if(null == resolvers) {
                    resolvers = new LinkedList();
                }
                if(yamlImplicitResolvers.containsKey(null)) {
                    resolvers.addAll((List)yamlImplicitResolvers.get(null));
                }
                for(Object _resolver : resolvers) {
                    Object[] resolver_ = (Object[])_resolver;
                    if(((Pattern)resolver_[1]).matcher(value).matches()) {
                        return (String)resolver_[0];
                    }
                }
            }
        }
        // Falls back to the top level's exact matches, first for this kind, then for a null kind
        // that stands for any kind.
        Map exactResolvers = (Map)resolverExactPaths.get(0);
        if(exactResolvers.containsKey(kind)) {
            return (String)exactResolvers.get(kind);
        }
        if(exactResolvers.containsKey(null)) {
            return (String)exactResolvers.get(null);
        }
        // Default tags when nothing else matched; any other kind gives null.
        if(kind.equals(ScalarNode.class)) {
            return "tag:yaml.org,2002:str";
        } else if(kind.equals(SequenceNode.class)) {
            return "tag:yaml.org,2002:seq";
        } else if(kind.equals(MappingNode.class)) {
            return "tag:yaml.org,2002:map";
        }
        return null;
    }
}
