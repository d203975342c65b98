/*
 * Local stand-in for the PDF viewer library's PDFView (com.github.barteksc android-pdf-viewer
 * renders pages through native pdfium libraries, which cannot load here). It keeps the calls the
 * app makes - fromFile(file)...load() and jumpTo(page) - but renders no pages: load() opens the
 * file, checks that it is a PDF, roughly counts its pages and reports the count to the onLoad
 * listener (or the failure to the onPageError listener); the view draws a plain placeholder
 * naming the file and its page count.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final String TAG = "PDFView";

    /** A page object: "/Type /Page" (any spacing) not followed by "s", which would be "/Pages". */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    /** The page count of a page tree node, used when the page objects are compressed away. */
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private File file;
    private int pageCount;
    private int currentPage;
    private boolean loadFailed;
    private LinkHandler linkHandler;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Moves to the given page (0-based). With no pages drawn, only the placeholder text changes.
     */
    public void jumpTo(int page) {
        if (pageCount > 0) {
            currentPage = Math.max(0, Math.min(page, pageCount - 1));
        } else {
            currentPage = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        if (file == null) {
            return;
        }
        String text;
        if (loadFailed) {
            text = "PDF: " + file.getName() + ", could not be opened";
        } else {
            text = "PDF: " + file.getName() + ", " + pageCount + (pageCount == 1 ? " page" : " pages");
            if (currentPage > 0) {
                text += " (page " + (currentPage + 1) + ")";
            }
        }
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }

    private void loadFile(File file, OnLoadCompleteListener onLoad, OnPageErrorListener onPageError, LinkHandler linkHandler) {
        this.file = file;
        this.linkHandler = linkHandler;
        this.currentPage = 0;
        try {
            pageCount = countPages(file);
            loadFailed = false;
            invalidate();
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + file, e);
            pageCount = 0;
            loadFailed = true;
            invalidate();
            if (onPageError != null) {
                onPageError.onPageError(0, e);
            }
        }
    }

    /**
     * A rough count: the page objects written out in the file, else the largest page tree
     * count, else 1 (a PDF has at least one page).
     */
    private static int countPages(File file) throws IOException {
        byte[] bytes = readAll(file);
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF")) {
            throw new IOException(file.getName() + " is not a PDF file");
        }
        int pages = 0;
        Matcher pageMatcher = PAGE_OBJECT.matcher(content);
        while (pageMatcher.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher countMatcher = PAGE_COUNT.matcher(content);
            while (countMatcher.find()) {
                pages = Math.max(pages, Integer.parseInt(countMatcher.group(1)));
            }
        }
        return Math.max(pages, 1);
    }

    private static byte[] readAll(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("No such file: " + file);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            return bytes;
        }
    }

    /**
     * Collects the settings for one file; load() opens it.
     */
    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private LinkHandler linkHandler;

        private Configurator(File file) {
            this.file = file;
        }

        /** Accepted; there are no annotations to draw without a renderer. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /** Accepted; with no pages drawn there is no space between pages. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator linkHandler(LinkHandler linkHandler) {
            this.linkHandler = linkHandler;
            return this;
        }

        public void load() {
            loadFile(file, onLoadCompleteListener, onPageErrorListener, linkHandler);
        }
    }
}
