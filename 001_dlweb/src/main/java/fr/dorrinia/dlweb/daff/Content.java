package fr.dorrinia.dlweb.daff;

/**
 * L'interface <code>Content</code> est utilisée à l'intérieur du format de paquetage DAFF afin de décrire le contenu (parfois
 * compressé) d'une archive DAFF. L'accès aux données se fait par la méthode {@link Content#getData()} alors qu'il est possible
 * de valider les données d'un contenu grâce à la méthode {@link Content#check()}.
 *
 * @see Content
 * @see AbstractContent
 * @see ContentFactory
 *
 * @version DAFF/0.9.2
 *
 * @param <C> Type de données manipulées par l'instance de <code>Content</code>.
 */
public interface Content<C> {
	/**
	 * Cette méthode permet d'accéder aux données brutes <i>décompressées</i> de l'enregistrement. On peut ainsi, par exemple,
	 * récupérer les bytes correspondant à un enregistrement de contenu et les traiter à la guise de l'utilisateur :
	 *
	 * <pre>
	 * <code>
	 * Record r = records.get(1);
	 * byte[] b = r.getData();
	 * ...
	 * </code>
	 * </pre>
	 *
	 * @return Un tableau de bytes contenant les données de l'enregistrement.
	 */
	public byte[] getData();

	/**
	 * Validation des données du contenu.
	 *
	 * @throws DAFFException Problèmes survenus lors de la validation.
	 */
	public void check() throws DAFFException;

	/**
	 * Cette méthode permet d'accéder à une abstraction des données brutes contenues dans l'enregistrement. Ainsi, si l'on accède au
	 * contenu d'un enregistrement de descriptif de format grâce à cette méthode, nous obtiendrons directement une instance de
	 * <code>String</code>.
	 *
	 * @return Instance d'objet (seul le type fonctionnel est explicité, pas le type réel).
	 */
	public C get();
}
