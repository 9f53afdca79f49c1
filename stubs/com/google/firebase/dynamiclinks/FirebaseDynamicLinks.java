/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), a retired link service that
 * is not rebuilt here. No server resolves short links; a long dynamic link in the intent (one that
 * carries its deep link in the "link" query parameter) is read as it stands, and anything else has
 * no link (the task's result is null).
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
        String link = null;
        if (dynamicLinkUri != null && dynamicLinkUri.isHierarchical()) {
            link = dynamicLinkUri.getQueryParameter("link");
        }
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link), System.currentTimeMillis()));
    }
}
