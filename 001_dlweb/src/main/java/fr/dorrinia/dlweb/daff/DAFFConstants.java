package fr.dorrinia.dlweb.daff;

/**
 * Cette interface définit un certain nombre de constantes qui permettent de faciliter l'utilisation du format mais aussi de
 * factoriser un certain nombre d'informations identifiant des types ou des versions de DAFF par exemple.
 *
 * @version DAFF/0.9.2
 */
public interface DAFFConstants {
	// Les flags de type peuvent aller de 0 à 255 (bien sur)
	/** Défini pour les enregistrements de type
	 *  {@link fr.dorrinia.dlweb.daff.Record#FORMAT_DESC_TYPE_FLAG Format Description Record};. */
	public static final byte FORMAT_DESC_TYPE_FLAG = 0;
	/** Défini pour les enregistrements de type
	 *  {@link fr.dorrinia.dlweb.daff.Record#PURPOSE_DESC_TYPE_FLAG Purpose Description Record}. */
	public static final byte PURPOSE_DESC_TYPE_FLAG = 1;
	/** Défini pour les enregistrements de type
	 *  {@link fr.dorrinia.dlweb.daff.Record#METADATA_YAML_TYPE_FLAG Metadata YAML Record}. */
	public static final byte METADATA_YAML_TYPE_FLAG = 10;
	/**
	 * On disk a flag is one unsigned byte, 0 to 255. In Java, values above 127 read as negative
	 * bytes, which is the range ContentFactory.addFactory reserves for added types.
	 */
	public static final byte METADATA_JSON_TYPE_FLAG = 20;
	/** Défini pour les enregistrements de type
	 *  {@link fr.dorrinia.dlweb.daff.Record#DATA_TYPE_FLAG Data Record}. */
	public static final byte DATA_TYPE_FLAG = 11;

	/**
	 * Flags are listed in declaration order, not numeric order: 0, 1, 10, 20, 11.
	 */
	public static final byte[] TYPE_FLAGS = {
        FORMAT_DESC_TYPE_FLAG, PURPOSE_DESC_TYPE_FLAG,
        METADATA_YAML_TYPE_FLAG, METADATA_JSON_TYPE_FLAG,
        DATA_TYPE_FLAG,
	};

	public static final String FORMAT_DESC_TYPE_STR = "Format Description Record";
	public static final String PURPOSE_DESC_TYPE_STR = "Purpose Description Record";
	public static final String METADATA_YAML_TYPE_STR = "Metadata YAML Record";
	public static final String METADATA_JSON_TYPE_STR = "Metadata JSON Record";
	public static final String DATA_TYPE_STR = "Data Record";

	// Les flags de compression peuvent aller de 0 à 255 (bien sur)
	/** Défini pour les enregistrements n'étant pas compressés. */
	public static final byte RAW_COMPRESSION_FLAG = 0;
	/** * Défini pour les enregistrements étant compressés selon l'algorithme de DEFLATE (GZIP sans
	    * header). */
	public static final byte DEFLATE_COMPRESSION_FLAG = 1;
	/** * Défini pour les enregistrements étant compressés selon l'algorithme de GZIP. */
	public static final byte GZIP_COMPRESSION_FLAG = 2;
	/** * Défini pour les enregistrements étant compressés selon l'algorithme de BZIP2. */
	public static final byte BZIP2_COMPRESSION_FLAG = 3;

	/**
	 * DEFLATE_COMPRESSION_FLAG is handled in DAFFUtils with InflaterInputStream and
	 * DeflaterOutputStream, so its data carries the zlib wrapper.
	 */
	public static final byte[] COMPRESSION_FLAGS = {
		RAW_COMPRESSION_FLAG, DEFLATE_COMPRESSION_FLAG,
		GZIP_COMPRESSION_FLAG, BZIP2_COMPRESSION_FLAG,
	};

	public static final String RAW_COMPRESSION_STR = "Raw Compression";
	public static final String DEFLATE_COMPRESSION_STR = "Deflate Compression";
	public static final String GZIP_COMPRESSION_STR = "GZIP Compression";
	public static final String BZIP2_COMPRESSION_STR = "BZIP2 Compression";

	/**
	 * Valeur de la version courante des enregistrements ajoutés à l'archive. Une bonne connaissance des versions de DAFF est
	 * indispensable afin d'interpreter correctement les fichiers ainsi packagés.
	 */
	public static final String DAFF_CURRENT_VERSION = "DAFF/0.9.2";
}
