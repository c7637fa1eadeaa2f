/*
 * Tests the DAFF reader and writer in memory. Records are written with writeDAFFRecord into a byte
 * array and read back through a DataInputStream, either as whole records or as streams. The
 * helpers build each record with the SHA-256 of the uncompressed data as its id and the compressed
 * length as its size, which is what check() verifies. The tests cover every compression flag,
 * header filtering with counters, the R mark, serialization, streaming above a size threshold and
 * copying a streamed record. Truncated input must end in EOFException.
 */
package fr.dorrinia.dlweb.daff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.dorrinia.dlweb.daff.DAFFUtils.DAFFCounter;
import fr.dorrinia.dlweb.daff.DAFFUtils.DAFFHeaderFilter;
import fr.dorrinia.dlweb.daff.Record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class DAFFUtilsTest implements DAFFConstants {

	static final byte[] DATA = "some archived bytes, some archived bytes, some archived bytes".getBytes();

	/**
	 * The data is compressed with the given flag; the id is taken over the original data and the
	 * size over the compressed bytes. The two source arguments are null and -1, as in DAFFExample.
	 */
	static Record record(byte type, byte compression, byte[] data) throws IOException {
		byte[] raw = DAFFUtils.compress(data, compression);
		return new Record(raw, null, -1, type, compression, DAFFUtils.computeSHA256(data), raw.length);
	}

	/**
	 * No version is written, so these archives start directly with records and readers skip
	 * readDAFFVersion.
	 */
	static byte[] archive(Record... records) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Record r : records)
			DAFFUtils.writeDAFFRecord(r, new DataOutputStream(bos));
		return bos.toByteArray();
	}

	static DataInputStream in(byte[] bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * Reads one byte at a time until -1, so it exercises the single-byte read of the content
	 * streams.
	 */
	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int b = is.read(); b != -1; b = is.read())
			bos.write(b);
		return bos.toByteArray();
	}

	@Test
	public void archiveRoundTripWithEveryCompression() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		DAFFUtils.writeDAFFVersion(DAFF_CURRENT_VERSION, out);
		DAFFUtils.writeDAFFFormatRecord(out);
		// One data record per compression flag, all holding the same DATA.
		for (byte compression : COMPRESSION_FLAGS)
			DAFFUtils.writeDAFFRecord(record(DATA_TYPE_FLAG, compression, DATA), out);

		DataInputStream in = in(bos.toByteArray());
		assertEquals(DAFF_CURRENT_VERSION, DAFFUtils.readDAFFVersion(in));
		// The format record follows the version, and its text describes the 43-byte record header.
		Record format = DAFFUtils.readDAFFRecord(in, "mem", 0);
		format.check();
		assertTrue(((String)format.content().get()).contains("43-byte header"));
		for (byte compression : COMPRESSION_FLAGS) {
			Record r = DAFFUtils.readDAFFRecord(in, "mem", 0);
			assertEquals(compression, r.compression());
			r.check();
			assertArrayEquals(DATA, (byte[])r.content().get());
		}
		// null marks a clean end of stream after the last record.
		assertNull(DAFFUtils.readDAFFRecord(in, "mem", 0));
		// uncompress honours offset and length: with raw compression, 2 bytes from offset 1 of
		// {1,2,3,4} give {2,3}.
		assertArrayEquals(new byte[] { 2, 3 }, DAFFUtils.uncompress(new byte[] { 1, 2, 3, 4 }, 1, 2, RAW_COMPRESSION_FLAG));
	}

	@Test
	public void checkRefusesAnIdThatIsNotTheContentSha() throws IOException {
		// The stored bytes are valid, but the id is hashed from other text, so check() must fail
		// on the digest.
		Record r = new Record(DATA, "mem", 7, DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG,
			DAFFUtils.computeSHA256("other".getBytes()), DATA.length);
		try {
			r.check();
			fail();
		} catch (DAFFException e) {
			assertTrue(e.getMessage().startsWith("Invalid SHA-256"));
		}
	}

	@Test(timeout = 20000)
	public void filterSkipsRecordsAndCounters() throws IOException {
		byte[] json = "{}".getBytes();
		// Two raw records, DATA followed by a JSON object; only the second passes the filter.
		DataInputStream in = in(archive(record(DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG, DATA),
			record(METADATA_JSON_TYPE_FLAG, RAW_COMPRESSION_FLAG, json)));
		DAFFCounter records = new DAFFCounter(0);
		DAFFCounter bytes = new DAFFCounter(0);
		DAFFHeaderFilter onlyJson = new DAFFHeaderFilter() {
			public boolean passFilter(byte type, byte compression, String sha256, long size) {
				return type == METADATA_JSON_TYPE_FLAG;
			}
		};

		// The filter sees only header fields, so the DATA record is skipped by its header and the
		// JSON record is returned.
		Record r = DAFFUtils.readDAFFRecordWithFilter(in, "mem", 0, onlyJson, records, bytes);

		assertArrayEquals(json, r.getRawContent());
		// The counters include the skipped record. That makes 2 records and 2*43 header bytes plus
		// DATA.length plus 2 payload bytes.
		assertEquals(2, records.getValue());
		assertEquals(2 * 43 + DATA.length + json.length, bytes.getValue());

		ByteArrayOutputStream many = new ByteArrayOutputStream();
		// 100000 empty records come before the match; the timeout bounds how long skipping them
		// may take.
		byte[] empty = archive(record(DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG, new byte[0]));
		for (int i = 0; i < 100000; i++)
			many.write(empty);
		many.write(archive(record(METADATA_JSON_TYPE_FLAG, RAW_COMPRESSION_FLAG, json)));
		assertArrayEquals(json, DAFFUtils.readDAFFRecordWithFilter(in(many.toByteArray()), "mem", 0, onlyJson, null, null).getRawContent());
		assertEquals(METADATA_JSON_TYPE_FLAG, DAFFUtils.readDAFFStreamableRecordWithFilter(in(many.toByteArray()), onlyJson, null, null).type());

		// Cutting the archive to 50 bytes keeps the 43-byte header but shortens the payload.
		// Skipping must then raise EOFException rather than return null.
		byte[] truncated = Arrays.copyOf(archive(record(DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG, DATA)), 50);
		try {
			DAFFUtils.readDAFFRecordWithFilter(in(truncated), "mem", 0, onlyJson, null, null);
			fail();
		} catch (EOFException e) {
		}
		try {
			DAFFUtils.readDAFFStreamableRecordWithFilter(in(truncated), onlyJson, null, null);
			fail();
		} catch (EOFException e) {
		}
	}

	@Test
	public void headerWithoutRMarkThrows() {
		// A 43-byte header whose first byte is 'X' instead of the R mark; the error message names
		// the R mark.
		byte[] header = new byte[43];
		header[0] = 'X';
		try {
			DAFFUtils.readDAFFRecord(in(header), "mem", 0);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("R mark"));
		}
	}

	@Test
	public void serializedRecordReadsBackUnchanged() throws IOException {
		byte[] bytes = archive(record(DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG, DATA));
		// serialize() must reproduce exactly the bytes the writer produced, header included, and
		// the copy must still pass check().
		byte[] serialized = DAFFUtils.readDAFFRecord(in(bytes), "mem", 0).serialize();

		assertArrayEquals(bytes, serialized);
		DAFFUtils.readDAFFRecord(in(serialized), "mem", 0).check();
	}

	@Test(timeout = 10000)
	public void streamedRecordsDecompressAndCloseAtTheNextRecord() throws IOException {
		byte[] small = "small".getBytes();
		Record big = record(DATA_TYPE_FLAG, BZIP2_COMPRESSION_FLAG, DATA);
		DataInputStream in = in(archive(record(DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG, small), big,
			record(DATA_TYPE_FLAG, GZIP_COMPRESSION_FLAG, DATA), record(DATA_TYPE_FLAG, RAW_COMPRESSION_FLAG, small)));
		// The threshold equals the bzip2 record's compressed size. The small raw record before it
		// stays a plain Record, and the bzip2 record, at the threshold, comes back as a
		// StreamableRecord.
		long threshold = big.getRawContent().length;

		assertTrue(DAFFUtils.readDAFFRecord(in, "mem", 0, threshold) instanceof Record);
		StreamableRecord streamed = (StreamableRecord)DAFFUtils.readDAFFRecord(in, "mem", 0, threshold);
		// The content stream decompresses bzip2 on the fly, giving back DATA.
		assertArrayEquals(DATA, readAll(streamed.getContentStream()));

		// Only one byte of the gzip record is read. close() must skip the rest so that the next
		// read starts at the following header, as the last record shows.
		StreamableRecord gzip = DAFFUtils.readDAFFStreamableRecord(in);
		assertEquals(DATA[0], gzip.getContentStream().read());
		gzip.close();
		assertArrayEquals(small, (byte[])DAFFUtils.readDAFFRecord(in, "mem", 0).content().get());

		// For a truncated streamed record, both close(), which skips the remaining payload, and
		// reading the original bytes must hit EOFException.
		byte[] truncated = Arrays.copyOf(archive(big), 50);
		try {
			DAFFUtils.readDAFFStreamableRecord(in(truncated)).close();
			fail();
		} catch (EOFException e) {
		}
		try {
			DAFFUtils.readDAFFStreamableRecord(in(truncated)).getOriginalStream().readContentBytes();
			fail();
		} catch (EOFException e) {
		}
	}

	@Test
	public void writeStreamableRecordCopiesOnlyAnUnreadRecord() throws IOException {
		// An untouched streamed record is copied byte for byte, header and compressed payload.
		byte[] bytes = archive(record(DATA_TYPE_FLAG, GZIP_COMPRESSION_FLAG, DATA));
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		DAFFUtils.writeDAFFStreamableRecord(DAFFUtils.readDAFFStreamableRecord(in(bytes)), new DataOutputStream(copy));
		assertArrayEquals(bytes, copy.toByteArray());

		StreamableRecord consumed = DAFFUtils.readDAFFStreamableRecord(in(bytes));
		// Reading even one byte consumes the payload, after which writeDAFFStreamableRecord
		// refuses with a message about it being consumed.
		consumed.getContentStream().read();
		try {
			DAFFUtils.writeDAFFStreamableRecord(consumed, new DataOutputStream(new ByteArrayOutputStream()));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("consumed"));
		}
	}
}
