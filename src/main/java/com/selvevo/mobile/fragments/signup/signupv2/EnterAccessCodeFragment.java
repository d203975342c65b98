/*
 * Handles the signup step that asks for an access code for the selected Cp;
 * CustomRegistrationFieldFragment opens it when that Cp has a non-empty access code. Cancel
 * returns to SelectCpFragment. Submit checks for empty input, then compares the text with the Cp's
 * code and either shows an error dialog or shows a progress dialog and calls RegisterActivity's
 * profile update.
 */
package com.selvevo.mobile.fragments.signup.signupv2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.utility.ColorUtilities;
import com.selvevo.mobile.utility.Commons;

public class EnterAccessCodeFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = EnterAccessCodeFragment.class.getName();
    private View v;
    private TextView tvCancel, tvSubmit;
    private EditText etAccessCode;
    private ContentProvider selectedCp;
    private RelativeLayout signupAccessCodesv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_signup_access_code, container, false);
        // The selected Cp is read once, when the view is created; the later comparison uses this
        // reference.
        selectedCp = RegisterActivity.getInstance().userInfo.getSelectedCp();
        initViews();
        return v;
    }

    private void initViews() {
        tvCancel = v.findViewById(R.id.tv_cancel);
        tvSubmit = v.findViewById(R.id.tv_submit);
        etAccessCode = v.findViewById(R.id.et_access_code);
        signupAccessCodesv = v.findViewById(R.id.enterOTPbg);
        ColorUtilities.setPageToMobileMenuColor(getContext(), signupAccessCodesv);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both clickable views share this listener, so the view id picks the action.
        switch (view.getId()) {

            case R.id.tv_cancel:
                RegisterActivity.getInstance()._fragmentManager.switchTo(SelectCpFragment.class, null);
                break;

            case R.id.tv_submit:
                String code = etAccessCode.getText().toString();
                // Empty input gives an inline error on the field and does not compare the code.
                if (code.isEmpty()) {
                    etAccessCode.setError("Cannot be blank.");
                    etAccessCode.requestFocus();
                    return;
                }
                // Exact, case-sensitive match with String.equals, so extra spaces or different
                // letter case count as wrong; a mismatch only shows a dialog and leaves the typed
                // text in place.
                if (selectedCp.getAccessCode().equals(code) == false) {
                    Commons.displayAlertDialog(v.getContext(), "Access Code Error", getString(R.string.access_code_error), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // The progress dialog is shown before the update call, on the same Context as
                    // the fragment view.
                    Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
                    RegisterActivity.getInstance().callUpdateProfile();
                }
                break;
        }
    }

}
