package com.selvevo.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.CustomFieldAnswer;

import java.util.List;

/**
 * Lists the answer options of one custom field. A tap flips the answer's selected flag, redraws
 * the row and then hands the answer and its position to the listener; single-choice handling
 * (deselecting the others) is left to the listener.
 */
public class ProfileCustomAnswerAdapter extends RecyclerView.Adapter<ProfileCustomAnswerAdapter.ViewHolder> {

    private List<CustomFieldAnswer> answerList;
    private OnSelectAnswerListener listener;

    public interface OnSelectAnswerListener {
        void onSelectAnswer(CustomFieldAnswer customFieldAnswer, int position);
    }

    /**
     * The list is kept by reference, so the listener's changes to its answers show on the next
     * bind.
     */
    public ProfileCustomAnswerAdapter(List<CustomFieldAnswer> answerList, OnSelectAnswerListener listener) {
        this.answerList = answerList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_answer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomFieldAnswer answer = answerList.get(position);

        String text = answer.getAnswer();
        // Shown with a capital first letter, as the field labels show the picked answers.
        if (text != null && !text.isEmpty()) {
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
        }
        holder.tvAnswer.setText(text);
        holder.cbAnswer.setChecked(answer.isSelected());

        holder.llAnswer.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            CustomFieldAnswer tapped = answerList.get(pos);
            tapped.setSelected(!tapped.isSelected());
            notifyItemChanged(pos);
            listener.onSelectAnswer(tapped, pos);
        });
    }

    @Override
    public int getItemCount() {
        return answerList != null ? answerList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llAnswer;
        private CheckBox cbAnswer;
        private TextView tvAnswer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            llAnswer = itemView.findViewById(R.id.ll_answer);
            cbAnswer = itemView.findViewById(R.id.cb_answer);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
        }
    }
}
