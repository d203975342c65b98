/*
 * Lets the user pick a content provider during sign-up and then sends them to the next
 * registration step. The provider list comes from ChannelsPresenter and is shown in a RecyclerView
 * that the search box filters. The choice is written to RegisterActivity's userInfo and to
 * preferences, and CONTENT_PROVIDER_ID_SELECTED and cp_id keep it locally. Submit only proceeds
 * once a choice exists. It then asks RegistrationSettingsPresenter for custom fields and,
 * depending on the result and the provider's access code, opens the custom field screen, the
 * access code screen or the profile update. When the server returns exactly one provider, it is
 * selected and submitted automatically.
 */
package com.selvevo.mobile.fragments.signup.signupv2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.font.RobotoTextView;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.signup.SignupCpAdapter;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.ProfileCustomField;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.presenter.RegistrationSettingsPresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.ColorUtilities;
import com.selvevo.mobile.utility.Commons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectCpFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "com.selvevo.mobile.fragments.signup.signupv2.SelectCpFragment";

    private View v;
    private TextView tvCancel, tvSubmit;
    private RecyclerView rvCp;
    private EditText etSearch;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Empty means nothing is selected, and onClick refuses to submit in that case. It holds
     * getId(), while cp_id holds get_id(), which is the value sent to the custom field request.
     */
    private String CONTENT_PROVIDER_ID_SELECTED = "";
    /**
     * Full unfiltered result of the last successful load; filter always searches this, never the
     * filtered subset, and it stays null until the first load succeeds.
     */
    private List<ContentProvider> list;
    private SignupCpAdapter adapter;
    private String cp_id;
    private LinearLayout selectCPSv;

    public SelectCpFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must exist before initViews, since every lookup there goes through v.
        v = inflater.inflate(R.layout.fragment_signup_select_cp, container, false);

        initViews();

        // The first load passes false, so a modal progress dialog is shown instead of the swipe
        // spinner.
        getContentProvider(false);

        return v;
    }

    private void initViews() {
        tvCancel = v.findViewById(R.id.tv_cancel);
        tvSubmit = v.findViewById(R.id.tv_submit);

        rvCp = v.findViewById(R.id.rv_content_provider);
        etSearch = v.findViewById(R.id.et_search);

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh);

        selectCPSv = v.findViewById(R.id.selectCPSv);
        ColorUtilities.setPageToMobileMenuColor(getContext(), selectCPSv);

        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic clear done on refresh.
                filter(s.toString());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            getContentProvider(true);
        });
    }

    private void getContentProvider(boolean isRefreshPage) {
        // Offline: the spinner is stopped only when a pull-to-refresh started it, a message is
        // shown and no request is made.
        if (!BasicUtils.isNetworkAvailable(v.getContext())) {
            if(isRefreshPage)swipeRefreshLayout.setRefreshing(false);
            RegisterActivity instance = RegisterActivity.getInstance();
            instance.showMsgDialog(getString(R.string.no_intenet_connection));
            return;
        }

        // Refresh shows only the swipe spinner. Clearing the search triggers filter(""), which
        // matches every name, so the adapter shows the old full list until new data arrives.
        if (!isRefreshPage)
            Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        else etSearch.setText("");

        ChannelsPresenter presenter = new ChannelsPresenter(v.getContext());
        presenter.getChannelsForRegistration(false, true, new ChannelsPresenter.OnGetChannelsForRegistrationListener() {
            @Override
            public void onSuccessGetChannels(List<ContentProvider> channelList) {
                Commons.hideProgressDialog();

                // The spinner is stopped on both success and failure, whichever way the load was
                // started.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // An empty result leaves any existing adapter and list unchanged.
                if (!channelList.isEmpty()) {
                    setContentList(channelList);

                    // With one provider, the same state as a manual pick is stored under the same
                    // four preference keys. performClick then reaches onClick with a non-empty id,
                    // so the user skips this screen.
                    if(channelList.size() == 1){
                        ContentProvider defaultCp = channelList.get(0);
                        RegisterActivity.getInstance().userInfo.setSelectedCp(defaultCp);
                        CONTENT_PROVIDER_ID_SELECTED = defaultCp.getId();
                        cp_id = defaultCp.get_id();
                        AppController.getInstance().getPrefManager().save("_id", defaultCp.get_id());
                        AppController.getInstance().getPrefManager().save("default_user_id", defaultCp.getId());
                        AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", defaultCp.getClientName());
                        AppController.getInstance().getPrefManager().save("temp_id", defaultCp.get_id());

                        RobotoTextView rtvSubmitSelectedCp = v.findViewById(R.id.tv_submit);
                        if(rtvSubmitSelectedCp != null){
                            rtvSubmitSelectedCp.performClick();
                        }else {
                            Log.e(TAG,"Error autonavigating from select CP");
                        }
                    }
                }
            }

            @Override
            public void onFailedGetChannels(String errorMessage) {
                Commons.hideProgressDialog();
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                RegisterActivity instance = RegisterActivity.getInstance();
                instance.showMsgDialog(errorMessage);
            }
        });
    }

    private void setContentList(List<ContentProvider> contentProviders) {
        // Hides the dialog again so direct callers also clear it.
        Commons.hideProgressDialog();

        list = contentProviders;

        // Restores an earlier choice from userInfo, so coming back to this screen keeps the
        // highlighted row and lets submit work without picking again.
        ContentProvider selectedCp = RegisterActivity.getInstance().userInfo.getSelectedCp();
        if (selectedCp != null) {
            CONTENT_PROVIDER_ID_SELECTED = selectedCp.getId();
            cp_id = selectedCp.get_id();
        }

        // A new adapter replaces the old one on every load. It receives the selected id to mark,
        // and its callback updates the same fields as auto-selection.
        adapter = new SignupCpAdapter(v.getContext(), false, list, CONTENT_PROVIDER_ID_SELECTED, new SignupCpAdapter.OnSelectCpListener() {
            @Override
            public void onSelectCp(ContentProvider selectedCP) {
                hideKeyboard();
                RegisterActivity.getInstance().userInfo.setSelectedCp(selectedCP);
                CONTENT_PROVIDER_ID_SELECTED = selectedCP.getId();
                cp_id = selectedCP.get_id();

                // _id and temp_id both store get_id(); default_user_id stores getId().
                AppController.getInstance().getPrefManager().save("_id", selectedCP.get_id());
                AppController.getInstance().getPrefManager().save("default_user_id", selectedCP.getId());
                AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", selectedCP.getClientName());
                AppController.getInstance().getPrefManager().save("temp_id", selectedCP.get_id());
            }
        });
        rvCp.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCp.setAdapter(adapter);
    }

    /**
     * Case-insensitive substring match on client name. For example, "AB" becomes "ab" and matches
     * "Lab Academy". Does nothing while list is null or empty, so the adapter is never touched
     * before a load.
     */
    private void filter(String search) {
        List<ContentProvider> filteredList = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (ContentProvider cp : list) {
                String cpName = cp.getClientName().toLowerCase();
                search = search.toLowerCase();
                if (cpName.contains(search)) {
                    filteredList.add(cp);
                }
            }

            adapter.filterList(filteredList);
        }
    }

    private void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View view = RegisterActivity.getInstance().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) RegisterActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Cancel returns to SignupFragmentV2 without passing any data.
            RegisterActivity.getInstance()._fragmentManager.switchTo(SignupFragmentV2.class, null);
        } else if (id == R.id.tv_submit) {
            // Blocks submit until a provider id has been set by restore, tap or auto-selection.
            if (!TextUtils.isEmpty(CONTENT_PROVIDER_ID_SELECTED))
                callCustomFieldPresenter();
            else {
                RegisterActivity.getInstance().showMsgDialog("Please select your content provider");
            }
        }
    }

    /**
     * Shows a dialog while fetching. The request uses cp_id, which is set together with
     * CONTENT_PROVIDER_ID_SELECTED in every path that fills it.
     */
    private void callCustomFieldPresenter() {
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        RegistrationSettingsPresenter settingsPresenter = new RegistrationSettingsPresenter(v.getContext());
        settingsPresenter.getCustomFields(cp_id, new RegistrationSettingsPresenter.OnGetProfileCustomFieldListener() {
            @Override
            public void onSuccessGetCustomField(List<ProfileCustomField> customFields) {
                Commons.hideProgressDialog();

                // Any custom fields are passed on as a Serializable list under "custom_field", and
                // that screen takes over the flow.
                if(customFields.size() > 0){
                    Bundle data = new Bundle();
                    data.putSerializable("custom_field", (Serializable) customFields);
                    RegisterActivity.getInstance()._fragmentManager.switchTo(CustomRegistrationFieldFragment.class, data);

                }else {
                    // With no custom fields, a non-empty access code sends the user to
                    // EnterAccessCodeFragment; otherwise the profile update runs at once.
                    // getSelectedCp is non-null here because every path that enables submit also
                    // sets it on userInfo.
                    String accessCode = RegisterActivity.getInstance().userInfo.getSelectedCp().getAccessCode();
                    if(accessCode != null && !accessCode.isEmpty())
                        RegisterActivity.getInstance()._fragmentManager.switchTo(EnterAccessCodeFragment.class, null);
                    else RegisterActivity.getInstance().callUpdateProfile();
                }
            }

            @Override
            public void onFailedGetCustomField(String errorMessage) {
                // A failure uses the same routing as an empty field list: errorMessage is not
                // shown and sign-up continues without custom fields.
                Commons.hideProgressDialog();
                String accessCode = RegisterActivity.getInstance().userInfo.getSelectedCp().getAccessCode();
                if(accessCode != null && !accessCode.isEmpty())
                    RegisterActivity.getInstance()._fragmentManager.switchTo(EnterAccessCodeFragment.class, null);
                else RegisterActivity.getInstance().callUpdateProfile();
            }
        });
    }
}
