package app.proxycache;

/**
 * A failure of the proxy cache's storage or source: reading, writing or completing a cached file.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
