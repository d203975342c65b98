/*
 * Offers delete and keep buttons plus a close icon in an untitled dialog that ignores taps outside
 * it. The caller sets the listener before showing the dialog. Delete and keep each notify that
 * listener when it is set, then dismiss. The close icon dismisses without notifying, so the caller
 * hears nothing in that case.
 */
package com.selvevo.mobile.fragments.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvevo.mobile.R;

public class UserExistsMessageDialog extends DialogFragment implements View.OnClickListener {

    private View v;
    private ImageView ivCloseBtn;
    private Button btnDelete, btnKeep;
    private OnSelectDecisionLisener lisener;

    public void setOnSelectDecisionListener (OnSelectDecisionLisener listener) {
        this.lisener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_user_exist_decision, container, false);
        // The title feature is requested before the inflated view is returned, because the window
        // accepts it only before content is attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        initViews();
        return v;
    }

    private void initViews(){
        ivCloseBtn = v.findViewById(R.id.iv_close);
        btnDelete = v.findViewById(R.id.btn_delete);
        btnKeep = v.findViewById(R.id.btn_keep);
        btnKeep.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        ivCloseBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_delete:
                if (lisener != null) lisener.onDeleteUser();
                dismiss();
                break;
            case R.id.btn_keep:
                if (lisener != null) lisener.onKeepUser();
                dismiss();
                break;
            // Closing makes no listener call, unlike the two decision buttons.
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public interface OnSelectDecisionLisener {
        public void onDeleteUser();
        public void onKeepUser();
    }
}
