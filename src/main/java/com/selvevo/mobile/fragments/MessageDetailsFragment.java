/*
 * Shows one message in full, as inline rich text, a web page or a PDF, and lets the user confirm
 * reading it and leave yes/no feedback with a comment. initViews reads the message from the
 * arguments, wires the controls and picks a display path: a PDF goes through initPdfLoader, text
 * or an HTML link goes to initDisplay, and anything else is first fetched by getPusMessage.
 * Background work runs in AsyncTasks or a Thread. Their listener callbacks store results in fields
 * such as isSuccess, msg and errorMsg, which the UI-thread steps then read. Back navigation is
 * handled by a listener registered on MainActivity.
 */
package com.selvevo.mobile.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.github.barteksc.pdfviewer.PDFView;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.fragments.message_detail_feedback.FeedbackDialog;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.network.JSHandlerInterface;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PDFLinkHandler;
import com.selvevo.mobile.utility.PdfDownloader;
import com.selvevo.mobile.utility.PrefManager;

import java.io.File;

/**
 * Receives push-message results through the listener methods and handles all clicks on the back
 * row, the yes/no controls and the submit button in onClick.
 */
public class MessageDetailsFragment extends Fragment
        implements APIConnections.OnGetPushMessageListener, View.OnClickListener {
    public static final String TAG = MessageDetailsFragment.class.getName();
    /**
     * Static, so every instance shares it; initViews sets it true only when the message arrived
     * under the "message_from_feed" key.
     */
    public static boolean isFromFeed = false;
    private View rootView;
    private WebView wvMessage;
    private Message message;
    private LinearLayout llContent;
    private TextView tvTitle;
    private CheckBox cbIsRead;
    /**
     * Set by the read-response callbacks and read in that task's onPostExecute; false there
     * unticks the box again.
     */
    private boolean isSuccessUpdateReadResponse;
    private PDFView pdfView;
    private final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private LinearLayout llBackBtn;
    private LinearLayout llFeedback;
    private EditText etFeedback;
    private Button btnSubmitFeedBack;

    private CheckBox cbYes, cbNo;
    private LinearLayout llYes, llNo;
    private ProgressBar wvProgress;
    private ProgressBar pb;
    /**
     * Written by the mark-as-read callbacks and read in updateMessageStatus's onPostExecute to
     * decide whether to lower the unread counter.
     */
    boolean isSuccessUpdateMessage;
    /**
     * isSuccess and msg hold the getPushMessage outcome as delivered to onSuccessGetPushMessage or
     * onFailedGetPushMessage.
     */
    boolean isSuccess;
    Message msg;
    /**
     * Shared by every failing callback in this class, so it holds whichever error message arrived
     * last.
     */
    String errorMsg;
    /**
     * Copied from the "is_display_messaging" argument and handed back to NewHomeFragment when
     * leaving through the back-press listener.
     */
    public boolean isDisplayingMessaging = false;
    /**
     * Either the message text to embed, or, when the message's isHtml flag is 1, the location the
     * WebView loads with loadUrl.
     */
    private String descriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_message_details, container, false);
        // The transitions read rootView's context, so the layout must be inflated first.
        initTransition();
        MainActivity activity = MainActivity.getInstance();
        activity.disableDrawerHideToolbar();
        initViews();
        return rootView;
    }

    /**
     * Slides the fragment in from the right on entry and out to the right on exit.
     */
    private void initTransition() {
        Transition slideRight = TransitionInflater.from(rootView.getContext()).inflateTransition(R.transition.slide_in_right);
        setEnterTransition(slideRight);

        Transition slideLeft = TransitionInflater.from(rootView.getContext()).inflateTransition(R.transition.slide_out_right);
        setExitTransition(slideLeft);
    }

    private void initViews() {
        // The message comes either under "message" or, when opened from the feed, under
        // "message_from_feed"; the key found also sets the static isFromFeed flag.
        Bundle args = getArguments();
        if (args.containsKey("message")) {
            MessageDetailsFragment.isFromFeed = false;

            message = args.getParcelable("message");
        } else {
            MessageDetailsFragment.isFromFeed = true;
            message = args.getParcelable("message_from_feed");
        }

        if (message != null) {
            // Only an unread message (isRead 0) is reported to the server as read.
            if (message.getIsRead() == 0) {
                updateMessageStatus();
            }
        }

        if (args.containsKey("is_display_messaging")) {
            isDisplayingMessaging = args.getBoolean("is_display_messaging");
        }

        llBackBtn = rootView.findViewById(R.id.ll_back_btn);
        wvMessage = rootView.findViewById(R.id.wv_message);
        llContent = rootView.findViewById(R.id.ll_content);
        cbIsRead = rootView.findViewById(R.id.cb_is_read);
        tvTitle = rootView.findViewById(R.id.tv_file_title);
        pdfView = rootView.findViewById(R.id.pdf_viewer);
        llFeedback = rootView.findViewById(R.id.ll_feedback);
        llYes = rootView.findViewById(R.id.ll_yes);
        llNo = rootView.findViewById(R.id.ll_no);
        cbYes = rootView.findViewById(R.id.cb_yes);
        cbNo = rootView.findViewById(R.id.cb_no);
        etFeedback = rootView.findViewById(R.id.et_feedback);
        btnSubmitFeedBack = rootView.findViewById(R.id.btn_submit_feedback_comment);

        cbYes.setOnClickListener(this);
        cbNo.setOnClickListener(this);
        llYes.setOnClickListener(this);
        llNo.setOnClickListener(this);
        btnSubmitFeedBack.setOnClickListener(this);

        pb = rootView.findViewById(R.id.pb_loading);

        wvProgress = rootView.findViewById(R.id.wv_progress);
        // The bar is scaled 0 to 100 to match WebChromeClient progress and starts at 1, so a
        // sliver shows before the first update.
        wvProgress.setMax(100);
        wvProgress.setProgress(1);

        // The feedback area appears only when feedback is enabled (1).
        if (message.getIsEnableFeedback() == 1) {
            llFeedback.setVisibility(View.VISIBLE);

            // A stored answer (anything but -1) is restored into feedbackDecision and locks all
            // four yes/no controls; 1 ticks Yes and any other value ticks No.
            if (message.getFeedbackYesNo() != -1) {
                feedbackDecision = message.getFeedbackYesNo();
                llYes.setEnabled(false);
                llNo.setEnabled(false);
                cbYes.setEnabled(false);
                cbNo.setEnabled(false);

                if (message.getFeedbackYesNo() == 1) {
                    cbYes.setChecked(true);
                } else {
                    cbNo.setChecked(true);
                }
            } else {
                // With no answer yet, the submit button starts hidden until a yes/no choice or
                // typed text reveals it.
                btnSubmitFeedBack.setVisibility(View.GONE);
            }

            // A stored comment is shown read-only and the submit button hidden; otherwise a
            // watcher toggles the button as the text changes.
            if (message.getFeedBackComment() != null && !message.getFeedBackComment().isEmpty()) {
                btnSubmitFeedBack.setVisibility(View.GONE);
                etFeedback.setEnabled(false);
                etFeedback.setText(message.getFeedBackComment());
            } else {
                etFeedback.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Applies only while no yes/no choice exists: typing "ok" shows the button
                        // and clearing the field hides it; once a choice is made, the button stays
                        // visible.
                        if (feedbackDecision == -1) {
                            if (!editable.toString().isEmpty()) {
                                btnSubmitFeedBack.setVisibility(View.VISIBLE);
                            } else {
                                btnSubmitFeedBack.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

        }

        // A read confirmation already sent (readResponse 1) cannot be withdrawn, so the box is
        // locked.
        if (message.getReadResponse() == 1) {
            cbIsRead.setEnabled(false);
        }
        // Only ticking, not unticking, calls the API. The listener is attached before
        // hideShowIsReadCheckbox, so that method's setChecked(true) for readResponse 1 also
        // reaches it.
        cbIsRead.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                callReadResponseAPI();
            }
        });

        hideShowIsReadCheckbox();

        Log.d("message", message.toString());
        // Display order: PDF first; then inline text or an HTML link (isHtml 1, even with empty
        // text); otherwise the content is fetched from the server.
        if (message.isPdf() ){
            Log.d(TAG, "initViews isPDF" );
            initPdfLoader();
        } else if  ((message.getMessage() != null && !message.getMessage().equals("")) || message.getIsHtml() == 1) {
            Log.d(TAG, "initViews message description" );
            pb.setVisibility(View.GONE);
            // For isHtml 0, descriptions is the text itself; for isHtml 1, it is the HTML file
            // location later passed to loadUrl.
            if (message.getIsHtml() == 0) {
                Log.d(TAG, "initViews isHtmlo0" );
                descriptions = message.getMessage();
            } else {
                Log.d(TAG, "initViews isHtmlo 1" );
                descriptions = message.getHtmlFile();
            }

            initDisplay();
        } else {
            Log.d(TAG, "initViews getpushmessag" );
            getPusMessage();
        }

        llBackBtn.setOnClickListener(this);

        // Back press first steps back through WebView history, so links followed inside the
        // message unwind before leaving. After that it returns to the home screen when the message
        // was opened from the dashboard, or to the message list otherwise.
        MainActivity.getInstance().setOnMessageDetailBackPressedListener(() -> {
            if (wvMessage.canGoBack()) {
                MainActivity.getInstance().isHideToolbar = true;
                wvMessage.goBack();

            } else {

                if (MainActivity.isPushMessageFromDashboard) {
                    MainActivity.getInstance().isHideToolbar = false;
                    Bundle bundle = null;
                    // The bundle is built only when the flag is true; otherwise null is passed to
                    // switchTo.
                    if (isDisplayingMessaging) {
                        bundle = new Bundle();
                        bundle.putBoolean("is_display_messaging", isDisplayingMessaging);
                    }
                    MainActivity.getInstance()._fragmentManager.switchTo(NewHomeFragment.class, bundle);
                } else {
                    MainActivity.getInstance().isHideToolbar = false;
                    MainActivity.getInstance()._fragmentManager.switchTo(MessageFragment.class, null);
                }
            }


        });


    }

    /**
     * Fetches the full message when nothing displayable came with the arguments; with no network
     * it does nothing.
     */
    private void getPusMessage() {
        if (BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The server lookup uses messageID when present and falls back to _ID when
                    // messageID is null or empty.
                    if (message.getMessageID() == null || message.getMessageID().equals("")) {
                        APIConnections.getPushMessage(MainActivity.getInstance(), message.get_ID(), MessageDetailsFragment.this);
                    } else {
                        APIConnections.getPushMessage(MainActivity.getInstance(), message.getMessageID(), MessageDetailsFragment.this);

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the UI thread after doInBackground and reads isSuccess, msg and
                    // errorMsg as set by the listener methods.
                    pb.setVisibility(View.GONE);
                    if (isSuccess) {
                        // With messageStatus 1, the text is shown. If that text is empty, the HTML
                        // file is used instead and the message is marked isHtml 1, so initDisplay
                        // loads it as a URL. Any other status shows the pushMessage text inline.
                        if (msg.getMessageStatus() == 1) {
                            if (msg.getMessage() == null || msg.getMessage().equals("")) {
                                message.setIsHtml(1);
                                descriptions = msg.getHtmlFile();
                            } else {
                                descriptions = msg.getMessage();
                            }
                        } else {
                            descriptions = msg.getPushMessage();
                        }
                        initDisplay();
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }

    }


    /**
     * Fills the WebView from descriptions and picks the path by the message's isHtml flag;
     * JavaScript is enabled because both paths rely on scripts.
     */
    private void initDisplay() {

        llContent.setVisibility(View.VISIBLE);
        tvTitle.setText(message.getTitle());
        wvMessage.getSettings().setJavaScriptEnabled(true);
        wvMessage.getSettings().setBuiltInZoomControls(true);
        wvMessage.getSettings().setDisplayZoomControls(false);
        wvMessage.getSettings().setSupportZoom(true);
        wvMessage.getSettings().setUseWideViewPort(true);
        Log.d(TAG, "initDisplay" + message.toString());
        Log.d(TAG, "initDisplay" + descriptions);
        Log.d(TAG, "initDisplay" + message.getIsHtml());




        if (message.getIsHtml() == 0) {

            // The text is HTML-escaped into a textarea, which CKEditor, loaded from the app's
            // assets, turns into an inline view. Once the instance is ready, link clicks go to the
            // native voboAndroid.openUrl bridge, and tapping an image toggles the zoomed class
            // between natural size and full width.
            String html = "<html><head><link href=\"file:///android_asset/contents.css\" rel=\"stylesheet\" type=\"text/css\" /><script src=\"file:///android_asset/ckeditor.js\"></script><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=10.0, user-scalable=yes\"></head><body><style>img{display: inline;height: auto;max-width: 100%;}img.zoomed {width: 100%; height: auto; object-fit: contain;}</style><textarea id=\"editor\">" +

                    TextUtils.htmlEncode(String.valueOf(descriptions)) +
                    "</textarea><script type=\"text/javascript\">CKEDITOR.disableAutoInline = true;" +

                    "CKEDITOR.inline('editor');" +

                    "CKEDITOR.on('instanceReady', function() {" +
                    "            var links = document.getElementsByTagName('a');" +
                    "            for (let i = 0; i < links.length; i++) {" +
                    "              links[i].addEventListener('click', function(event) {" +
                    "                voboAndroid.openUrl(this.getAttribute('href'));" +

                    "              });" +
                    "            }" +

                    "            var images = document.getElementsByTagName('img');" +
                    "            for (let i = 0; i < images.length; i++) {" +
                    "              images[i].style.cursor = 'pointer';" +
                    "              images[i].addEventListener('click', function(event) {" +
                    "                if(this.classList.contains('zoomed')) {" +
                    "                  this.classList.remove('zoomed');" +
                    "                } else {" +
                    "                  this.classList.add('zoomed');" +
                    "                }" +
                    "              });" +
                    "            }" +
                    "          });" +
                    "</script></body></html>";
            wvMessage.loadDataWithBaseURL("file:///android_asset/", html, "text/html;charset=utf-8","UTF-8",null);
            // Registers the object under the name the page script calls on link clicks.
            wvMessage.addJavascriptInterface(new JSHandlerInterface(MainActivity.getInstance()), "voboAndroid");

        } else {

            // An empty location leaves nothing to load, so only the spinner is hidden.
            if (descriptions == null || descriptions.equals("")) {
                pb.setVisibility(View.GONE);
                return;
            }

            // There are two indicators: pb is a spinner hidden in onPageFinished, and wvProgress
            // is a percentage bar driven by onProgressChanged.
            wvProgress.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);

            wvMessage.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(rootView.getContext(), description, Toast.LENGTH_SHORT).show();
                }

                // On API 23 and up, the request-based callback passes the code, description and
                // URL to the older overload, so both paths show the same toast.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Redirect to deprecated method, so you can use it in all SDK versions
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pb.setVisibility(View.GONE);
                }


            });

            wvMessage.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // For example, 40 keeps the bar visible at 40 of 100; 100 hides it, and a
                    // later load below 100 shows it again.
                    if (newProgress == 100) {
                        // Page is finished loading, hide the ProgressBar
                        wvProgress.setVisibility(View.GONE);
                    } else {
                        wvProgress.setVisibility(View.VISIBLE);
                    }

                    wvProgress.setProgress(newProgress);
                }
            });

            wvMessage.loadUrl(descriptions);
        }
    }

    /**
     * Tells the server the message was opened and, on success, lowers the locally saved unread
     * counter by one.
     */
    private void updateMessageStatus() {
        if (BasicUtils.isNetworkAvailable(rootView.getContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    if (isSuccessUpdateMessage) {
                        PrefManager session = new PrefManager(rootView.getContext());
                        // For example, a stored 5 becomes 4, which is saved and passed to
                        // MainActivity.updateMessageCounter.
                        int _counter = session.getInt("com.selvevo.SAVED_MSG_COUNTER") - 1;
                        session.save("com.selvevo.SAVED_MSG_COUNTER", _counter);
                        MainActivity.getInstance().updateMessageCounter(_counter, null, -1);
                    }
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // The listener only records the outcome; all UI work waits for onPostExecute.
                    APIConnections.updateMessageStatus(message.get_ID(), new APIConnections.OnUpdateMessageStatusListener() {
                        @Override
                        public void onUpdateSuccessMessageStatus() {
                            isSuccessUpdateMessage = true;
                        }

                        @Override
                        public void onFailedUpdateMessageStatus(String errorMsg) {
                            isSuccessUpdateMessage = false;
                            MessageDetailsFragment.this.errorMsg = errorMsg;
                        }
                    });

                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onSuccessGetPushMessage(Message message) {
        isSuccess = true;
        msg = message;
    }

    @Override
    public void onFailedGetPushMessage(String errorMsg) {
        isSuccess = false;
        this.errorMsg = errorMsg;
    }

    /**
     * Shows the box only when a read confirmation is required (1) and ticks it when one was
     * already sent; otherwise visibility stays as inflated.
     */
    private void hideShowIsReadCheckbox() {
        if (message != null) {
            if (message.getIsReadRequired() == 1) {
                cbIsRead.setVisibility(View.VISIBLE);
            }
            if (message.getReadResponse() == 1) {
                cbIsRead.setChecked(true);
            }
        }
    }


    /**
     * Sends the read confirmation behind a progress dialog, which onPostExecute hides in both
     * outcomes.
     */
    private void callReadResponseAPI() {
        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                APIConnections.messageReadResponse(MainActivity.getInstance(), message.get_ID()
                        , new APIConnections.OnMessageReadResponse() {
                            @Override
                            public void onSuccessUpdateReadResponse() {
                                isSuccessUpdateReadResponse = true;
                            }

                            @Override
                            public void onFailedUpdateReadResponse(String errorMsg) {
                                isSuccessUpdateReadResponse = false;
                                MessageDetailsFragment.this.errorMsg = errorMsg;
                            }
                        });

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Commons.hideProgressDialog();
                // On failure, the tick is removed so the user can try again and the stored error
                // is shown; on success, the box is locked like an already confirmed message.
                if (!isSuccessUpdateReadResponse) {
                    cbIsRead.setChecked(false);
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                } else {
                    cbIsRead.setEnabled(false);
                }
            }
        }.execute();

    }

    /**
     * Holds the comment text read on the UI thread before the background thread starts.
     */
    String comment;

    /**
     * Sends feedbackDecision (1 yes, 0 no) and the typed comment on a plain Thread; the results
     * come back to the UI through runOnUiThread.
     */
    private void callSendFeedbackAPI() {
        comment = etFeedback.getText().toString();
        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
        new Thread(() -> {
            APIConnections.sendFeedback(rootView.getContext(), message.get_ID(), feedbackDecision, comment, new APIConnections.OnSendFeedBackListener() {
                @Override
                public void onSuccessSendFeedBack() {
                    // isAdded is checked first, so nothing is posted to the activity once the
                    // fragment has left it.
                    if (isAdded()) {
                        ((Activity) rootView.getContext())
                                .runOnUiThread(() -> {
                                    Commons.hideProgressDialog();
                                    Toast.makeText(rootView.getContext(), "Feedback Sent.", Toast.LENGTH_LONG).show();
                                });
                    }

                }

                @Override
                public void onFailedSendFeedBack(String s) {
                    if (isAdded()) {
                        ((Activity) rootView.getContext())
                                .runOnUiThread(() -> {
                                    Commons.hideProgressDialog();

                                    Toast.makeText(rootView.getContext(), s, Toast.LENGTH_LONG).show();
                                });
                    }


                }
            });
        }).start();


    }


    /**
     * Keeps the last dialog so showFeedbackDialog can dismiss it before opening another.
     */
    FeedbackDialog feedbackDialog;

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * From API 30, the PDF opens directly. On API 23 to 29, when neither storage permission is
     * granted, both are requested with code 500 and onRequestPermissionsResult continues;
     * otherwise it opens directly. Below API 23 it also opens directly.
     */
    private void initPdfLoader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            initPDF();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rootView.getContext().checkSelfPermission(WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED && rootView.getContext().checkSelfPermission(READ_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{WRITE_STORAGE_PERMISSION, READ_STORAGE_PERMISSION}, 500);
            } else {
                initPDF();
            }
        } else {
            initPDF();

        }
    }

    private void initPDF() {
        // The last path segment becomes the cache name; for example, "docs/2/report.pdf" gives
        // "report.pdf", which is looked for in the "vobour_offline_files" cache subfolder.
        String[] urlArr = message.getHtmlFile().split("/");
        String fileName = urlArr[urlArr.length - 1];
        File savedFiled = new File(rootView.getContext().getCacheDir(), "vobour_offline_files");
        // listFiles returns null when the folder does not exist, and that case also leads to a
        // download.
        File[] files = savedFiled.listFiles();
        if (files != null) {
            boolean isExistFile = false;
            // The first name match is loaded and the search stops; no match means a download.
            for (File file : files) {
                if (file.getName().equals(fileName)) {
                    isExistFile = true;
                    loadPdfFile(file);
                    break;
                }
            }
            if (!isExistFile) {
                downloadPdf();
            }
        } else {
            downloadPdf();
        }
    }

    /**
     * Downloads the PDF when it is not in the cache folder.
     */
    private void downloadPdf() {
        // Both callbacks check pdfView before touching the views.
        PdfDownloader.downloadPdf(rootView.getContext(), message.getHtmlFile(), new PdfDownloader.OnDownloadPdfListener() {
            @Override
            public void onSuccessDownloadPdf(File file) {
                if (pdfView == null) return;
                loadPdfFile(file);
            }

            @Override
            public void onFailedDownloadPdf(String errorMessage) {
                if (pdfView == null) return;
                Toast.makeText(rootView.getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the given PDF file in the PDF viewer.
     */
    private void loadPdfFile(File file) {
        // Showing the PDF hides the WebView, so only one content view is visible inside llContent.
        llContent.setVisibility(View.VISIBLE);
        wvMessage.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        // Renders annotations, separates pages by 10 dp and routes link taps through
        // PDFLinkHandler; the load and page-error callbacks do nothing.
        pdfView.fromFile(file)
                .enableAnnotationRendering(true)
                .onLoad(nbPages -> {

                })
                .spacing(10) // in dp
                .onPageError((page, throwable) -> {
                })
                .linkHandler(new PDFLinkHandler(pdfView))
                .load();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked and the request code is not compared, so granting the
        // first requested permission is enough to open the PDF.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPDF();
        } else {
            Toast.makeText(rootView.getContext(), "Please allow the permission to display the PDF file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * -1 means no choice yet, 1 means yes and 0 means no; the value is sent with the comment and
     * gates the text watcher.
     */
    private int feedbackDecision = -1;

    /**
     * Dismisses any earlier dialog still showing, then creates and shows a fresh FeedbackDialog;
     * submitting only shows a toast, and cancelling dismisses it.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null) {
            if (feedbackDialog.getDialog() != null) {
                if (feedbackDialog.getDialog().isShowing()) {
                    feedbackDialog.dismiss();
                }
            }
        }

        // Show the feedback dialog
        feedbackDialog = new FeedbackDialog();
        feedbackDialog.setFeedbackDialogListener(new FeedbackDialog.FeedbackDialogListener() {
            @Override
            public void onSubmit(String s) {
                Toast.makeText(rootView.getContext(), "Feedback Sent!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                feedbackDialog.dismiss();
            }
        });
        feedbackDialog.show(getFragmentManager(), "feedback_dialog");
    }


    @Override
    public void onClick(View view) {
        // The Yes and No rows and their checkboxes act as a radio pair: either one sets
        // feedbackDecision, ticks its box, clears the other and reveals the submit button.
        switch (view.getId()) {
            case R.id.ll_back_btn:
                // The back row uses the activity's back handling rather than switching fragments
                // itself.
                MainActivity.getInstance().onBackPressed();
                break;

            case R.id.cb_yes:
            case R.id.ll_yes:
                feedbackDecision = 1;
                cbYes.setChecked(true);
                cbNo.setChecked(false);
                btnSubmitFeedBack.setVisibility(View.VISIBLE);

                break;
            case R.id.cb_no:
            case R.id.ll_no:
                feedbackDecision = 0;
                cbYes.setChecked(false);
                cbNo.setChecked(true);
                btnSubmitFeedBack.setVisibility(View.VISIBLE);

                break;

            case R.id.btn_submit_feedback_comment:
                callSendFeedbackAPI();
                break;
        }
    }
}
