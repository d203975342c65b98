/*
 * Shows the detail screen for one content provider passed in the launching intent: its name in the
 * toolbar, its raw description in a web view, its image, its social-media links and, when
 * preferences allow, an invitation QR code. onCreate inflates the layout and calls initViews,
 * which reads the intent extra, binds the views and their click listeners, and then runs initData
 * to fill the image, QR code and social icons. onClick later reads the social URLs that initData
 * stored, and the invite button shares the bitmap that initData drew into the QR image view. If
 * the intent carries no extras, an error dialog is shown and the activity finishes when it is
 * dismissed.
 */
package com.selvevo.mobile.fragments.cpcategories;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.SocialMedia;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.WebViewInject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The activity is its own click listener, so one onClick handles the back, social and invite views
 * by checking the view id.
 */
public class CpDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ContentProvider cp;
    private WebView webViewDescription;
    private TextView tvToolbarTitle;
    private LinearLayout llBack;
    private ImageView ivFacebook, ivTwitter, ivInstagram, ivCpImage;
    private ProgressBar progressBar;
    /**
     * These are set only in initData, and only when the matching social field is non-empty; the
     * icon for an empty field is hidden, so its click never reaches a null URL.
     */
    private String fbUrl, twUrl, igUrl;
    private RelativeLayout rlLoading;
    private LinearLayout llFeedback;
    private ScrollView scrollView;
    private ImageView qrCode;
    private TextView qrCodeText;
    private ConstraintLayout qrFrame;
    /**
     * This is kept as a field so the dialog's own button lambda can dismiss it.
     */
    private Dialog dialog;
    private ImageButton btnInviteUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_detail);
        initViews();
    }

    private void initViews() {
        Bundle extras = getIntent().getExtras();
        // With no extras, no views are bound and cp stays unset; the dialog's button dismisses it
        // and then finishes the activity.
        if (extras == null) {
            dialog = Commons.getMessageDialog(CpDetailActivity.this,"Error", "Something went wrong. Please try again later.", (dialogInterface, i) ->{
                dialog.dismiss();
                finish();
            });
            dialog.show();
            return;
        }
        // The key must match the one used by whoever starts this activity, and the stored value
        // must be a Serializable ContentProvider.
        cp = (ContentProvider) extras.getSerializable("content_provider");
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        webViewDescription= findViewById(R.id.webViewDescription);
        llBack = findViewById(R.id.ll_back);
        ivFacebook = findViewById(R.id.iv_facebook);
        ivTwitter = findViewById(R.id.iv_twitter);
        ivInstagram = findViewById(R.id.iv_instagram);
        ivCpImage = findViewById(R.id.iv_cp_image);
        progressBar = findViewById(R.id.progressbar);
        rlLoading = findViewById(R.id.rl_loading);
        llFeedback = findViewById(R.id.ll_feedback);
        scrollView = findViewById(R.id.scroll_view);
        qrCode= findViewById(R.id.imageCode);
        qrCodeText= findViewById(R.id.qrCodeText);
        qrFrame= findViewById(R.id.qrFrame);
        btnInviteUsers = findViewById(R.id.btnInviteUsers);

        ivFacebook.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);
        ivInstagram.setOnClickListener(this);
        llBack.setOnClickListener(this);
        btnInviteUsers.setOnClickListener(this);

        // initData must run after every findViewById above because it changes the visibility and
        // content of those views.
        initData();
        tvToolbarTitle.setText(cp.getClientName());

        WebViewInject.injectWebView(webViewDescription,cp.getDescriptionRaw());

        // Default companies hide the feedback section; for other companies it keeps the visibility
        // set in the layout.
        if (cp.isCompanyDefault())
            llFeedback.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + fbUrl.replaceFirst("(https://)|(http://)", ""))));
                break;
            case R.id.iv_twitter:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + twUrl.replaceFirst("(https://)|(http://)", ""))));
                break;
            case  R.id.iv_instagram:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + igUrl.replaceFirst("(https://)|(http://)", ""))));
                break;
            case R.id.btnInviteUsers:
                // This is the same invite link that initData encodes into the QR code, built from
                // the stored inviteID.
                String ID = "https://admin.example/invite/" + AppController.getInstance().getPrefManager().getString("inviteID");

                // Save the rendered QR code to the cache so it can be shared as an image
                qrCode.setDrawingCacheEnabled(true);
                // The drawing cache captures the QR bitmap currently shown in the image view so it
                // can be written out as a PNG.
                qrCode.buildDrawingCache(true);
                // The fixed file name means each share overwrites the previous image in the cache
                // directory.
                File file = new File(getCacheDir(), "my_image.png");
                file.deleteOnExit();
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    qrCode.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app, or getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(CpDetailActivity.this, getPackageName() + ".provider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Setting the URI as ClipData as well as EXTRA_STREAM lets
                // FLAG_GRANT_READ_URI_PERMISSION reach the app the user picks in the chooser.
                ClipData clip = ClipData.newRawUri("", contentUri);
                shareIntent.setClipData(clip);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Please install " + cp.getClientName() + " here " + ID + " or via this QRCode" );
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;
        }
    }

    private void initData() {
        // Picasso loads the image asynchronously, and the progress bar is hidden on success or
        // failure; on failure, or when the URL is null or empty, the placeholder is shown instead.
        if (cp.getImageUrl() != null && !cp.getImageUrl().isEmpty())
            AppController.getPicasso().load(cp.getImageUrl()).into(ivCpImage, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(ivCpImage);
                }
            });
        else {
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(ivCpImage);
            progressBar.setVisibility(View.GONE);
        }

        // The QR block appears only when the preference flag is true and an invite ID is stored;
        // otherwise the code, its text, frame and invite button are all hidden.
        boolean isShowQRCode = AppController.getInstance().getPrefManager().getBoolean("appInvitationQRCode");
        String ID = AppController.getInstance().getPrefManager().getString("inviteID");
        if (isShowQRCode && !ID.equals("")) {
            qrCode.setVisibility(View.VISIBLE);
            qrCodeText.setVisibility(View.VISIBLE);
            qrFrame.setVisibility(View.VISIBLE);
            btnInviteUsers.setVisibility(View.VISIBLE);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            String TEXT = "https://admin.example/invite/" +ID;
            try {
                // This makes a 400 by 400 QR matrix that BarcodeEncoder turns into a bitmap; if
                // encoding throws, the views stay visible with no image set.
                BitMatrix bitMatrix = multiFormatWriter.encode(TEXT, BarcodeFormat.QR_CODE,400,400);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                qrCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            String sTextForQRCode = AppController.getInstance().getPrefManager().getString("appInvitationQRCodeText");
            // The custom caption replaces the layout's text only when the stored preference is
            // non-empty.
            if (!sTextForQRCode.equals(""))
                qrCodeText.setText(sTextForQRCode);
        } else {
            qrCode.setVisibility(View.GONE);
            qrFrame.setVisibility(View.GONE);
            qrCodeText.setVisibility(View.GONE);
            btnInviteUsers.setVisibility(View.GONE);
        }

        // Only the first SocialMedia entry is used, and each icon is shown only if its field is
        // non-empty.
        if (cp.getSocialMediaArrayList().size() != 0) {
            SocialMedia socialMedia = cp.getSocialMediaArrayList().get(0);
            if (!TextUtils.isEmpty(socialMedia.getFacebook())) {
                fbUrl = socialMedia.getFacebook();
                ivFacebook.setVisibility(View.VISIBLE);
            } else
                ivFacebook.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(socialMedia.getInstagram())) {
                igUrl = socialMedia.getInstagram();
                ivInstagram.setVisibility(View.VISIBLE);
            } else
                ivInstagram.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(socialMedia.getTwitter())) {
                twUrl = socialMedia.getTwitter();
                ivTwitter.setVisibility(View.VISIBLE);
            } else
                ivTwitter.setVisibility(View.GONE);
        }else{
            ivFacebook.setVisibility(View.GONE);
            ivInstagram.setVisibility(View.GONE);
            ivTwitter.setVisibility(View.GONE);
        }
    }
}
