/*
 * Local stand-in for the PDF viewer library's LinkHandler (com.github.barteksc
 * android-pdf-viewer renders through native pdfium, which cannot run here): receives taps on links
 * in a document. The local PDFView draws no pages, so it never reports a link tap.
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
