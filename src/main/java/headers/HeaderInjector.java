package headers;

/**
 * Supplies the extra request headers of the proxy cache's source requests (held by ProxyConfig).
 */
public interface HeaderInjector {
}
