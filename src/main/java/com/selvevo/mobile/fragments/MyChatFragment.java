/*
 * Shows a three-step contact screen with a call-in number, filled from a server response fetched
 * off the main thread. onCreateView binds the views and hides the content, then loadData runs an
 * AsyncTask. Its background step parses the JSON into a MyChat and records the outcome in the
 * isSuccess and errorMsg fields. The post-execute step on the main thread reads those fields and
 * either fills and reveals the content through setData or shows an error dialog. In both cases the
 * header presenter is then asked to load, and its success callback sets the toolbar title again;
 * tapping the number opens the dialer with it.
 */
package com.selvevo.mobile.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.MyChat;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChatFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = MyChatFragment.class.getName();
    private View view;
    private ImageView ivPhone;
    private LinearLayout llBackBtn;
    private TextView tvToolbartitle;
    private TextView txt1stStep;
    private TextView txt1stStepDesc;
    private TextView txt2ndStep;
    private TextView txt2ndStepDesc;
    private TextView txt3rdStep;
    private TextView txt3rdStepDesc;
    private Button txtCallInNumber;
    private TextView txtMiscDesc;
    private ScrollView viewMainMyChat;
    private ProgressBar pbLoading;
    /**
     * Written by the background fetch and read in onPostExecute; it only becomes true when a
     * successful HTTP response carries success true, and an error status leaves it unchanged,
     * which is false on a first load.
     */
    boolean isSuccess;
    /**
     * Text for the error dialog: the server's message, a generic string or the exception text,
     * depending on how the fetch failed.
     */
    String errorMsg;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        BasicUtils.showActionBar(actionBar);
        view = inflater.inflate(R.layout.fragment_my_chat, container, false);
        initTransition();
        MainActivity.getInstance().disableDrawerHideToolbar();
        init(view);
        loadData();
        return view;
    }

    /**
     * Content slides in from the right on entry and back out to the right on exit.
     */
    private void initTransition() {
         TransitionInflater transitionInflater = TransitionInflater.from(view.getContext());
        setEnterTransition(transitionInflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(transitionInflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Binds each view used later and starts with the content hidden, so only the progress bar
     * shows until setData reveals it.
     */
    void init(View view) {
        llBackBtn=view.findViewById(R.id.ll_back_btn);
        ivPhone=view.findViewById(R.id.iv_phone);
        tvToolbartitle=view.findViewById(R.id.tv_toolbar_title);
        txt1stStep=view.findViewById(R.id.txtFirstStep);
        txt1stStepDesc=view.findViewById(R.id.txtFirstStepDesc);
        txt2ndStep=view.findViewById(R.id.txtSecondStep);
        txt2ndStepDesc=view.findViewById(R.id.txtSecondStepDesc);
        txt3rdStep=view.findViewById(R.id.txtThirdStep);
        txt3rdStepDesc=view.findViewById(R.id.txtThirdStepDesc);
        txtCallInNumber=view.findViewById(R.id.txtCallInNo);
        txtMiscDesc=view.findViewById(R.id.txtMiscDesc);
        viewMainMyChat=view.findViewById(R.id.view_main_my_chat);
        viewMainMyChat.setVisibility(View.GONE);
        pbLoading=view.findViewById(R.id.pb_loading);

        // Enlarges the sixth character (span 5 to 6) of each step heading to 1.2 times its size;
        // each heading's layout text must be at least six characters long or setSpan throws.
        Spannable wordtoSpan1 = new SpannableString(txt1stStep.getText());
        wordtoSpan1.setSpan(new RelativeSizeSpan(1.2f),5,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt1stStep.setText(wordtoSpan1);

        Spannable wordtoSpan2 = new SpannableString(txt2ndStep.getText());
        wordtoSpan2.setSpan(new RelativeSizeSpan(1.2f),5,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt2ndStep.setText(wordtoSpan2);

        Spannable wordtoSpan3 = new SpannableString(txt3rdStep.getText());
        wordtoSpan3.setSpan(new RelativeSizeSpan(1.2f),5,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt3rdStep.setText(wordtoSpan3);

        txtCallInNumber.setOnClickListener(this);
        llBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().onBackPressed();
            }
        });
        // The phone icon takes the toolbar color saved in preferences; Color.parseColor throws
        // IllegalArgumentException if that value is not a color string it accepts, such as
        // #RRGGBB.
        AppController lAppController = AppController.getInstance();
        String toolbarHex=lAppController.getPrefManager().getString("toolbar_hex_color");
        ivPhone.setColorFilter(Color.parseColor(toolbarHex));
    }
    /**
     * Prefers the server title and falls back to the drawer menu title at index 3 only when the
     * drawer titles are loaded; with neither, the toolbar keeps its layout text. The step texts,
     * number and misc note are copied as given, and only then is the content made visible.
     */
    private void setData(MyChat myChat) {
        if(myChat.getTitle()!=null && !myChat.getTitle().isEmpty()) {
            tvToolbartitle.setText(myChat.getTitle());
        } else if(DrawerListMenu.menuTitles!=null){
            tvToolbartitle.setText(DrawerListMenu.getTitleName(3));
        }
        txt1stStepDesc.setText(myChat.getStepOne());
        txt2ndStepDesc.setText(myChat.getStepTwo());
        txt3rdStepDesc.setText(myChat.getStepThree());
        txtCallInNumber.setText(myChat.getPhoneNumber());
        txtMiscDesc.setText(myChat.getMisc());
        viewMainMyChat.setVisibility(View.VISIBLE);
        callToolbarNamePresenter(myChat);
    }

    /**
     * Starts a header load whose success callback applies the same title rule as setData. After a
     * failed fetch myChat is null, so only the drawer fallback can apply. The isAdded check skips
     * the update once the fragment is detached, and failures are ignored, so any title set earlier
     * stays.
     */
    private void callToolbarNamePresenter(MyChat myChat) {
        new BackgroundHeaderPresenter(view.getContext(), new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String backgroundURL ,String headerURL,String logoURL,FeatureLink featureLink, String applicationToolbarTitle, String toolbarLogo) {
                if(isAdded()) {
                    if (myChat!=null && myChat.getTitle()!=null && !myChat.getTitle().isEmpty()) {
                        tvToolbartitle.setText(myChat.getTitle());
                    } else if (DrawerListMenu.menuTitles != null) {
                        tvToolbartitle.setText(DrawerListMenu.getTitleName(3));
                    }
                }
            }

            @Override
            public void onFailedGetBackgroundImage(String message,boolean vboNoNet, boolean theHomeAuthException) {

            }
        });
    }

    void loadData() {
        AsyncTask<Void, Void, MyChat> asyncTask = new AsyncTask<Void, Void, MyChat>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(MyChat myChat) {
                pbLoading.setVisibility(View.GONE);
                if (isSuccess && myChat != null) {
                    setData(myChat);
                } else {
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                    callToolbarNamePresenter(null);
                }
            }

            @Override
            protected MyChat doInBackground(Void... voids) {
                try {
                    AppController lAppController = ((AppController) MainActivity.getInstance().getApplication());
                    Request request = new Request.Builder()
                            .url("https://chat-api.example/api/get-my-chat")
                            .addHeader("content-type", "application/json")
                            .addHeader("accept", "application/json")
                            .build();

                    Response response = lAppController.getMyHttpClient().newCall(request).execute();

                    // The body is parsed before the status check, so error responses are read too.
                    // On a success response, a body that is not JSON ends in the JSONException
                    // branch, and its message becomes errorMsg. On an error response it gets the
                    // generic text.
                    String rawBody = response.body().string();
                    JSONObject myChatObj;
                    try {
                        myChatObj = new JSONObject(rawBody);
                    } catch (JSONException e) {
                        if (response.isSuccessful()) throw e;
                        myChatObj = new JSONObject();
                    }
                    if (response != null && response.isSuccessful()) {
                        isSuccess = myChatObj.getBoolean("success");
                        if (isSuccess) {
                            MyChat myChat = new MyChat();
                            // getString throws JSONException when a field is missing, so a partial
                            // payload becomes an error showing the exception text rather than a
                            // half-filled MyChat.
                            myChat.setTitle(myChatObj.getString(MyChat.TITLE));
                            myChat.setStepOne(myChatObj.getString(MyChat.STEP_1));
                            myChat.setStepTwo(myChatObj.getString(MyChat.STEP_2));
                            myChat.setStepThree(myChatObj.getString(MyChat.STEP_3));
                            myChat.setPhoneNumber(myChatObj.getString(MyChat.PHONE_NUMBER));
                            myChat.setMisc(myChatObj.getString(MyChat.MISC));
                            return myChat;
                        } else {
                            // A missing message key throws here, and the JSONException text is
                            // shown instead.
                            errorMsg = myChatObj.getString("message");
                        }
                    } else {
                        // Only a maintenance flag that reads as true shows the server text; false,
                        // or a value optBoolean cannot read as a boolean, gets the generic
                        // message.
                        if (myChatObj.has("maintenance")) {
                            boolean maintenance = myChatObj.optBoolean("maintenance");
                            if (maintenance) {
                                errorMsg = myChatObj.optString("message");
                            } else {
                                errorMsg = lAppController.getString(R.string.something_went_wrong);
                            }
                        } else {
                            errorMsg = lAppController.getString(R.string.something_went_wrong);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onClick(View view) {
        // The id check means only the call-in number button dials, even if this listener is
        // attached to other views.
        if (view.getId() == R.id.txtCallInNo) {
            dialNumber();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; the number is whatever text the button shows, which setData sets.
     */
    private void dialNumber() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + txtCallInNumber.getText().toString()));
        startActivity(intent);
    }

}
