/*
 * Local stand-in for the PDF viewer library's LinkTapEvent (com.github.barteksc
 * android-pdf-viewer renders through native pdfium, which cannot run here): a tap on a link,
 * whose target is an address (getUri) or a page index (getDestPageIdx).
 */
package com.github.barteksc.pdfviewer.model;

public class LinkTapEvent {

    private final Link link;

    public LinkTapEvent(Link link) {
        this.link = link;
    }

    public Link getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "LinkTapEvent{uri=" + link.getUri() + ", destPageIdx=" + link.getDestPageIdx() + "}";
    }

    public static class Link {
        private final String uri;
        private final Integer destPageIdx;

        public Link(String uri, Integer destPageIdx) {
            this.uri = uri;
            this.destPageIdx = destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }
    }
}
