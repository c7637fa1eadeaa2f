package fr.dorrinia.dlweb.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class FileUtils {

  public static final int ONE_KB = 1024;
  public static final long ONE_MB = ONE_KB * ONE_KB;
  public static final long ONE_GB = ONE_KB * ONE_MB;
  public static final long ONE_TB = ONE_KB * ONE_GB;
  public static final int BUFFER_SIZE = ONE_KB * 500;
  private final static Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Slurps the content of a file as a String in an UTF-8 context.
   * 
   * @param h
   * @return
   */
  public static String slurp(File h) {
    try {
      final FileInputStream s = new FileInputStream(h);
      try {
        return slurp(s);
      } finally {
        IOUtils.closeQuietly(s);
      }
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public static String slurp(URL url) {
    try {
      final InputStream s = url.openStream();
      try {
        return slurp(s);
      } finally {
        IOUtils.closeQuietly(s);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Slurps the content of a inputStream as a String in an UTF-8 context.
   * 
   * @param h
   * @return
   */
  public static String slurp(InputStream h) {
    final byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
    int pin = 0;
    // The bytes are decoded once at the end, so a character split across two reads stays whole.
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      while ((pin = h.read(buffer, 0, buffer.length)) > 0) {
        bytes.write(buffer, 0, pin);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return new String(bytes.toByteArray(), UTF8);
  }

  /**
   * Spew a string in UTF-8
   * 
   * @param h
   * @param string
   */
  public static void spew(File h, String string) {
    spew(h, string, false);
  }

  /**
   * Spew a string in UTF-8
   * 
   * @param h
   * @param string
   * @param append
   */
  public static void spew(File h, String string, boolean append) {
    try {
      final FileOutputStream s = new FileOutputStream(h, append);
      try {
        final byte[] bytes = string.getBytes(UTF8);
        s.write(bytes, 0, bytes.length);
      } finally {
        IOUtils.closeQuietly(s);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes the inputStream to a file and computes its SHA-256 digest and its
   * size.
   * 
   * @param i
   *          inputStream to read
   * @param destination
   *          destination file to write
   * @throws IOException
   *           unexpected error
   */
  public static FileCopy copy(InputStream i, File destination) throws IOException {
    final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destination),
        FileUtils.BUFFER_SIZE);
    try {
      final FileCopy copy = copy(i, out);
      out.flush();
      return copy;
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * copies a I(nput) to an O(utput)
   * 
   * @param i
   * @param out
   * @return
   */
  public static FileCopy copy(InputStream i, OutputStream out) {
    try {
      final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      final AtomicLong size = new AtomicLong(0);
      copy(i, out, sha256, size, new byte[FileUtils.BUFFER_SIZE]);
      return new FileCopy(size.get(), sha256);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static void copy(InputStream i, OutputStream out, MessageDigest sha256, AtomicLong size, byte[] buffer) throws IOException {
    int pin = 0;
    while ((pin = i.read(buffer, 0, FileUtils.BUFFER_SIZE)) > 0) {
      sha256.update(buffer, 0, pin);
      if (out != null) out.write(buffer, 0, pin);
      size.addAndGet(pin);
    }
  }

  /**
   * Concatenates the sources into the destination file
   * 
   * @param destination
   * @param sources
   * @return
   */
  public static FileCopy copy(List<File> sources, File destination) {
    try {
      final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destination),
          FileUtils.BUFFER_SIZE);
      final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      final AtomicLong size = new AtomicLong(0);
      final byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
      try {
        for (File f : sources) {
          final FileInputStream i = new FileInputStream(f);
          try {
            copy(i, out, sha256, size, buffer);
          } finally {
            IOUtils.closeQuietly(i);
          }
        }
        out.flush();
      } finally {
        IOUtils.closeQuietly(out);
      }
      return new FileCopy(size.get(), sha256);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Compute the digest on a file
   * 
   * @param file
   * @return
   */
  public static FileCopy getInfo(File file) {
    try {
      final FileInputStream stream = new FileInputStream(file);
      try {
        return getInfo(stream);
      } finally {
        IOUtils.closeQuietly(stream);
      }
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Compute the digest on a stream. The stream is not closed.
   * 
   * @param file
   * @return
   */
  public static FileCopy getInfo(InputStream file) {
    return copy(file, (OutputStream) null);
  }

  /**
   * Gets the sha 256 properly encoded
   * 
   * @param i
   * @return
   */
  public static String getSha256(InputStream i) {
    return getInfo(i).sha256;
  }

  /**
   * Gets a file sha 256
   * 
   * @param file
   * @return
   */
  public static String getSha256(File file) {
    return getInfo(file).sha256;
  }

  public static void cleanDir(File folder) {
    try {
      FileUtils.deleteIfExists(folder);
      if (!folder.mkdirs()) throw new RuntimeException("could not create '" + folder + "'");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static void deleteIfExists(File file) throws IOException {
    if (file.exists()) {
      forceDelete(file);
    }
  }

  public static String formatSize(long size) {
    if (size >= ONE_TB) {
      return String.format(Locale.US, "%.2f TB", (size / (double) ONE_TB));
    } else if (size >= ONE_GB) {
      return String.format(Locale.US, "%.2f GB", (size / (double) ONE_GB));
    } else if (size >= ONE_MB) {
      return String.format(Locale.US, "%.2f MB", (size / (double) ONE_MB));
    } else if (size >= ONE_KB) {
      return String.format(Locale.US, "%.2f KB", (size / (double) ONE_KB));
    }
    return String.format("%d B", size);

  }

  public static void cleanFile(File file) {
    try {
      FileUtils.deleteIfExists(file);
      if (!file.createNewFile()) throw new RuntimeException("could not create '" + file + "'");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Deletes a file. If file is a directory, delete it and all sub-directories.
   * <p/>
   * The difference between File.delete() and this method are:
   * <ul>
   * <li>A directory to be deleted does not have to be empty.</li>
   * <li>You get exceptions when a file or directory cannot be deleted.
   * (java.io.File methods returns a boolean)</li>
   * </ul>
   * 
   * @param file
   *          file or directory to delete, must not be <code>null</code>
   * @throws NullPointerException
   *           if the directory is <code>null</code>
   * @throws FileNotFoundException
   *           if the file was not found
   * @throws IOException
   *           in case deletion is unsuccessful
   */
  public static void forceDelete(File file) throws IOException {
    if (file.isDirectory()) {
      FileUtils.deleteDirectory(file);
    } else {
      boolean filePresent = file.exists();
      if (!file.delete()) {
        if (!filePresent) {
          throw new FileNotFoundException("File does not exist: " + file);
        }
        String message = "Unable to delete file: " + file;
        throw new IOException(message);
      }
    }
  }

  /**
   * Recursively delete a directory.
   * 
   * @param directory
   *          directory to delete
   * @throws IOException
   *           in case deletion is unsuccessful
   */
  public static void deleteDirectory(File directory) throws IOException {
    if (!directory.exists()) {
      return;
    }

    if (!isSymlink(directory)) {
      cleanDirectory(directory);
    }

    if (!directory.delete()) {
      String message = "Unable to delete directory " + directory + ".";
      throw new IOException(message);
    }
  }

  /**
   * Determines whether the specified file is a Symbolic Link rather than an
   * actual file.
   * <p>
   * Will not return true if there is a Symbolic Link anywhere in the path,
   * only if the specific file is.
   * 
   * @param file
   *          the file to check
   * @return true if the file is a Symbolic Link
   * @throws IOException
   *           if an IO error occurs while checking the file
   */
  public static boolean isSymlink(File file) throws IOException {
    if (file == null) {
      throw new NullPointerException("File must not be null");
    }
    if (SystemUtils.isWindows()) {
      return false;
    }
    File fileInCanonicalDir = null;
    if (file.getParent() == null) {
      fileInCanonicalDir = file;
    } else {
      File canonicalDir = file.getParentFile().getCanonicalFile();
      fileInCanonicalDir = new File(canonicalDir, file.getName());
    }

    return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
  }

  /**
   * Cleans a directory without deleting it.
   * 
   * @param directory
   *          directory to clean
   * @throws IOException
   *           in case cleaning is unsuccessful
   */
  public static void cleanDirectory(File directory) throws IOException {
    if (!directory.exists()) {
      String message = directory + " does not exist";
      throw new IllegalArgumentException(message);
    }

    if (!directory.isDirectory()) {
      String message = directory + " is not a directory";
      throw new IllegalArgumentException(message);
    }

    File[] files = directory.listFiles();
    if (files == null) { // null if the directory cannot be listed
      throw new IOException("Failed to list contents of " + directory);
    }

    IOException exception = null;
    for (File file : files) {
      try {
        forceDelete(file);
      } catch (IOException ioe) {
        exception = ioe;
      }
    }

    if (null != exception) {
      throw exception;
    }
  }

}
