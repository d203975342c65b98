/*
 * Local stand-in for Firebase Dynamic Links' PendingDynamicLinkData (firebase-dynamic-links is
 * not available to this build): holds the link handed out by the local FirebaseDynamicLinks.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
