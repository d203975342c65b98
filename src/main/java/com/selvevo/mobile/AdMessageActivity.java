/*
 * Shows a sponsor web page, given by an intent extra, in a WebView on the reused award layout. The
 * page stays hidden behind a progress bar until loading finishes. onResume and onPause report this
 * screen's visibility to the static flags in AppController.
 */
package com.selvevo.mobile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AdMessageActivity extends AppCompatActivity  implements View.OnClickListener {

        private WebView webView;
        private ProgressBar progressBar;
        private String url;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_award);
            url = getIntent().getExtras().getString("com.selvevo.mobile.DATA_URL", "");
            // A missing key or an empty value both come back as "", which switches to a fixed
            // default address; the launching intent must still carry a non-null extras bundle.
            url = (url.equals(""))? "http://www.sponsor-portal.example" : url;

            // initView must run first, because setupWebView uses the webView and progressBar
            // fields that it fills.
            initView();

            setupWebView();
        }

        @Override
        protected void onResume() {
            super.onResume();
            AppController.activityAdResumed();
        }

        @Override
        protected void onPause() {
            super.onPause();
            AppController.activityAdPaused();
        }

        private void setupWebView() {
            // The page stays hidden and the progress bar stays shown until onPageFinished swaps
            // them.
            webView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // This fires after every finished load, including later navigations inside the
                    // page, and then just repeats the same visibility state.
                    progressBar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);

                }
            });
            webView.loadUrl(url);
        }

        private void initView() {
            webView = (WebView) findViewById(R.id.wv_notif_news);
            progressBar = findViewById(R.id.pb_loading);
            findViewById(R.id.iv_back_btn).setOnClickListener(this);
            // The award layout is shared with another screen, so its register view is hidden here.
            findViewById(R.id.view_register).setVisibility(View.GONE);
            // set title
            TextView tvNotifTitle = findViewById(R.id.tv_notif_title);
            tvNotifTitle.setText("Sponsor Message");
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_back_btn) {
                onBackPressed();
            }
        }
    }
