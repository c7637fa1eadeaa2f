package fr.dorrinia.dlweb.daff;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.tools.bzip2.CBZip2InputStream;

/**
 * Can be used to stream the contents of DAFF records.
 * 
 */
public class StreamableRecord extends RecordHeader implements DAFFConstants {

	public static class BoundedInputStream extends FilterInputStream {
		long _length;
		long _read;
		
		/**
		 * Creates a FilteredInputStream of maximum length that can be read from the input Stream.
		 */
		BoundedInputStream(final InputStream in, final long length) {
			super(in);
			_length = length;
			_read = 0L;
		}
		
		public int read() throws IOException {
			// Never reads past _length, so the next record in the shared stream stays in place.
			if (_read < _length) { // Absolute safety living down here
				int byteRead = super.read();
				if (byteRead != -1) ++_read;
				return byteRead;
			}
			else return -1;
		}

		public int read(final byte[] b, final int off, final int len) throws IOException {
			if (_read < _length) { // Absolute safety living down here
				// Caps len at the bytes remaining; the cast is guarded because the remainder may
				// exceed the int range.
				final int max = (_length - _read < Integer.MAX_VALUE) ? Math.min(len, (int)(_length - _read)) : len;
				int byteRead = super.read(b, off, max);
				// An end-of-stream -1 from the wrapped stream is not counted.
				if (byteRead > 0) _read += byteRead;
				return byteRead;
			}
			else return -1;
		}
		
		public int read(final byte[] b) throws IOException {
			return this.read(b, 0, b.length);
		}
		
		public long skip(final long n) throws IOException {
			if (_read < _length) { // Absolute safety living down here
				final long skipped = super.skip(Math.min(n, _length-_read));
				_read += skipped;
				return skipped;
			}
			else return 0L;
		}
		
		public boolean markSupported() {
			return false;
		}
		
		public void close() throws IOException {
			// Closing only skips to the end of this record and leaves the wrapped stream open for
			// the records that follow.
			skipContentBytes();
		}
		
		public void skipContentBytes() throws IOException {
			while (_read < _length) {
				// skip may return 0 anywhere; read() then moves one byte on or tells the end of stream.
				if (skip(_length - _read) == 0 && read() == -1)
					throw new EOFException("Record content ends before its declared length.");
			}
		}

		public void readContentBytes() throws IOException {
			byte buffer[] = new byte[1024*1024];
			while (_read < _length) {
				if (read(buffer) == -1)
					throw new EOFException("Record content ends before its declared length.");
			}
		}
		
		public boolean isAlreadyConsumed() {
			// Reports true once any byte has been read or skipped; an empty record never counts as
			// consumed.
			return _length != 0L && _read != 0L;
		}
	}
	

	
	/** Buffer size in bytes for calls to read on compressed streams */
	protected static int BUFFER_SIZE = 4096;
	
	/** InputStream bounded to the record's content length */
	private BoundedInputStream _boundedStream;
	
	/** Reference to user stream for bounded stream consumption verification */
	private InputStream _userStream;
	
	/**
	 * Creates a new DAFF record, see super class for details on information retrieval and checkings.
	 * @param in - InputStream from which the record is read after the header
	 * @param type - Content type (few values)
	 * @param compression - Compression type (few values)
	 * @param sha256 - hexadecimal SHA-256 identifier
	 * @param contentSize - Record size in bytes, including the header
	 * @throws DAFFException - If the header is malformed. 
	 * 
	 */
	public StreamableRecord(final InputStream inputStream, final byte type, final byte compression, final String sha256, final long contentSize) throws DAFFException {
		super(type, compression, sha256, contentSize);
		// The size passed in includes the header, so the content length is the size minus 43.
		_boundedStream = new BoundedInputStream(inputStream, contentSize - RecordHeader.HEADER_SIZE);
		_userStream = null;
	}
	
	public InputStream getContentStream() throws IOException {
		if (_userStream == null) {
			// A decompressing stream cannot start mid-record, so a stream already read from is
			// refused.
			if (_boundedStream.isAlreadyConsumed()) {
				throw new IOException("StreamableRecord's original stream has alreay been consumed.");
			}
			// Any other compression value leaves the result null.
			switch (compression()) {
				case RAW_COMPRESSION_FLAG:
					_userStream = _boundedStream;
					break;
				case DEFLATE_COMPRESSION_FLAG:
					// The Inflater is ours, so it is ended when the stream is closed.
					_userStream = new InflaterInputStream(_boundedStream, new Inflater(), BUFFER_SIZE) {
						public void close() throws IOException { inf.end(); super.close(); }
					};
					break;
				case GZIP_COMPRESSION_FLAG:
					_userStream = new GZIPInputStream(_boundedStream, BUFFER_SIZE);
					break;
				case BZIP2_COMPRESSION_FLAG:
					_userStream = new CBZip2InputStream(_boundedStream);
					break;
			}
		}
		return _userStream;
	}
	
	public BoundedInputStream getOriginalStream() {
		return _boundedStream;
	}
	
	/**
	 * Closes the decoder first, then skips whatever content is left so the underlying stream sits
	 * at the next record.
	 */
	public void close() throws IOException {
		if (_userStream != null) {
			_userStream.close();
		}
		_boundedStream.close();
	}
	
	public long getReadByteCount() {
		return _boundedStream._read;
	}
}
