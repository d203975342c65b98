/*
 * Asks for an access code or an OTP and passes the entered text to a listener. The caller sets it
 * up with setUnionAccessCodeDialog before showing it, because initViews reads those values when
 * the view is created to choose the label. Submitting a non-empty code calls the listener with the
 * stored content provider and closes the dialog. The close icon closes it without a callback.
 */
package com.selvevo.mobile.fragments.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;

public class EnterUnionAccessCodeDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView tvLabel;
    private ImageView ivClose;
    private EditText etAccessCode;
    private Button btnSubmit;

    /**
     * With these defaults, and no call to the setter, the dialog shows the union access code
     * label.
     */
    private boolean isOTP = false;
    private boolean isSwitchingToSecondaryCP = false;
    private ContentProvider contentProvider;

    private OnSubmitUnionCodeListener callback;

    public EnterUnionAccessCodeDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_access_code, container, false);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here. Touches outside do not cancel the dialog, so only the submit and close
        // controls dismiss it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        tvLabel = rootView.findViewById(R.id.tv_label);
        ivClose = rootView.findViewById(R.id.iv_close);
        etAccessCode = rootView.findViewById(R.id.et_access_code);
        btnSubmit = rootView.findViewById(R.id.btn_submit);

        // The secondary-provider text takes precedence over the OTP flag, so with both true the
        // OTP label never shows. This branch needs a non-null contentProvider for getClientName.
        if (isSwitchingToSecondaryCP) {
            String msg = String.format(getString(R.string.cp_is_private_enter_access_code), contentProvider.getClientName());
            tvLabel.setText(msg);
        } else {
            if (isOTP) {
                tvLabel.setText("Enter 6 digit OTP Password");
            } else {
                tvLabel.setText(getString(R.string.enter_union_access_code));
            }
        }

        btnSubmit.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    /**
     * Only stores the values. Call it before the view is created so initViews sees them; nothing
     * here saves them into the fragment's arguments.
     */
    public void setUnionAccessCodeDialog(boolean isOTP, boolean isSwitchingToSecondaryCP,
                                         ContentProvider contentProvider, OnSubmitUnionCodeListener callback){
        this.isOTP = isOTP;
        this.isSwitchingToSecondaryCP = isSwitchingToSecondaryCP;
        this.contentProvider = contentProvider;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                String accessCode = etAccessCode.getText().toString();
                // Only emptiness is checked. Whitespace or a code of the wrong length is passed on
                // unchanged.
                if (accessCode.isEmpty()) {
                    etAccessCode.setError("Cannot be blank.");
                    etAccessCode.requestFocus();
                } else {
                    if (callback != null) {
                        callback.onSubmitUnionCode(contentProvider, accessCode);
                    }
                    // Dismisses even when no callback is set, in which case the entered code is
                    // dropped.
                    dismiss();
                }
                break;

            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void hideKeyboard() {
        if (rootView != null) {
            // Gets the input method service through RegisterActivity's shared instance and does
            // nothing until the view has been inflated.
            InputMethodManager imm = (InputMethodManager) RegisterActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public interface OnSubmitUnionCodeListener {
        void onSubmitUnionCode(ContentProvider cp, String enteredCode);
    }
}
