/*
 * Tests FileUtils for writing, appending and reading text, copying with a SHA-256 computed on the
 * way, emptying or deleting a directory tree and formatting sizes. It also tests FileCopy's
 * recovery of SHA digests written by old_hex2string, which can be longer than 64 digits.
 */
package fr.dorrinia.dlweb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

  static final String SHA_OF_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void spewSlurpCopyAndSha() throws IOException {
    File a = tmp.newFile("a.txt");
    File b = tmp.newFile("b.txt");
    FileUtils.spew(a, "a");
    FileUtils.spew(b, "b");
    // With true, spew appends instead of replacing, so b holds 'bc'.
    FileUtils.spew(b, "c", true);
    assertEquals("bc", FileUtils.slurp(b));

    File joined = new File(tmp.getRoot(), "joined.txt");
    // Copying concatenates the sources in list order, so 'a' then 'bc' gives the 3 bytes 'abc'.
    // The returned digest must match the one computed from the written file.
    FileCopy copy = FileUtils.copy(Arrays.asList(a, b), joined);
    assertEquals(3, copy.size);
    assertEquals(SHA_OF_ABC, copy.sha256);
    assertEquals(SHA_OF_ABC, FileUtils.getSha256(joined));

    File streamed = new File(tmp.getRoot(), "streamed.txt");
    FileCopy streamCopy = FileUtils.copy(new ByteArrayInputStream("abc".getBytes()), streamed);
    assertEquals(SHA_OF_ABC, streamCopy.sha256);
    assertEquals("abc", FileUtils.slurp(streamed));

    // Forcing one-byte reads splits each two-byte UTF-8 character across reads, and slurp must
    // still decode it whole.
    ByteArrayInputStream oneByteReads = new ByteArrayInputStream("\u00e9t\u00e9".getBytes("UTF-8")) {
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, 1);
      }
    };
    assertEquals("\u00e9t\u00e9", FileUtils.slurp(oneByteReads));
  }

  @Test
  public void cleanDirAndForceDeleteATree() throws IOException {
    File dir = tmp.newFolder("tree");
    File sub = new File(dir, "sub");
    sub.mkdirs();
    FileUtils.spew(new File(sub, "f.txt"), "x");

    // cleanDir removes the contents but keeps the directory, while forceDelete removes the
    // directory with everything under it.
    FileUtils.cleanDir(dir);
    assertTrue(dir.isDirectory());
    assertEquals(0, dir.list().length);

    sub.mkdirs();
    FileUtils.forceDelete(dir);
    assertFalse(dir.exists());
  }

  @Test
  public void formatSizeGivesValueAndUnit() {
    // Below 1 KB the value is plain bytes; above it there are two decimals in the largest unit
    // that fits, so 1536 gives 1.50 KB and 5/4 of a TB gives 1.25 TB.
    assertEquals("512 B", FileUtils.formatSize(512));
    assertEquals("1.50 KB", FileUtils.formatSize(1536));
    assertEquals("2.00 MB", FileUtils.formatSize(2 * FileUtils.ONE_MB));
    assertEquals("3.00 GB", FileUtils.formatSize(3 * FileUtils.ONE_GB));
    assertEquals("1.25 TB", FileUtils.formatSize(5 * FileUtils.ONE_TB / 4));
  }

  @Test
  public void fixBadShaRecoversAnOldHexDigest() throws Exception {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest("page".getBytes());
    String bad = FileCopy.old_hex2string(digest);
    assertEquals(66, bad.length()); // two bytes of 0xf1..0xff are written with an extra zero

    // fixBadSha returns candidate hex strings, among them the correct digest; a valid 64-digit
    // digest comes back as the only candidate.
    List<String> candidates = FileCopy.fixBadSha(bad);
    assertTrue(candidates.contains(StringUtils.toHexString(digest)));
    assertEquals(Arrays.asList(SHA_OF_ABC), FileCopy.fixBadSha(SHA_OF_ABC));
  }
}
