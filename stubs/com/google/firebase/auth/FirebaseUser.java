/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here.  A signed-in user (there is none here).
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract String getPhoneNumber();

    public abstract Uri getPhotoUrl();

    public abstract boolean isEmailVerified();

    public abstract Task<Void> delete();

    public abstract Task<Void> reload();

    public abstract Task<Void> sendEmailVerification();
}
