package cachefile;

/**
 * The proxy cache's policy for the disk space its files take (held by ProxyConfig).
 */
public interface DiskUsage {
}
