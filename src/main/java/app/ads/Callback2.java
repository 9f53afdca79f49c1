/*
 * Single no-argument callback with no result, run on demand.
 */
package app.ads;

public interface Callback2 {
    void run();
}
