/*
 * Local stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (firebase-dynamic-links is not
 * available to this build). Written from the app's calls in MainActivity and RegisterActivity:
 * getInstance().getDynamicLink(intent). No link service is asked; the link is the data Uri the
 * intent was opened with.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    /**
     * A completed task whose link is the intent's data Uri, or null when the intent (or its data)
     * is missing.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(new PendingDynamicLinkData(intent != null ? intent.getData() : null));
    }
}
