/*
 * Shows the post-sign-up message in an untitled dialog that a tap outside cannot close, with a
 * no-thanks text and a play-video image. The caller sets the message and listener before showing
 * it. The message is saved in the instance state and restored if the dialog is rebuilt, but the
 * listener is not. Each click therefore calls the listener only when it is set, then dismisses
 * either way.
 */
package com.selvevo.mobile.fragments.signup;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvevo.mobile.R;

public class ThankyouSignUpDialog extends DialogFragment implements View.OnClickListener {

    private View v;
    private TextView tvMessageTitle, tvNoThanks;
    private ImageView ivPlayVideo;
    private OnAfterSignupListeners callback;
    private String successMsg;

    public void setOnAfterSignupListeners (String successMsg, OnAfterSignupListeners onAfterSignupListeners) {
        this.callback = onAfterSignupListeners;
        this.successMsg = successMsg;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_thank_you_sign_up, container, false);
        // Falls back to the saved message only when none came through the setter, as after the
        // fragment is recreated.
        if (successMsg == null && savedInstanceState != null) {
            successMsg = savedInstanceState.getString("successMsg");
        }
        // The no-title feature has to be requested on the window before content is attached, so it
        // is done here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        initViews();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("successMsg", successMsg);
    }

    private void initViews(){
        tvMessageTitle = v.findViewById(R.id.tv_message_title);
        tvNoThanks = v.findViewById(R.id.tv_no_thanks);
        ivPlayVideo = v.findViewById(R.id.iv_play_video);
        tvMessageTitle.setText(successMsg);
        // The no_thanks string is parsed as HTML, so its markup renders as styled text.
        tvNoThanks.setText(Html.fromHtml(getString(R.string.no_thanks)));
        tvNoThanks.setOnClickListener(this);
        ivPlayVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_no_thanks:
                if (callback != null) callback.onSelectNoThanks();
                dismiss();
                break;
            case R.id.iv_play_video:
                if (callback != null) callback.onPlayVideo();
                dismiss();
                break;
        }
    }

    public interface OnAfterSignupListeners {
        public void onSelectNoThanks();
        public void onPlayVideo();
    }
}
