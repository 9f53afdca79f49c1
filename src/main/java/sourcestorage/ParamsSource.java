package sourcestorage;

/**
 * Keeps what the proxy cache learnt about each source url (held by ProxyConfig).
 */
public interface ParamsSource {
}
