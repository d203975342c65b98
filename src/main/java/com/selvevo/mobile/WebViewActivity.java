package com.selvevo.mobile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page named by the "url" extra in a WebView, with the back bar and spinner of
 * activity_member_benefit_web_view. Back steps through the page history first and closes the
 * screen when there is none.
 * <p>
 * The boolean extras "requiresUaAuth" and "isPublicPage" are read and kept, but nothing in the
 * app says what either should change, so every page loads the same way.
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private TextView tvLink;
    private ProgressBar progressBar;
    private LinearLayout llBackBtn;

    private String url;
    private boolean requiresUaAuth;
    private boolean isPublicPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_benefit_web_view);

        url = getIntent().getStringExtra("url");
        requiresUaAuth = getIntent().getBooleanExtra("requiresUaAuth", false);
        isPublicPage = getIntent().getBooleanExtra("isPublicPage", false);

        // Nothing to show without an address.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.webview);
        llBackBtn = findViewById(R.id.ll_back_btn);
        tvLink = findViewById(R.id.tv_link);
        progressBar = findViewById(R.id.progress_bar);

        llBackBtn.setOnClickListener(this);
        tvLink.setText(url);

        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
