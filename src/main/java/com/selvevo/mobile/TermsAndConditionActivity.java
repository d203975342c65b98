/*
 * Shows a terms-and-conditions PDF whose URL arrives in the TERMS_CONDITION_URL extra.
 * initPdfLoader decides whether storage permission must be requested first. initPDF then looks for
 * a cached file named after the URL's last path segment and either renders it or downloads it
 * through PdfDownloader, and both routes end in loadPdfFile. The back button and the okay text
 * both leave with RESULT_OK.
 */
package com.selvevo.mobile;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.selvevo.mobile.utility.PdfDownloader;

import java.io.File;

public class TermsAndConditionActivity extends AppCompatActivity {

    /**
     * Intent extra key for the PDF URL; callers must supply it, since initPDF splits the value.
     */
    public static final String TERMS_CONDITION_URL = "com.selvevo.mobile.TermsAndConditionActivity.TERMS_CONDITION_URL";
    private final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    private WebView webView;
    private String url;
    private PDFView pdfView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);

        url = getIntent().getStringExtra(TERMS_CONDITION_URL);
        webView = findViewById(R.id.webview);
        TextView tvOkay = findViewById(R.id.tv_okay);
        progressBar = findViewById(R.id.progress_bar);
        pdfView = findViewById(R.id.pdf_viewer);

        tvOkay.setOnClickListener( v -> onBackPressed());
        initPdfLoader();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, so the caller cannot tell whether the document was shown.
        setResult(RESULT_OK);
        finish();
    }

    private void initPdfLoader() {
        // Between Android M and Android R
        // For loading the PDF first we need to ask for the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (checkSelfPermission(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(READ_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)
                initPDF();
            else {
                String[] permission = new String[]{WRITE_STORAGE_PERMISSION, READ_STORAGE_PERMISSION};
                // 500 is the request code; the user's answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(permission, 500);
            }
        } else {
            initPDF();
        }
    }

    private void initPDF() {
        // The cache key is the last URL segment, e.g. ".../docs/terms.pdf" gives "terms.pdf";
        // split drops trailing empty strings, so a URL ending in "/" uses the segment before it.
        String[] temp = url.split("/");
        String fileName = temp[temp.length - 1];
        File sourceCacheFile = new File(getCacheDir(), "vobour_offline_files");
        // listFiles returns null when the cache folder does not exist yet, which sends the first
        // run straight to download.
        File[] listOfFiles = sourceCacheFile.listFiles();
        if (listOfFiles != null) {
            boolean isAlreadyHasOnTheCache = false;
            for (File file : listOfFiles) {
                if (file.getName().equals(fileName)) {
                    loadPdfFile(file);
                    isAlreadyHasOnTheCache = true;
                    break;
                }
            }

            if (!isAlreadyHasOnTheCache)
                downloadPdf();
        } else {
            downloadPdf();
        }
    }

    private void downloadPdf() {
        PdfDownloader.downloadPdf(this, url, new PdfDownloader.OnDownloadPdfListener() {
            @Override
            public void onSuccessDownloadPdf(File file) {
                // Ignores the result once the activity is finishing, since the download can
                // complete after the user has left.
                if (!TermsAndConditionActivity.this.isFinishing()) {
                    loadPdfFile(file);
                }
            }

            @Override
            public void onFailedDownloadPdf(String msg) {
                if (!TermsAndConditionActivity.this.isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TermsAndConditionActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadPdfFile(File file) {
        progressBar.setVisibility(View.GONE);
        pdfView.fromFile(file)
                .enableAnnotationRendering(true)
                .onLoad(nbPages -> {
                })
                .spacing(10)
                .onPageError((page, t) -> {
                })
                .linkHandler(new DefaultLinkHandler(pdfView))
                .load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides, which is WRITE_EXTERNAL_STORAGE in the order requested; a
        // denial hides the spinner and shows a toast instead of loading.
        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            initPDF();
        else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Please allow the permission to display the PDF file.", Toast.LENGTH_LONG).show();
        }
    }
}
