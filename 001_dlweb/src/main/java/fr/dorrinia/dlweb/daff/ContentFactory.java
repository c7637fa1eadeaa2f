package fr.dorrinia.dlweb.daff;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory pour les objets implementant l'interface {@link Content}. Elle permet d'ajouter le support de nouveaux types
 * d'enregistrement au sein ceux existants.
 *
 * @version DAFF/0.9.2
 */
public abstract class ContentFactory {
    /**
     * Created lazily by getFactory, which also registers it under the five standard type flags.
     */
    private static ContentFactory DEFAULT_FACTORY;
    private static Map<Byte, ContentFactory> FACTORY_MAP;

    /**
     * Enregistre une nouvelle <code>ContentFactory</code> dans le système. Cette factory sera alors utilisée à chaque accès à une
     * instance de <code>Content</code> de type <code>type</code>. Seuls les types négatifs sont acceptés.
     *
     * @param type Type de contenu de cette factory.
     * @param factory Nouvelle factory.
     *
     * @return <code>true</code> si l'insertion s'est correctement déroulée.
     */
    public static synchronized boolean addFactory(byte type, ContentFactory factory) {
        // Both static entry points create the map on demand, because either one may be called
        // first.
        if(FACTORY_MAP == null)
            FACTORY_MAP = Collections.synchronizedMap(new HashMap<Byte, ContentFactory>());

        // Only negative type bytes are accepted, so the standard flags 0, 1, 10, 11 and 20 can
        // never be bound to another factory.
        if(type < 0) {
            FACTORY_MAP.put(type, factory);
            return true;
        }

        return false;
    }

    /**
     * Accesseur pour la factory de type <code>type</code>. Les types standards du DAFF sont associés à la factory par défaut ;
     * <code>null</code> est renvoyé si aucune factory n'est associée au type demandé.
     *
     * @see ContentFactory#addFactory(byte, ContentFactory)
     *
     * @param type Type de contenu de la factory.
     *
     * @return Factory spécialisée dans la fabrication d'instances de <code>Content</code> de type <code>type</code>.
     */
    public static synchronized ContentFactory getFactory(byte type) {
        if(FACTORY_MAP == null)
            FACTORY_MAP = Collections.synchronizedMap(new HashMap<Byte, ContentFactory>());

        // The first call registers the default factory for every standard flag. Negative types
        // added before that call are left untouched.
        if(DEFAULT_FACTORY == null) {
            DEFAULT_FACTORY = new DefaultContentFactory();

            FACTORY_MAP.put(DAFFConstants.FORMAT_DESC_TYPE_FLAG, DEFAULT_FACTORY);
            FACTORY_MAP.put(DAFFConstants.DATA_TYPE_FLAG, DEFAULT_FACTORY);
            FACTORY_MAP.put(DAFFConstants.METADATA_YAML_TYPE_FLAG, DEFAULT_FACTORY);
            FACTORY_MAP.put(DAFFConstants.METADATA_JSON_TYPE_FLAG, DEFAULT_FACTORY);
            FACTORY_MAP.put(DAFFConstants.PURPOSE_DESC_TYPE_FLAG, DEFAULT_FACTORY);
        }

        // Returns null for any type not registered, including non-negative flags outside the
        // standard set.
        return FACTORY_MAP.get(type);
    }

    /** Constructeur protected utilisé par les extenseurs de <code>ContentFactory</code>. */
    protected ContentFactory() {
        // Rien à faire ici.
    };

    /**
     * Implementation de la méthode Factory. Cette méthode est celle qui doit être redéfinie par les implementations afin de
     * permettre la création de nouveaux objets <code>Content</code>.
     *
     * @param header En-tête de l'enregistrement. Indispensable pour la création d'un nouveau contenu.
     * @param data Données relatives à l'instance de <code>Content</code> à créer.
     *
     * @return Nouvelle instance de <code>Content</code>.
     * @throws IOException
     */
    public abstract Content<?> createContent(RecordHeader header, byte[] data) throws IOException;

    /**
     * Implementation par défaut de la factory d'instances de <code>Content</code>. Cette factory est utilisée pour instancier, par
     * défaut, les classes <code>Content</code> fournies avec cette implementation du DAFF.
     *
     * @version DAFF/0.9.2
     */
    static class DefaultContentFactory extends ContentFactory {
        @Override
        public Content<?> createContent(RecordHeader header, byte[] data) throws IOException {
            byte type = header.type();
            // Data is decompressed before the Content is built, so every Content from this factory
            // holds uncompressed bytes, as Content.getData documents.
            data = DAFFUtils.uncompress(data, header.compression());

            switch(type) {
                case DAFFConstants.FORMAT_DESC_TYPE_FLAG:
                    return new FormatContent(data);

                case DAFFConstants.PURPOSE_DESC_TYPE_FLAG:
                    return new PurposeContent(data);

                case DAFFConstants.METADATA_YAML_TYPE_FLAG:
                    return new MetadataYAMLContent(data);

                case DAFFConstants.METADATA_JSON_TYPE_FLAG:
                    return new MetadataJSONContent(data);

                case DAFFConstants.DATA_TYPE_FLAG:
                    return new DataContent(data);
            }

            // Reached for any type outside the five standard flags, after the decompression above
            // has already run.
            throw new IllegalArgumentException("This kind of Record is not supported by this ContentFactory.");
        }
    }
}
