package cachefile;

/**
 * Names the cache file of a url inside the proxy cache's directory (see ProxyConfig.getCacheFile).
 */
public interface FileNameGenerator {

    String generate(String url);
}
