package fr.dorrinia.dlweb.daff;

/**
 * Implementation de l'interface {@link Content} pour des contenus DAFF dont le type vaut
 * {@link DAFFConstants#DATA_TYPE_FLAG DAFFConstants.DATA_TYPE_FLAG}.
 *
 * @version DAFF/0.9.2
 */
public class DataContent extends AbstractContent<byte[]> {

    protected DataContent(byte[] data) {
        super(data);
    }

    /**
     * Data records are accepted as they are, and get returns the same array as getData, not a
     * copy.
     */
    @Override
    public void check() {
        // Aucune vérification effectuée.
    }

    @Override
    public byte[] get() {
        return this.getData();
    }
}
