/*
 * Immutable result of a process run: the captured standard output, the captured standard error and
 * the exit code.
 */
package fr.dorrinia.dlweb.utils;

public final class RunResult {

    public final String out;
    public final String err;
    public final int exitCode;

    public RunResult(String out, String err, int exitCode) {
        this.out = out;
        this.err = err;
        this.exitCode = exitCode;
    }
}
