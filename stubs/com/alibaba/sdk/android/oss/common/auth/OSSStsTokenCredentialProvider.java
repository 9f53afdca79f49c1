/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), a cloud-storage client that
 * the registry does not serve.  Temporary (STS) credentials: key id, secret and security token.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId == null ? null : accessKeyId.trim();
        this.secretKeyId = secretKeyId == null ? null : secretKeyId.trim();
        this.securityToken = securityToken == null ? null : securityToken.trim();
    }

    @Override
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public String getSecretKeyId() {
        return secretKeyId;
    }

    @Override
    public String getSecurityToken() {
        return securityToken;
    }
}
