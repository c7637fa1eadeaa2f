/*
 * Builds a small DAFF archive in a file, either the path given as the first argument or a new temp
 * file, then reads it back record by record, checks each record and prints its decoded content.
 * The data record stores the gzip-compressed page, but its id is the SHA-256 of the uncompressed
 * bytes. The YAML metadata record refers to that same id in its content field. Last, it prints the
 * plain text extracted from an HTML fragment.
 */
package fr.dorrinia.dlweb.example;

import fr.dorrinia.dlweb.daff.DAFFConstants;
import fr.dorrinia.dlweb.daff.DAFFUtils;
import fr.dorrinia.dlweb.daff.Record;
import fr.dorrinia.dlweb.utils.HtmlUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Example: writes a small DAFF archive, reads it back and checks each record, then extracts the
 * text of an HTML page.
 */
public class DAFFExample implements DAFFConstants {

	public static void main(String[] args) throws Exception {
		File file = args.length > 0 ? new File(args[0]) : File.createTempFile("example", ".daff");
		byte[] data = "<html><body><p>Hello, archive</p></body></html>".getBytes("UTF-8");
		String dataId = DAFFUtils.computeSHA256(data);
		byte[] gzipped = DAFFUtils.compress(data, GZIP_COMPRESSION_FLAG);
		byte[] metadata = ("url: http://www.example.com/\ndate: 2026-12-12T10:00:00Z\ncontent: " + dataId
			+ "\nstatus: ok\n").getBytes("UTF-8");

		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// The version is written first and the format record second, so a reader must call
		// readDAFFVersion before its first readDAFFRecord.
		DAFFUtils.writeDAFFVersion(DAFF_CURRENT_VERSION, out);
		DAFFUtils.writeDAFFFormatRecord(out);
		DAFFUtils.writeDAFFRecord(new Record(gzipped, null, -1, DATA_TYPE_FLAG, GZIP_COMPRESSION_FLAG, dataId, gzipped.length), out);
		DAFFUtils.writeDAFFRecord(new Record(metadata, null, -1, METADATA_YAML_TYPE_FLAG, RAW_COMPRESSION_FLAG,
			DAFFUtils.computeSHA256(metadata), metadata.length), out);
		out.close();

		DataInputStream in = new DataInputStream(new FileInputStream(file));
		System.out.println("Version: " + DAFFUtils.readDAFFVersion(in));
		// readDAFFRecord returns null at the end of the stream, which ends the loop. The format
		// record written above is read, checked and printed like the other records.
		for (Record r = DAFFUtils.readDAFFRecord(in, file.getPath(), 0); r != null; r = DAFFUtils.readDAFFRecord(in, file.getPath(), 0)) {
			r.check();
			// The format record yields a String, a metadata record a Map and a data record the
			// uncompressed byte[], so only the byte arrays need decoding as UTF-8 before printing.
			Object content = r.content().get();
			System.out.println("Record of type " + r.type() + ": "
				+ (content instanceof byte[] ? new String((byte[])content, "UTF-8") : content));
		}
		in.close();

		System.out.println(HtmlUtils.stripHtml("<h1>Title</h1><p>Hello   <b>world</b> <a href=\"http://www.example.com/\">link</a></p>"));
	}
}
