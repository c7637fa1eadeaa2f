/*
 * Plugs into DefaultYAMLFactory a BaseConstructorImpl, the BasicResolverImpl from this package,
 * and anonymous SerializerImpl and RepresenterImpl subclasses whose ignoreAnchor and ignoreAliases
 * overrides return true for every node and object, leaving the factory's other parts as inherited.
 */
package fr.dorrinia.dlweb.yaml;

import org.jvyaml.BaseConstructorImpl;
import org.jvyaml.Composer;
import org.jvyaml.Constructor;
import org.jvyaml.DefaultYAMLFactory;
import org.jvyaml.Emitter;
import org.jvyaml.Representer;
import org.jvyaml.RepresenterImpl;
import org.jvyaml.Resolver;
import org.jvyaml.Serializer;
import org.jvyaml.SerializerImpl;
import org.jvyaml.YAMLConfig;
import org.jvyaml.nodes.Node;

public class SimpleYAMLFactory extends DefaultYAMLFactory {

    public Constructor createConstructor(Composer c) {
        return new BaseConstructorImpl(c);
    }
    public Resolver createResolver() {
        return new BasicResolverImpl();
    }
    public Serializer createSerializer(Emitter e, Resolver r, YAMLConfig c) {
        return new SerializerImpl(e, r, c) {
            protected boolean ignoreAnchor(Node anchor) {
                return true; 
            }

        };
    }
    public Representer createRepresenter(Serializer s, YAMLConfig c) {
        return new RepresenterImpl(s, c) {
          protected boolean ignoreAliases(Object data) {
              return true;
          }
        };
    }

}
