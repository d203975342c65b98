/*
 * Local stand-in for the PDF viewer library's DefaultLinkHandler (com.github.barteksc
 * android-pdf-viewer renders through native pdfium, which cannot run here): a link with an
 * address opens it with ACTION_VIEW, a link to a page moves the view to that page.
 */
package com.github.barteksc.pdfviewer.link;

import android.content.Intent;
import android.net.Uri;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public class DefaultLinkHandler implements LinkHandler {

    private final PDFView pdfView;

    public DefaultLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        Integer page = event.getLink().getDestPageIdx();
        if (uri != null && !uri.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            pdfView.getContext().startActivity(intent);
        } else if (page != null) {
            pdfView.jumpTo(page);
        }
    }
}
