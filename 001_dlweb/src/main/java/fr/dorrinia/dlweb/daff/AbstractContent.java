package fr.dorrinia.dlweb.daff;

/**
 * <i>Helper</i> pour la réalisation de l'interface {@link Content}.
 *
 * @version DAFF/0.9.2
 *
 * @param <C> Type du contenu.
 */
public abstract class AbstractContent<C> implements Content<C> {
	/**
	 * Held as given, not copied; getData returns this same array, so a caller's changes to it show
	 * through here.
	 */
	protected byte[] _data;

	protected AbstractContent(byte[] data) {
		_data = data;
	}

	@Override
	public byte[] getData() {
		return this._data;
	}

}
