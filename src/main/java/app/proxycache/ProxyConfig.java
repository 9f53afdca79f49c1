/*
 * Holds the proxy cache settings: cache directory, file naming, disk usage policy, header
 * injection, source storage and TLS verification objects. Fields are assigned exactly as passed,
 * with no null checks, and the trust manager array is kept by reference.
 */
package app.proxycache;

import java.io.File;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

import cachefile.DiskUsage;
import cachefile.FileNameGenerator;
import sourcestorage.ParamsSource;
import headers.HeaderInjector;

public class ProxyConfig {
    public final File cacheDirectory;
    public final FileNameGenerator fileNameGenerator;
    public final DiskUsage diskUsage;
    public final HeaderInjector headerInjector;
    public final ParamsSource sourceStorage;
    public final HostnameVerifier hostnameVerifier;
    public final TrustManager[] trustManagers;

    public ProxyConfig(File cacheDirectory, FileNameGenerator fileNameGenerator, DiskUsage diskUsage, HeaderInjector headerInjector, ParamsSource sourceStorage, HostnameVerifier hostnameVerifier, TrustManager[] trustManagers) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.headerInjector = headerInjector;
        this.sourceStorage = sourceStorage;
        this.hostnameVerifier = hostnameVerifier;
        this.trustManagers = trustManagers;
    }

    public File getCacheFile(String url) {
        // The cache file for a URL is the generator's name resolved inside cacheDirectory, so URLs
        // that generate the same name share one file.
        String fileName = fileNameGenerator.generate(url);
        return new File(cacheDirectory, fileName);
    }
}
