/*
 * Shows one web page inside the app, taking its address from a serialized MemberBenefit extra
 * "member_benefit" or, when that extra is absent, from a "url" string extra. A progress bar stays
 * up until the page finishes loading or an error is reported, and then the WebView is shown; the
 * back view closes the activity.
 */
package com.selvevo.mobile.fragments.memberbenefits;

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

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.MemberBenefit;

public class MemberBenefitWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private MemberBenefit mb;
    private TextView tvLink;
    private TextView tvLinkDesc;
    private ProgressBar progressBar;
    
    private LinearLayout llBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_benefit_web_view);

        initViews();
    }

    private void initViews() {
        // Null when the intent has no "member_benefit" extra, which makes the address come from
        // the "url" extra below.
        mb = (MemberBenefit) getIntent().getSerializableExtra("member_benefit");
        webView = findViewById(R.id.webview);
        llBackBtn = findViewById(R.id.ll_back_btn);
        tvLink = findViewById(R.id.tv_link);
        tvLinkDesc = findViewById(R.id.tv_link_desc);
        progressBar = findViewById(R.id.progress_bar);


        llBackBtn.setOnClickListener(this);
        // JavaScript is turned on for every page loaded into this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is swapped for the page in both callbacks, so a failed load still
                // shows the WebView rather than spinning forever.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        String link = mb != null ? mb.getLink() : getIntent().getStringExtra("url");
        if (!link.contains("http")) {
            link = "http://" + link;
        }
        webView.loadUrl(link);
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered with this listener, so the switch has a single case.
        switch (view.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
        }
    }
}
