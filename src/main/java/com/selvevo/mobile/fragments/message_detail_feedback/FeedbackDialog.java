/*
 * Shows a no-title, full-width feedback dialog whose submit and cancel buttons report to a
 * listener that the host sets through setFeedbackDialogListener. onCreateView inflates the layout
 * and keeps it in dialogView, which onViewCreated then uses to wire the buttons, so the two must
 * run in that order. Submit passes non-empty text to onSubmit and dismisses the dialog, while
 * cancel only calls onCancel and leaves dismissal to the listener.
 */
package com.selvevo.mobile.fragments.message_detail_feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvevo.mobile.R;

public class FeedbackDialog extends DialogFragment {

    private FeedbackDialogListener feedbackDialogListener;
    private View dialogView;

    public void setFeedbackDialogListener(FeedbackDialogListener feedbackDialogListener) {
        this.feedbackDialogListener = feedbackDialogListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvSubmit = dialogView.findViewById(R.id.tv_submit);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);

        EditText feedbackInput = dialogView.findViewById(R.id.et_feedback);

        // Empty text shows a toast and keeps the dialog open, but whitespace-only text is not
        // empty and is submitted. The listener must be set before either button is tapped, because
        // neither handler checks it for null.
        tvSubmit.setOnClickListener(view1 -> {
            String feedback = feedbackInput.getText().toString();
            if (feedback.isEmpty()) {
                Toast.makeText(view1.getContext(),  getString(R.string.message_cannot_be_blank), Toast.LENGTH_LONG).show();
                return;
            }
            feedbackDialogListener.onSubmit(feedback);
            dismiss();
        });

        tvCancel.setOnClickListener(view1 -> feedbackDialogListener.onCancel());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.dialog_feedback, container, false);
        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it. The full-width, wrap-height layout set here is
        // applied again in onStart, once the dialog's window exists.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    public interface FeedbackDialogListener {
        void onSubmit(String feedback);
        void onCancel();
    }
}
