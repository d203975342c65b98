/*
 * Shows a web page named in the launching intent's extras and lets the user phone a number from
 * those extras. onCreate reads both extras, binds the views, then starts loading the page, with
 * the WebView hidden behind a progress bar until a page finishes. Tapping the register view goes
 * through call, which may first ask for CALL_PHONE permission; the permission callback checks the
 * number again and calls call a second time. Back steps through web history first, and onResume
 * and onPause report this screen's visibility to AppController.
 */
package com.selvevo.mobile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;

public class AwardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Links the request made in call to the check in onRequestPermissionsResult, so both must use
     * this same value.
     */
    private final int REQUEST_PERMISSION_CALL = 1;
    private String url;
    private WebView webView;
    private String phone;
    private ImageView ivBackButton;
    private ProgressBar progressBar;
    private FrameLayout registerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);

        Commons.turnOnScreen(this);

        // getExtras() is used without a null check, so the intent must carry extras; the empty
        // default on the URL lets the check below supply a fallback, while phone has no default
        // and may be null.
        url = getIntent().getExtras().getString("com.selvevo.mobile.DATA_URL", "");
        phone = getIntent().getExtras().getString("com.selvevo.mobile.REWARD_PHONE_NO");
        // A missing or empty URL is replaced by a fixed address, so loadUrl always gets a target.
        if (url.equals("")) {
            url = "http://www.company.example";
        }

        Commons.changeStatusBarColor(this, getResources().getColor(R.color.primary));

        // initView must run first because setupWebView uses webView and its page callback uses
        // progressBar.
        initView();
        setupWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep this paired with activityAwardPaused in onPause so AppController sees matching
        // resume and pause events.
        AppController.activityAwardResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.activityAwardPaused();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CALL) {
            // An empty result array means the request was interrupted; a denial falls through with
            // no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The same null and empty checks as in onClick apply, so a missing number shows a
                // toast instead of starting a call.
                if (phone != null) {
                    if (phone.equals("")) {
                        Toast.makeText(AwardActivity.this, "No Contact Number Available", Toast.LENGTH_LONG).show();
                    } else {
                        call(phone);
                    }
                } else {
                    Toast.makeText(AwardActivity.this, "No Contact Number Available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void setupWebView() {
        // The page stays hidden until onPageFinished, so only the progress bar shows during the
        // first load.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        //Allows webview to handle urls
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page, including later link clicks, so it also
                // restores visibility then.
                progressBar.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.wv_notif_news);
        ivBackButton = (ImageView) findViewById(R.id.iv_back_btn);
        registerBtn = (FrameLayout) findViewById(R.id.view_register);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        ivBackButton.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        TextView headerTitle = (TextView) findViewById(R.id.tv_notif_title);
        headerTitle.setText("Contest Entry Registration");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_btn:
                onBackPressed();
                break;
            case R.id.view_register:
                if (phone != null) {
                    if (phone.equals("")) {
                        Toast.makeText(AwardActivity.this, "No Contact Number Available", Toast.LENGTH_LONG).show();
                    } else {
                        call(phone);
                    }
                } else {
                    Toast.makeText(AwardActivity.this, "No Contact Number Available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous web page and only leaves the activity when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    void call(String phone) {
        // When the permission is missing, requestPermissions is called and no call starts here.
        // Once the user grants it, the callback calls call again, the check passes, and
        // ACTION_CALL starts. On older versions the call starts directly.
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            int hasPermission = ContextCompat.checkSelfPermission(AwardActivity.this, Manifest.permission.CALL_PHONE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
            } else {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(callIntent);
        }
    }
}
