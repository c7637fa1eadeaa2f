package fr.dorrinia.dlweb.daff;

/**
 * Cette interface définit un certain nombre de constantes qui ont été identifiées comme utiles pour l'apport de méta-données
 * concernant le contexte de production de données au sein d'un paquetage DAFF. A noter que ce mode de description ne se veut pas
 * exhaustif et, loin de là : il est prévu pour permettre la production de mécanismes de description et, surtout, le stockage de
 * méta-données produites en amont de l'archive.
 * <p>
 * Cette classe a un rôle de facilitateur lors de l'implementation de certaines parties du système de packaging. Elle est utilisée
 * au coeur de <code>MetadataYAMLContent</code> ou de <code>MetadataJSONContent</code>.
 *
 * @see fr.dorrinia.dlweb.daff.MetadataJSONContent
 * @see fr.dorrinia.dlweb.daff.MetadataYAMLContent
 *
 * @version DAFF/0.9.2
 */
public interface MetadataConstants {
	/** Champ utilisé dans l'export YAML pour indiquer si la page est active pour le robot. */
	public static final String ACTIVE_KEY = "active";
	/** Champ utilisé dans l'export YAML pour indiquer si la page est active pour le robot. */
	public static final String ACTIF_KEY = "actif";
	/** Champ utilisé dans l'export YAML pour indiquer le jeu de caractères de la ressource. */
	public static final String CHARSET_KEY = "charset";
	/** Champ utilisé dans l'export YAML pour un commentaire. */
	public static final String COMMENT_KEY = "comment";
	/** Champ utilisé dans l'export YAML pour le contenu. */
	public static final String CONTENT_KEY = "content";
	/** Champ utilisé dans l'export YAML pour indiquer le status de la session de crawl. */
	public static final String CRAWL_SESSION_STATUS_KEY = "crawl_session";
	/** Champ utilisé dans l'export YAML pour indiquer la date de crawl pour la ressource courante. */
	public static final String DATE_KEY = "date";
	/** Champ utilisé dans l'export YAML pour indiquer la profondeur d'inlining d'une ressource. */
	public static final String INLINE_LEVEL_KEY = "inline_level";
	/** Champ utilisé dans l'export YAML pour indiquer l'IP de la ressource au moment du crawl. */
	public static final String IP_KEY = "ip";
	/** Champ utilisé dans l'export YAML pour indiquer la profondeur du crawl pour la ressource courante. */
	public static final String LEVEL_KEY = "level";
	/** Champ utilisé dans l'export YAML pour indiquer la taille de la ressource. */
	public static final String LENGTH_KEY = "length";
	/** Champ utilisé dans l'export YAML pour indiquer l'emplacement de la ressource dans
	 * l'archive. */
	public static final String LOCATION_KEY = "location";
	/** Champ utilisé dans l'export YAML pour indiquer si la ressource est une page. */
	public static final String PAGE_KEY = "page";
	/**
	 * Champ utilisé dans l'export YAML pour indiquer le status lors du crawl de la ressource
	 * courante.
	 */
	public static final String STATUS_KEY = "status";
	/** Champ utilisé dans l'export YAML pour indiquer type mime de la ressource. */
	public static final String TYPE_KEY = "type";
	/** Champ utilisé dans l'export YAML pour indiquer l'URL d'accès à la ressource courante. */
	public static final String URL_KEY = "url";

	/** Valeur de status lors du déroulement normal d'un fetch. */
	public static final String STATUS_OK = "ok";
	/** Valeur de status lors d'une redirection. */
	public static final String STATUS_REDIRECTION = "redirection";
	/** Valeur de status lors d'une erreur de requête. */
	public static final String STATUS_REQUEST_ERROR = "request_error";
	/** Valeur de status lors de l'accès à une ressource lors de laquel une erreur serveur (type 5XX) est
	 * retournée. */
	public static final String STATUS_SERVER_ERROR = "server_error";
	/** Valeur de status lors de l'accès à une ressource dont le code HTTP vaut 1XX. */
	public static final String STATUS_INFO = "info";
	/** Valeur de status lors de l'accès à une ressource ignorée par la politique de fetching. */
	public static final String STATUS_IGNORED = "ignored";
	/**
	 * Valeur de status lors de l'accès à une ressource dont le SHA-256 n'a pas changé depuis le dernier
	 * accès.
	 */
	public static final String STATUS_UNCHANGED = "unchanged";
}
