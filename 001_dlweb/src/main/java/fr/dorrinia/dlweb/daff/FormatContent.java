package fr.dorrinia.dlweb.daff;

/**
 * Implementation de l'interface {@link Content} pour des contenus DAFF dont le type vaut
 * {@link DAFFConstants#FORMAT_DESC_TYPE_FLAG DAFFConstants.FORMAT_DESC_TYPE_FLAG}.
 *
 * @version DAFF/0.9.2
 */
public class FormatContent extends AbstractContent<String> {
    private String _description;

    protected FormatContent(byte[] data) {
        super(data);
        _description = null;
    }

    @Override
    public void check() {
        // Aucune vérification effectuée.
    }

    @Override
    public String get() {
        return this.getDescription();
    }

    /**
     * Decoded on the first call with DAFFUtils.dataToString and then cached, so later calls return
     * the same String even if the byte array has changed since.
     */
    public String getDescription() {
        if(_description == null)
            _description = DAFFUtils.dataToString(this._data);

        return _description;
    }
}
