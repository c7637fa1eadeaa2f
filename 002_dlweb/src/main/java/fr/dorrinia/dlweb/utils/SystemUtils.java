/*
 * Reports the host OS, CPU architecture and temp directory from system properties read once at
 * class load, and runs external commands. run starts the process and gives its output and error
 * streams each to a StreamGobbler thread, which copies lines into an in-memory buffer and can echo
 * them. It then waits for the exit code and joins both threads before turning the buffers into a
 * RunResult.
 */
package fr.dorrinia.dlweb.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtils {

    private static final Logger log = LoggerFactory.getLogger(SystemUtils.class);

    /**
     * Lower-cased once so the contains checks below ignore case; for example "Windows 10" matches
     * "win".
     */
    private static final String OS = System.getProperty("os.name").toLowerCase();
    public static boolean isWindows () { return OS.contains("win"); }
    public static boolean isLinux () { return OS.contains("linux"); }

    private static final String ARCH = System.getProperty("os.arch").toLowerCase();
    public static boolean is64 () { return ARCH.contains("64"); }

    private static final File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));
    public static File getTmpDir () { return TMP_DIR; }

    /**
     * Drains one process stream on its own thread so the process cannot block on a full pipe.
     * Lines are decoded with the platform default charset and rewritten as UTF-8 ending in a
     * single '\n', so "\r\n" endings come out as '\n'.
     */
    private final static class StreamGobbler extends Thread {
        private final InputStream in;
        private final boolean error;
        private final boolean printOut;
        private final OutputStream out;

        StreamGobbler(InputStream in, boolean error, OutputStream out, boolean printOut) {
            this.in = in;
            this.error = error;
            this.out = out;
            this.printOut = printOut;
            setName(error ? "ERR" : "OUT");
        }

        public void run() {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    byte[] bytes = line.getBytes(StringUtils.UTF8);
                    if (out != null) {
                        out.write(bytes);
                        out.write('\n');
                        out.flush();
                    }
                    if (printOut) {
                        if (error) log.error(line); else System.out.println(line);
                    }
                }
            } catch (IOException iOEx) { iOEx.printStackTrace(); }
        }}

    public static RunResult run(boolean printOut, String...command) {
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            // Standard error is merged into standard output, so all text, error messages included,
            // reaches the output gobbler and outputStream.
            builder.redirectErrorStream(true);
            Process process = builder.start();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteArrayOutputStream errorStream = new ByteArrayOutputStream();

            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), true, errorStream, printOut);
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), false, outputStream, printOut);

            errorGobbler.start();
            outputGobbler.start();

            // The joins after waitFor are needed because the process can exit before the gobblers
            // finish copying, and reading the buffers early could lose the last lines. Any
            // failure, including interruption, is rethrown unchecked; a nonzero exit code is not.
            int exitCode = process.waitFor();
            errorGobbler.join();
            outputGobbler.join();

            return new RunResult(outputStream.toString("UTF-8"), errorStream.toString("UTF-8"), exitCode);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

}
