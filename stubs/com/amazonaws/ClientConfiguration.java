/*
 * Stand-in for the AWS Android SDK (com.amazonaws), whose API-gateway client the registry does not
 * serve.  Connection settings.
 */
package com.amazonaws;

public class ClientConfiguration {
    private int connectionTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;
    /**
     * Left at -1, ApiClientFactory makes a single attempt; the AWS SDK reads -1 as its retry
     * policy's default count.
     */
    private int maxErrorRetry = -1;

    public ClientConfiguration withConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public ClientConfiguration withSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public ClientConfiguration withMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
        return this;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }
}
