/*
 * Reacts to taps on links inside a PDFView. A link that carries a URI is opened through an
 * ACTION_VIEW Intent started from the view's context, and a link that only names a destination
 * page makes the viewer jump to it. When a link has both, the URI wins.
 */
package com.selvevo.mobile.utility;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public class PDFLinkHandler implements LinkHandler {

    private static final String TAG = "PDFLinkHandler";
    private PDFView pdfView;

    public PDFLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        Log.d(TAG, "handleLinkEvent " + event);

        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();

        Log.d(TAG, "handleLinkEvent (uri)" + uri);
        Log.d(TAG, "handleLinkEvent (page)" + page);

        // An empty URI string counts as absent, so the page index is used instead; a link with
        // neither is ignored.
        if (uri != null && !uri.isEmpty()) {
            handleUri(uri);
        } else if (page != null) {
            handlePage(page);
        }
    }

    private void handleUri(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Log.d(TAG, "ParsedURI: " + parsedUri);

        try {
            // tel: and mailto: go through the same ACTION_VIEW Intent as every other scheme, so
            // this branch only changes what is logged.
            if (uri.startsWith("tel:") || uri.startsWith("mailto:")) {
                handleTelUri(uri);
            } else {
                Log.w(TAG, "No activity found for URI: " + uri);
                handleDefaultUri(uri);
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity found for URI: " + uri, e);
        }
    }

    private void handlePage(int page) {
        pdfView.jumpTo(page);
    }

    private void handleTelUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        pdfView.getContext().startActivity(intent);
    }

    private void handleDefaultUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        pdfView.getContext().startActivity(intent);
    }
}
