/*
 * Contract for a byte cache that is read from a long offset, written, marked complete, closed, and
 * asked how much is available.
 */
package app.proxycache;

public interface CacheStream {

    long available() throws ProxyCacheException;

    void close() throws ProxyCacheException;

    void complete() throws ProxyCacheException;

    boolean isCompleted();

    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    void write(byte[] buffer, int length) throws ProxyCacheException;
}
