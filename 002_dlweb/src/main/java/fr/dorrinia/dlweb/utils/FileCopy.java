/*
 * Holds the byte count and SHA-256 digest of copied data, in raw and hex form, and rebuilds
 * 64-character hex digests from longer strings by removing surplus '0' characters that precede an
 * 'f'.
 */
package fr.dorrinia.dlweb.utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileCopy {

  public final long size;
  public final String sha256;
  public final byte[] sha256Bytes;

  public FileCopy(long size, byte[] digest) {
    this.size = size;
    this.sha256Bytes = digest;
    this.sha256 = StringUtils.toHexString(digest);
  }

  /**
   * digest() finishes the hash and resets the MessageDigest.
   */
  public FileCopy(long size, MessageDigest messageDigest) {
    this(size, messageDigest.digest());
  }

  /**
   * A byte from -1 to -15 gets a '0' pad before its two-character hex form, so -1 becomes 0ff;
   * such bytes add one character starting with "0f".
   */
  public static String old_hex2string(byte[] digest) {
    final StringBuilder builder = new StringBuilder();
    for (byte b : digest) {
      int v = b < 0 ? -b : b;
      if (v < 16) {
        builder.append("0");
      }
      builder.append(Integer.toHexString(b & 0xff));
    }
    return builder.toString();
  }

  /**
   * Builds the candidate 64-character SHA-256 hex strings from a longer one by
   * removing the extra removable zero characters.
   * 
   * @param string
   *          possibly malformed hex digest
   * @return candidate digests
   */
  public static List<String> fixBadSha(String string) {
    if (string.length() == 64) {
      return Arrays.asList(string);
    }
    final int b = string.length() - 64;
    final List<Integer> zeros = getRemovableZeroIndexes(string);
    List<String> toreturn = new ArrayList<String>();
    // The surplus length b is how many zeros must go; when it equals the candidate count, all of
    // them are removed to give a single result.
    if (b == zeros.size()) { // every removable zero is extra
      String copy = string;
      for (int i = 0; i < zeros.size(); i++) {
        int indice = zeros.get(i);
        // Each earlier removal shifts later characters left by one, hence indice - i.
        copy = copy.substring(0, indice - i) + copy.substring(indice + 1 - i);
      }
      toreturn.add(copy);
    } else {
      // Otherwise there is one candidate string per combination from MathUtils.combinations, whose
      // entries index into zeros.
      for (List<Integer> combination : MathUtils.combinations(b, zeros.size())) {
        String copy = string;
        for (int i = 0; i < combination.size(); ++i) {
          int oi = combination.get(i);
          int indice = zeros.get(oi);
          copy = copy.substring(0, indice - i) + copy.substring(indice + 1 - i);
        }
        toreturn.add(copy);
      }
    }
    return toreturn;
  }

  private static List<Integer> getRemovableZeroIndexes(String string) {
    final List<Integer> toreturn = new ArrayList<Integer>();
    int ip = 0;
    int i = 0;
    while ((i = string.indexOf("0f", ip)) != -1) {
      ip = i + 1;
      // Subtracting the zeros already accepted maps i to its position without those extras; an odd
      // position falls in the middle of a hex pair.
      if ((i - toreturn.size()) % 2 != 0)
        continue; // not aligned on a hex pair
      if ((i + 3) > string.length())
        continue; // too close to the end
      String end = string.substring(i + 1);
      // A zero is kept only if the tail after it has candidates of its own or has even length.
      if (getRemovableZeroIndexes(end).size() == 0 && end.length() % 2 != 0)
        continue;
      toreturn.add(i);
    }
    return toreturn;
  }

}
