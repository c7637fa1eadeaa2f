/*
 * Tests that SystemUtils.run captures a command's whole output and returns its exit code; it only
 * runs on Linux.
 */
package fr.dorrinia.dlweb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

public class SystemUtilsTest {

    @Test
    public void runReturnsEveryLineAndTheExitCode() {
        // Skipped elsewhere, since the command needs sh.
        assumeTrue("Linux".equals(System.getProperty("os.name")));
        assertTrue(SystemUtils.isLinux());

        // Each output line keeps its newline, and a nonzero exit code is returned in the result
        // instead of being thrown.
        RunResult result = SystemUtils.run(false, "sh", "-c", "printf 'alpha\\nbeta\\n'; exit 3");

        assertEquals("alpha\nbeta\n", result.out);
        assertEquals(3, result.exitCode);
    }
}
