/*
 * Builds a signup step with one generated row per custom profile field, taken from the fragment
 * arguments under "custom_field". Fields marked as from pre-approval become free-text inputs whose
 * text is stored as a single selected answer; the others show a title that toggles a hidden list
 * of choices, and the title text tracks the single or multiple selection. Every row listener
 * writes back into the shared ProfileCustomField objects. On submit, isCustomFieldIsValid checks
 * those answer lists against each field's required flag and fills RegisterActivity's
 * profileCustomFieldBodyList. Control then goes to the profile update, or to the access code step
 * when the selected Cp has an access code.
 */
package com.selvevo.mobile.fragments.signup.signupv2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.ProfileCustomAnswerAdapter;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.model.CustomFieldAnswer;
import com.selvevo.mobile.model.ProfileCustomField;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.utility.ColorUtilities;

import java.util.ArrayList;
import java.util.List;

public class CustomRegistrationFieldFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; init and initCustomField use it for view lookups and as
     * the Context for every generated view.
     */
    private View v;
    /**
     * Deserialized from the arguments in init; row listeners replace each field's answer list in
     * place, and isCustomFieldIsValid reads those same objects on submit.
     */
    private List<ProfileCustomField> profileCustomFields;
    private LinearLayout llCustomField;
    private RelativeLayout customFieldLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_signup_custom_field, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because initCustomField iterates profileCustomFields and adds rows
        // to llCustomField, and both are set in init.
        init();
        initCustomField();
    }

    private void init() {
        // Starts the shared body list empty on each view creation; isCustomFieldIsValid resets it
        // again before refilling it on every submit.
        RegisterActivity.getInstance().profileCustomFieldBodyList = new ArrayList<>();
        // getArguments() returns null when no Bundle was set, so this line throws unless the
        // caller supplied the list under "custom_field".
        profileCustomFields = (List<ProfileCustomField>) getArguments().getSerializable("custom_field");

        Button btnSubmit = v.findViewById(R.id.btn_submit);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        llCustomField = v.findViewById(R.id.ll_custom_field);
        customFieldLayout = v.findViewById(R.id.customFieldLayout);
        ColorUtilities.setPageToMobileMenuColor(getContext(), customFieldLayout);

        btnSubmit.setOnClickListener(view -> {
            if (!isCustomFieldIsValid()) {
                return;
            }
            // A null or empty access code on the selected Cp skips the access code screen;
            // otherwise EnterAccessCodeFragment compares the typed code before updating the
            // profile.
            String accessCode = RegisterActivity.getInstance().userInfo.getSelectedCp().getAccessCode();
            if (accessCode == null || accessCode.isEmpty()) {
                RegisterActivity.getInstance().callUpdateProfile();
            } else {
                RegisterActivity.getInstance()._fragmentManager.switchTo(EnterAccessCodeFragment.class, null);
            }
        });

        tvCancel.setOnClickListener(view -> RegisterActivity.getInstance()._fragmentManager.switchTo(SelectCpFragment.class, null));
    }

    @SuppressLint("SetTextI18n")
    private void initCustomField() {
        // Starts at 0 and is incremented before use, so the first field gets 1; the same value is
        // the id of the row, its title and its list, and the list's BELOW rule refers to the title
        // by this id.
        int count = 0;
        for (ProfileCustomField customField : profileCustomFields) {
            count++;
            RelativeLayout rlMain = new RelativeLayout(v.getContext());
            rlMain.setId(count);
            TextView tvTitle;
            // Upper-cases only the first character, e.g. "department" becomes "Department"; an
            // empty field name makes substring(0, 1) throw.
            String fieldName = customField.getField().substring(0, 1).toUpperCase() + customField.getField().substring(1);
            if (customField.isFromPreApproval()) {
                // Declared as TextView so the padding, background and margins below apply to both
                // kinds of row.
                tvTitle = new EditText(v.getContext());
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ((EditText) tvTitle).setHint(fieldName);
                ((EditText) tvTitle).setHintTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));

                ((EditText) tvTitle).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Non-empty text replaces the answer list with one selected, single answer
                        // holding the whole text; clearing the box leaves an empty list, so a
                        // required field then fails validation.
                        if (editable.toString().length() > 0) {
                            List<CustomFieldAnswer> answerList = new ArrayList<>();
                            CustomFieldAnswer customFieldAnswer = new CustomFieldAnswer();
                            customFieldAnswer.setAnswer(editable.toString());
                            customFieldAnswer.setSelected(true);
                            customFieldAnswer.setSingle(true);
                            answerList.add(customFieldAnswer);
                            customField.setAnswerList(answerList);
                        } else {
                            customField.setAnswerList(new ArrayList<>());
                        }
                    }
                });
            } else {
                // For choice fields the title acts as a placeholder: the field name in hint color
                // until an answer is chosen.
                tvTitle = new TextView(v.getContext());
                tvTitle.setText(fieldName);
                tvTitle.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));
            }

            tvTitle.setId(count);
            tvTitle.setPadding(30, 30, 30, 30);
            tvTitle.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.bg_bordered_rec_white));

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(0, 40, 0, 0);
            tvTitle.setLayoutParams(tvParams);

            if (!customField.isFromPreApproval()) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, tvTitle.getId());

                RecyclerView recyclerView = new RecyclerView(v.getContext());
                recyclerView.setId(count);
                // Hidden at first; tapping the title toggles it.
                recyclerView.setVisibility(View.GONE);
                recyclerView.setLayoutParams(layoutParams);

                List<String> isSelectedAnswerList = new ArrayList<>();
                List<CustomFieldAnswer> answerList = new ArrayList<>();
                StringBuilder selectedST = new StringBuilder();
                // Each value becomes an answer carrying the field's single-selection flag; empty
                // strings are skipped, so positions in answerList can differ from positions in
                // getValues().
                for (String ans : customField.getValues()) {
                    CustomFieldAnswer customFieldAnswer = new CustomFieldAnswer();
                    customFieldAnswer.setSingle(customField.getSingleSelection());
                    customFieldAnswer.setAnswer(ans);
                    if (!ans.isEmpty()) {
                        answerList.add(customFieldAnswer);
                    }
                }
                // The adapter and the field share this same list, so selections made in the list
                // are what validation later reads.
                customField.setAnswerList(answerList);

                // The adapter calls back with an answer and its position; the branch is chosen by
                // the answer's single flag, and its isSelected state decides what the title shows.
                ProfileCustomAnswerAdapter profileCustomAnswerAdapter = new ProfileCustomAnswerAdapter(answerList, (customFieldAnswer, pos) -> {
                    if (customFieldAnswer.isSingle()) {
                        // single selection: deselect every other answer
                        for (int i = 0; i < answerList.size(); i++) {
                            CustomFieldAnswer answer = answerList.get(i);
                            // Matching is by answer text, so another entry with the same text as
                            // the tapped one keeps its selection state.
                            if (!answer.getAnswer().equals(customFieldAnswer.getAnswer())) {
                                answer.setSelected(false);
                                if (recyclerView.getAdapter() != null) {
                                    recyclerView.getAdapter().notifyItemChanged(i);
                                }
                            }
                        }
                        // The title shows the chosen answer, e.g. "yes" shows "Yes"; a deselected
                        // answer puts back the field name in hint color.
                        if (customFieldAnswer.isSelected()) {
                            tvTitle.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
                            tvTitle.setText(capitalFirstLetter(customFieldAnswer.getAnswer()));
                        } else {
                            tvTitle.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));
                            tvTitle.setText(fieldName);
                        }
                    } else {
                        // multiple selection: keep a comma-separated summary of the selected answers
                        if (!customFieldAnswer.isSelected()) {
                            // On deselection the summary is rebuilt from scratch. Example: with
                            // "red" and "blue" selected, deselecting "red" removes its first match
                            // from isSelectedAnswerList, leaving ["blue"], and the summary becomes
                            // "Blue".
                            selectedST.setLength(0);
                            for (int i = 0; i < isSelectedAnswerList.size(); i++) {
                                String answer = isSelectedAnswerList.get(i);
                                if (answer.equals(customFieldAnswer.getAnswer())) {
                                    isSelectedAnswerList.remove(i);
                                    break;
                                }
                            }
                            for (String ans : isSelectedAnswerList) {
                                if (selectedST.length() == 0) {
                                    selectedST.append(capitalFirstLetter(ans));
                                } else {
                                    selectedST.append(", ").append(capitalFirstLetter(ans));
                                }
                            }
                        } else {
                            // On selection the answer is appended, so picking "red" then "blue"
                            // gives "Red, Blue".
                            isSelectedAnswerList.add(customFieldAnswer.getAnswer());
                            if (selectedST.length() == 0) {
                                selectedST.append(capitalFirstLetter(customFieldAnswer.getAnswer()));
                            } else {
                                selectedST.append(", ").append(capitalFirstLetter(customFieldAnswer.getAnswer()));
                            }
                        }
                        // An empty summary means nothing is selected, so the title goes back to
                        // the field name placeholder.
                        if (selectedST.length() > 0) {
                            tvTitle.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
                            tvTitle.setText(selectedST.toString());
                        } else {
                            tvTitle.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));
                            tvTitle.setText(fieldName);
                        }
                    }
                    // Stores the answer back at its position and re-attaches the list to the
                    // field.
                    answerList.set(pos, customFieldAnswer);
                    customField.setAnswerList(answerList);
                });
                recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                recyclerView.setAdapter(profileCustomAnswerAdapter);

                tvTitle.setOnClickListener(view -> {
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                });

                // The list is added before the title, and the BELOW rule places it under the
                // title.
                rlMain.addView(recyclerView);
            }
            rlMain.addView(tvTitle);
            llCustomField.addView(rlMain);
        }
    }

    /**
     * Same capitalization as the field titles, e.g. "no" becomes "No"; an empty string throws.
     */
    private String capitalFirstLetter(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Returns false at the first required field with no selected answer, after showing a "<Field>
     * is required." dialog; the body list is then only partly filled and is rebuilt on the next
     * submit.
     */
    private boolean isCustomFieldIsValid() {
        RegisterActivity.getInstance().profileCustomFieldBodyList = new ArrayList<>();
        for (ProfileCustomField field : profileCustomFields) {
            ProfileCustomFieldBody profileCustomFieldBody = new ProfileCustomFieldBody();
            profileCustomFieldBody.setFieldName(field.getField());
            profileCustomFieldBody.setFromPreApproval(field.isFromPreApproval());

            if (field.getRequired()) {
                // A required field fails when its answer list is null or empty, e.g. a
                // pre-approval box that was cleared.
                if (field.getAnswerList() == null || field.getAnswerList().size() == 0) {
                    RegisterActivity.getInstance().showMsgDialog(capitalFirstLetter(field.getField()) + " is required.");
                    return false;
                } else {
                    // A non-empty list still fails unless at least one answer is marked selected.
                    boolean isSelected = false;
                    for (CustomFieldAnswer answer : field.getAnswerList()) {
                        if (answer.isSelected()) {
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected) {
                        RegisterActivity.getInstance().showMsgDialog(capitalFirstLetter(field.getField()) + " is required.");
                        return false;
                    }
                }
            }
            // Only the texts of selected answers are sent; when the answer list is null or empty,
            // setValues is not called for this body.
            List<String> answerList = new ArrayList<>();
            if (field.getAnswerList() != null && field.getAnswerList().size() > 0) {
                for (CustomFieldAnswer answer : field.getAnswerList()) {
                    if (answer.isSelected()) {
                        answerList.add(answer.getAnswer());
                    }
                }
                profileCustomFieldBody.setValues(answerList);
            }
            // Every field gets a body, required or not, in the same order as profileCustomFields.
            RegisterActivity.getInstance().profileCustomFieldBodyList.add(profileCustomFieldBody);
        }
        return true;
    }
}
