/*
 * One-method contract for signalling that a waiter may stop waiting.
 */
package operationqueue;

public interface Releasable {
    void release();
}
