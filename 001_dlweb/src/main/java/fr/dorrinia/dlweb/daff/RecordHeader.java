package fr.dorrinia.dlweb.daff;

/**
 * DAFF File Record header information.
 *
 */
public class RecordHeader {

	/**
	 * 1 magic byte + 1 type + 1 compression + 32 SHA-256 bytes + 8 length bytes = 43.
	 */
	public static final int HEADER_SIZE = 43;
	
	protected byte _type;
	protected byte _compression;
	protected String _id;
	protected long _size;
	
	/**
	 * Creates a new DAFF record header and checks its type and compression
	 * @param type - the record type
	 * @param compression - the content compression type
	 * @param theID - the record ID (as hexadecimal digits SHA-256)
	 * @param size - the whole size of the record
	 */
	public RecordHeader(final byte type, final byte compression, final String theID, final long size) throws DAFFException {
		_type = type;
		_compression = compression;
		_id = theID;
		_size = size;
		checkHeader();
	}

	public void checkHeader() throws DAFFException {
		// Check type (negative types are not checked)
		boolean unknownType = !(_type < 0);
		for (byte t : DAFFConstants.TYPE_FLAGS) {
			if (unknownType) {
				unknownType = (_type != t);
			}
		}
		if (unknownType) {
			throw new DAFFException("Illegal type.");
		}
		
		
		// Check compression
		boolean unknownCompression = true;
		// Compression must be one of COMPRESSION_FLAGS; unlike the type, negative values are not
		// exempt.
		for (byte c : DAFFConstants.COMPRESSION_FLAGS) {
			if (unknownCompression) {
				unknownCompression = (_compression != c);
			}
		}
		if (unknownCompression) {
			throw new DAFFException("Illegal compression.");
		}
	}
	
	public byte type() {
		return _type;
	}

	public byte compression() {
		return _compression;
	}

	public String id() {
		return _id;
	}

	public long size() {
		return _size;
	}
}
