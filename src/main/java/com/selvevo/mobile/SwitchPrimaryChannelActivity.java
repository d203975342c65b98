/*
 * Lets the user pick a new primary channel from a searchable, pull-to-refresh list fetched through
 * ChannelsPresenter, then stores the choice in PrefManager. Fetching runs from getContentProvider
 * into setContentList, which builds a fresh SignupCpAdapter, and typing in the search box narrows
 * that same adapter through filter. Tapping a channel goes straight to setNewPrimaryChannel, or
 * first through an access-code dialog when the channel has a code. The switch writes the new
 * channel's keys before calling getSegmentedChannels and keeps the previous values in fields. On
 * failure it writes those values back; on success it finishes with RESULT_OK.
 */
package com.selvevo.mobile;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvevo.mobile.fragments.signup.EnterUnionAccessCodeDialog;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.signup.SignupCpAdapter;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class SwitchPrimaryChannelActivity extends AppCompatActivity {

    /**
     * Full channel list from the last successful fetch; filter always searches this list, not what
     * the adapter currently shows, so each keystroke filters from the complete set.
     */
    private List<ContentProvider> list;
    private List<String> forceFollowList;
    private LinearLayout llBack;
    private EditText etSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvCp;
    private RelativeLayout rlProgress;
    private SignupCpAdapter adapter;
    private ChannelsPresenter channelsPresenter;
    private PrefManager pref;
    private Dialog dialog;
    /**
     * selectedChannel is set by the adapter's click callback and then read by the access-code
     * dialog and by every preference write during the switch.
     */
    private ContentProvider selectedChannel, originalChannel;
    /**
     * Preference values as they were before setToTemporarySelectedChannel overwrote them, kept so
     * a failed switch can be rolled back.
     */
    String origChannel_id, origChannelUserId, origChannelName, tempChannelUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_primary_channel);

        pref = AppController.getInstance().getPrefManager();

        initView();
        // The first load relies on the progress overlay; the refresh listener passes true so the
        // swipe spinner gets stopped and the search box cleared.
        getContentProvider(false);
        swipeRefreshLayout.setOnRefreshListener(() -> getContentProvider(true));
    }

    private void initView() {
        channelsPresenter = new ChannelsPresenter(this);
        forceFollowList = new ArrayList<>();
        list = new ArrayList<>();
        etSearch = findViewById(R.id.et_search);
        llBack = findViewById(R.id.ll_back_btn);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        rvCp = findViewById(R.id.rv_content_provider);
        rlProgress = findViewById(R.id.rl_progress);

        llBack.setOnClickListener( v -> onBackPressed());
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable src) {
                filter(src.toString());
            }
        });
    }

    private void getContentProvider(boolean isRefresh) {
        // Offline: stop the spinner if a refresh started it, hide the overlay and show the message
        // without calling the presenter.
        if (!BasicUtils.isNetworkAvailable(this)) {
            if (isRefresh)
                swipeRefreshLayout.setRefreshing(false);
            rlProgress.setVisibility(View.GONE);
            showMsgDialog(getString(R.string.no_intenet_connection));
            return;
        }

        // Clearing the text fires the watcher, which filters with an empty string that every name
        // contains, so the old list shows in full until new results replace it.
        if (isRefresh) etSearch.setText("");
        channelsPresenter.getChannelsForRegistration(
                false, false, new ChannelsPresenter.OnGetChannelsForRegistrationListener() {
                    @Override
                    public void onSuccessGetChannels(List<ContentProvider> result) {
                        if (rlProgress == null)
                            return;

                        rlProgress.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Replaces both list and adapter, so search text typed before the results
                        // arrived is not applied to the new list.
                        setContentList(result);
                    }

                    @Override
                    public void onFailedGetChannels(String msg) {
                        if (rlProgress == null)
                            return;

                        rlProgress.setVisibility(View.GONE);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        showMsgDialog(msg);
                    }
                });
    }

    private void setContentList(List<ContentProvider> result) {
        list = result;
        // The id of the current selection, or null if nothing has been picked yet, lets the
        // adapter mark that channel.
        ContentProvider selectedChannel = this.selectedChannel != null ? this.selectedChannel : null;
        String selectedId = selectedChannel != null ? selectedChannel.getId() : null;

        adapter = new SignupCpAdapter(
                this, true, result, selectedId, channel -> {
                    this.selectedChannel = channel;
                    // Channels with an access code must be unlocked first
                    if (!channel.getAccessCode().isEmpty()) {
                        showAccesCodeDialog();
                    } else
                        setNewPrimaryChannel();
                });
        rvCp.setLayoutManager(new LinearLayoutManager(this));
        rvCp.setAdapter(adapter);
    }

    /**
     * Case-insensitive substring match on client name, e.g. typing "uni" keeps "My Union". With an
     * empty list nothing changes; whenever list is non-empty the adapter exists, because
     * setContentList assigns both together.
     */
    private void filter(String text) {
        List<ContentProvider> listTemp = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (ContentProvider content : list) {
                if (content.getClientName().toLowerCase().contains(text.toLowerCase())) {
                    listTemp.add(content);
                }
            }
            adapter.filterList(listTemp);
        }
    }

    private void showAccesCodeDialog() {
        EnterUnionAccessCodeDialog dialog = new EnterUnionAccessCodeDialog();
        dialog.setUnionAccessCodeDialog(false, false, selectedChannel,
                (contentProvider, accessCode) -> {
                    // Exact, case-sensitive comparison with the code held on the channel itself; a
                    // mismatch only shows a toast and leaves the user on the list to try again.
                    if (contentProvider.getAccessCode().equals(accessCode))
                        setNewPrimaryChannel();
                    else
                        Toast.makeText(this, getString(R.string.access_code_error), Toast.LENGTH_LONG).show();
                });
        dialog.show(getSupportFragmentManager(), "pin_code");
    }

    private void setNewPrimaryChannel() {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        // Must run before getSegmentedChannels so the request runs with the chosen channel already
        // stored, and so the old values are captured for the rollback in
        // onFailedGetSecondaryChannels.
        setToTemporarySelectedChannel();
        channelsPresenter.getSegmentedChannels(true, new ArrayList<>(), new ChannelsPresenter.OnSecondaryChannelsListener() {
            @Override
            public void onSuccessGetSecondaryChannels(boolean isFromCpMgmtBtnClick, boolean isFromCpSwitching,
                                                      ContentProvider defaultProvider, ContentProvider myUnionProvider,
                                                      List<ChannelType> activeChannelTypes,
                                                      List<ContentProvider> list,
                                                      List<ContentProvider> followingChannel) {
                Commons.hideProgressDialog();
                // On success the same keys are written again, together with temp_id and the
                // provider-name key, and then the activity returns RESULT_OK.
                pref.save("_id", selectedChannel.get_id());
                pref.save("default_user_id", selectedChannel.getId());
                pref.save("DEFAULT_PROVIDER_NAME", selectedChannel.getClientName());
                pref.save("temp_id", selectedChannel.get_id());

                pref.save("com.selvevo.F_PROVIDER_PREF", selectedChannel.getId());
                pref.save("com.selvevo.F_PROVIDER_PREF_NAME", selectedChannel.getClientName());
                onSuccessSwitchingChannel();
            }

            @Override
            public void onFailedGetSecondaryChannels(String msg) {
                Commons.hideProgressDialog();
                showMsgDialog(msg);
                // Restore the channel that was active before the switch
                pref.save("_id", origChannel_id);
                pref.save("default_user_id", origChannelUserId);
                pref.save("DEFAULT_PROVIDER_NAME", origChannelName);
                pref.save("com.selvevo.F_PROVIDER_PREF", tempChannelUserId);
            }
        });
    }

    private void showMsgDialog(String msg) {
        // Only one message dialog is kept in the field; an open one is dismissed before the new
        // one replaces it.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = Commons.getMessageDialog(this, "Alert", msg,
                (dialogInterface, i) -> {
                });
        dialog.show();
    }

    private void onSuccessSwitchingChannel() {
        // Hands the launching intent back unchanged as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void setToTemporarySelectedChannel() {
        // Reads through AppController's PrefManager, the same object that onCreate stored in pref.
        origChannel_id = AppController.getInstance().getPrefManager().getString("_id");
        origChannelUserId = AppController.getInstance().getPrefManager().getString("default_user_id");
        tempChannelUserId = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        origChannelName = AppController.getInstance().getPrefManager().getString("DEFAULT_PROVIDER_NAME");
        pref.save("_id", selectedChannel.get_id());
        pref.save("default_user_id", selectedChannel.getId());
        pref.save("DEFAULT_PROVIDER_NAME", selectedChannel.getClientName());

        pref.save("com.selvevo.F_PROVIDER_PREF", selectedChannel.getId());
    }
}
