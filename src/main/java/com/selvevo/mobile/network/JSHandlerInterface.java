/*
 * Lets JavaScript in a WebView open a link outside the app by firing a browsable ACTION_VIEW
 * intent.
 */
package com.selvevo.mobile.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class JSHandlerInterface {
    private Context context;

    public JSHandlerInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openUrl(String url) {
        System.out.println("URL: " + url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector keeps the intent implicit, so the system picks the
        // app that handles the link.
        myIntent.setComponent(null);
        myIntent.setSelector(null);
        context.startActivity(myIntent);
    }
}
