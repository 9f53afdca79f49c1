/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), a cloud-storage service that
 * is not rebuilt here.  Content type and custom metadata of an object.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries only a content type and a custom map, copied at build; the real class also has size,
 * timestamps and more.
 */
public class StorageMetadata {
    private final String contentType;
    private final Map<String, String> customMetadata;

    private StorageMetadata(String contentType, Map<String, String> customMetadata) {
        this.contentType = contentType;
        this.customMetadata = customMetadata;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private String contentType;
        private final Map<String, String> customMetadata = new HashMap<>();

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, new HashMap<>(customMetadata));
        }
    }
}
