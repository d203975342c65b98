/*
 * Local stand-in for the PDF viewer library's load listener (com.github.barteksc
 * android-pdf-viewer renders through native pdfium, which cannot run here). Called by the local
 * PDFView with the number of pages once a file has been opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
