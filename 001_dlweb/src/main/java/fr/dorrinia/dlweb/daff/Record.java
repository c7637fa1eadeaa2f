package fr.dorrinia.dlweb.daff;

import java.io.IOException;

/**
 * DAFF File Record not streamable.
 *
 */
public class Record extends RecordHeader {

	private String _fileURI;
	private long _offset;
	private byte[] _rawContent;
	private Content<?> _content;
	
	/**
	 * A null fileURI is stored as "" so that messages and toString never show null.
	 */
	public Record(final byte[] rawContent, final String fileURI, final long offset, final byte type, final byte compression, final String id, final long size) throws DAFFException {
		super(type, compression, id, size);
		_fileURI = fileURI;
		if (_fileURI == null)
			_fileURI = "";
		_offset = offset;
		_rawContent = rawContent;
		_content = null;
	}
	
	/**
	 * Checks the SHA-256 and the content (which can throw exception).
	 */
	public void check() throws DAFFException, IOException {
		// Check SHA-256
		String sha256 = DAFFUtils.computeSHA256(internalContent().getData());
		// The record id must equal the hex SHA-256 of the content data, computed here on every
		// call.
		if (!id().equals(sha256)) {
			throw new DAFFException("Invalid SHA-256 for record at offset " + _offset + " in file " + _fileURI);
		}
		
		// Check the content with the specific Content class
		internalContent().check();
	}
	
	public byte[] getRawContent() {
		return _rawContent;
	}
	
	/**
	 * Create the content from the raw bytes if not yet created and return it.
	 */
	protected Content<?> internalContent() throws IOException {
		if (_content == null) {
			// Built lazily once, by the factory registered for this record's type.
			_content = ContentFactory.getFactory(type()).createContent(this, _rawContent);
		}
		return _content;
	}
	
	/**
	 * Access the content. If it's the first time, the content is build from the raw file bytes.
	 */
	public Content<?> content() throws IOException {
		return internalContent();
	}

	/**
	 * Serialize the record into a byte array.
	 */
	public byte[] serialize() {
		// The array is the 43-byte header plus the raw content; _size may hold the whole record size.
		byte[] out = new byte[HEADER_SIZE + _rawContent.length];
		int offset = 0;

		// COMMON RECORD HEADER
		// Magic header
		out[offset++] = 0x52;
		// 1-byte Type
		out[offset++] = _type;
		// 1-byte Compression type
		out[offset++] = _compression;
		// 32-bytes SHA256 ID of the content
		byte[] idBytes = DAFFUtils.stringShaHexToByteArray(_id);
		System.arraycopy(idBytes, 0, out, offset, idBytes.length);
		offset += idBytes.length;
		// 8-bytes Content length
		DAFFUtils.writeLong(Long.reverseBytes(_rawContent.length), out, offset);	// Need to reverse the bytes
		offset += 8;
		
		// DATA
		System.arraycopy(_rawContent, 0, out, offset, _rawContent.length);
		
		return out;
	}
	
	/**
	 * Return the uri of the record, usually a file URI or an empty string.
	 */
	public String getURI() {
		return _fileURI;
	}
	
	/**
	 * Return the byte offset of the record in a given file URI.
	 */
	public long getOffset() {
		return _offset;
	}

	/**
	 * Return a representation of the object
	 */
	public String toString() {
		return "<Record daffFile='" + _fileURI +"' recordOffset='" + _offset + "' type='" + _type + "' compression='" + _compression + "' sha256='" + _id + "' contentSize='" + _size + "'/>"; 
	}

}
