/*
 * Declares a single callback for handing over a Throwable to report.
 */
package unnamed;

public interface ErrorReporter {
    public abstract void reportError(Throwable t);
}
