/*
 * Local stand-in for the PDF viewer library's page error listener (com.github.barteksc
 * android-pdf-viewer renders through native pdfium, which cannot run here). Called by the local
 * PDFView when a file cannot be opened as a PDF.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
