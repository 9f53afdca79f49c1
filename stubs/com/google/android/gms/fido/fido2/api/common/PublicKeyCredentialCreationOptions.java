/*
 * Stand-in for Play services FIDO (com.google.android.gms.fido, play-services-fido), a sign-in
 * service that is not rebuilt here.  The options of a passkey creation, as the relying party sends them.
 */
package com.google.android.gms.fido.fido2.api.common;

public class PublicKeyCredentialCreationOptions {
    private final byte[] serializedOptions;

    public PublicKeyCredentialCreationOptions(byte[] serializedOptions) {
        this.serializedOptions = serializedOptions;
    }

    public static PublicKeyCredentialCreationOptions deserializeFromBytes(byte[] serializedBytes) {
        return new PublicKeyCredentialCreationOptions(serializedBytes);
    }

    public byte[] serializeToBytes() {
        return serializedOptions;
    }
}
