/*
 * Screen that lists open groups by channel, with a search mode for finding groups by name and
 * joining or leaving them. On view creation it loads channels through JoinLeaveGroupPresenter,
 * fills the expandable list, and flattens every channel's groups into allGroupsList for the search
 * adapter. Typing in the search field filters that flat list into filteredGroups. A join or leave
 * from either list goes through the presenter and, on success, flips the tapped item's joined flag
 * and redraws that row. A change made in search mode sets hasUpdate, so leaving search reloads the
 * whole list.
 */
package com.selvevo.mobile.fragments.open_group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.open_group.presenter.JoinLeaveGroupPresenter;
import com.selvevo.mobile.model.ChannelName;
import com.selvevo.mobile.model.Groups;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.util.ArrayList;
import java.util.List;

public class OpenGroupFragment extends Fragment implements View.OnClickListener {
    public static final String FRAG_TAG = "com.selvevo.mobile.fragments.open_group.OpenGroupFragment";
    private View v;
    private ImageView ivSearch, ivBackSearch;
    private TextView tvErrorMsg;
    private RecyclerView rvOpenGroup, rvSearchGroup;
    private LinearLayout llBack, llSearch, llToolbar;
    private EditText etSearch;
    private RelativeLayout rlLoading;
    private JoinLeaveGroupPresenter presenter;
    private List<ChannelName> groupsList;
    private OpenGroupAdapter adapter;
    private List<Groups> allGroupsList;
    List<Groups> filteredGroups;
    private GroupSearchAdapter searchAdapter;
    /**
     * Set by a successful join or leave in search mode, then checked and cleared when search
     * closes, so the expandable list is reloaded only when search changed something.
     */
    private boolean hasUpdate = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_open_group, container, false);
        return v;
    }

    private void initTransition() {
        TransitionInflater transitionInflater = TransitionInflater.from(v.getContext());
        setEnterTransition(transitionInflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(transitionInflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.getInstance().disableDrawerHideToolbar();

        initTransition();
        presenter = new JoinLeaveGroupPresenter(v.getContext());
        // groupsList must exist before initViews hands it to OpenGroupAdapter. initSearchAdapter
        // must run before the load so that allGroupsList is ready to be filled.
        groupsList = new ArrayList<>();
        initViews();
        initSearchAdapter();
        callGetGroupsPresenter();
    }

    private void initViews() {
        llToolbar = v.findViewById(R.id.ll_toolbar);
        llSearch = v.findViewById(R.id.ll_search);
        ivSearch = v.findViewById(R.id.iv_search);
        ivBackSearch = v.findViewById(R.id.iv_back_search);
        rlLoading = v.findViewById(R.id.rl_loading);
        rvSearchGroup = v.findViewById(R.id.rv_search_group);
        rvOpenGroup = v.findViewById(R.id.rv_open_group);
        tvErrorMsg = v.findViewById(R.id.tv_error_msg);
        llBack = v.findViewById(R.id.ll_back);
        etSearch = v.findViewById(R.id.et_search);
        llBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivBackSearch.setOnClickListener(this);
        TextView tvTitle = v.findViewById(R.id.tv_toolbar_title);
        String title = DrawerListMenu.getTitleName(9);
        // The layout's own title is kept when the lookup returns empty text.
        if (title.length() > 0)
            tvTitle.setText(title);

        // This watcher is attached before initSearchAdapter creates allGroupsList, which is why
        // filter checks that list for null.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });

        // Both adapters report taps through callJoinGroupPresenter: the four-argument overload
        // serves the expandable list, and the three-argument one serves search.
        adapter = new OpenGroupAdapter(v.getContext(), groupsList, this::callJoinGroupPresenter);
        rvOpenGroup.setLayoutManager(new LinearLayoutManager(v.getContext()));
        rvOpenGroup.setAdapter(adapter);
    }

    private void initSearchAdapter() {
        allGroupsList = new ArrayList<>();
        searchAdapter = new GroupSearchAdapter(allGroupsList, this::callJoinGroupPresenter);
        rvSearchGroup.setLayoutManager(new LinearLayoutManager(v.getContext()));
        rvSearchGroup.setAdapter(searchAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
            case R.id.iv_back_search:
                // Both back controls share this path: with search hidden they leave the screen,
                // otherwise they close search mode.
                if (llSearch.getVisibility() == View.GONE)
                    MainActivity.getInstance().onBackPressed();
                else {
                    llToolbar.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    rvSearchGroup.setVisibility(View.GONE);
                    // After a change made in search, the list stays hidden behind the loading view
                    // until the reload's success callback shows it. Otherwise the existing list is
                    // shown again as it was.
                    if (hasUpdate) {
                        hasUpdate = false;
                        rlLoading.setVisibility(View.VISIBLE);
                        callGetGroupsPresenter();
                    } else {
                        rvOpenGroup.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.iv_search:
                // The search text and the last filter are kept, so reopening search shows the
                // previous results.
                rvOpenGroup.setVisibility(View.GONE);
                llToolbar.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                rvSearchGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void callGetGroupsPresenter() {
        presenter.getAllOpenGroups(new JoinLeaveGroupPresenter.GetGroupListener() {
            @Override
            public void onSuccessGetGroup(List<ChannelName> list) {
                // Callbacks can arrive after the fragment is detached, and isAdded skips all view
                // updates then.
                if (isAdded()) {
                    if (list != null && list.size() > 0) {
                        rlLoading.setVisibility(View.GONE);
                        rvOpenGroup.setVisibility(View.VISIBLE);
                        // groupsList is the list object OpenGroupAdapter was built with, so it is
                        // refilled in place rather than reassigned. The true argument asks the
                        // library to keep each channel's expansion state.
                        allGroupsList.clear();
                        groupsList.clear();
                        groupsList.addAll(list);
                        adapter.notifyParentDataSetChanged(true);
                        // Children are added in channel order: channels with 2 and 3 groups give 5
                        // entries, with positions 0–1 from the first channel and 2–4 from the
                        // second.
                        for (ChannelName c : groupsList) {
                            allGroupsList.addAll(c.getChildList());
                        }
                        searchAdapter.notifyDataSetChanged();
                        // A non-null filteredGroups means a filter has already run, so it is
                        // rebuilt from the new flat list using the current text.
                        if (filteredGroups != null)
                            filter(etSearch.getText().toString());
                    } else {
                        rlLoading.setVisibility(View.GONE);
                        rvOpenGroup.setVisibility(View.GONE);
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        tvErrorMsg.setText("No Open Groups.");
                    }
                }
            }

            @Override
            public void onFailedGetGroup(String message) {
                if (isAdded()) {
                    rlLoading.setVisibility(View.GONE);
                    rvOpenGroup.setVisibility(View.GONE);
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(message);
                }
            }
        });
    }

    /**
     * Handles taps from the expandable list, whose positions index groupsList and each channel's
     * child list directly.
     */
    private void callJoinGroupPresenter(boolean isJoin, String groupId, int parentPosition, int childPosition) {
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        presenter.joinLeaveGroup(isJoin, groupId, new JoinLeaveGroupPresenter.OnJoinGroupListener() {
            @Override
            public void onSuccessJoinedGroup(String successMsg) {
                Commons.hideProgressDialog();
                showMsgDialog(successMsg);
                // A success with isJoin true means the group was left, so its flag becomes false,
                // and a success with false means it was joined. Only this child row is redrawn. On
                // failure only the dialog is shown and the flag is unchanged.
                if (isJoin)
                    groupsList.get(parentPosition).getChildList().get(childPosition).setJoined(false);
                else groupsList.get(parentPosition).getChildList().get(childPosition).setJoined(true);

                adapter.notifyChildChanged(parentPosition, childPosition);
            }

            @Override
            public void onFailedJoinGroup(String errorMsg) {
                Commons.hideProgressDialog();
                showMsgDialog(errorMsg);
            }
        });
    }

    /**
     * Handles taps from search, where position is only meaningful in whichever flat list the
     * search adapter is showing.
     */
    private void callJoinGroupPresenter(boolean isJoin, String groupId, int position) {
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        presenter.joinLeaveGroup(isJoin, groupId, new JoinLeaveGroupPresenter.OnJoinGroupListener() {
            @Override
            public void onSuccessJoinedGroup(String successMsg) {
                hasUpdate = true;
                Commons.hideProgressDialog();
                showMsgDialog(successMsg);
                if (isJoin) {
                    // The search adapter shows filteredGroups once a filter has produced matches,
                    // and allGroupsList otherwise. For example, if "dev" matches two groups,
                    // position 1 is the second match, not the second group overall.
                    if (filteredGroups != null && filteredGroups.size() > 0)
                        filteredGroups.get(position).setJoined(false);
                    else allGroupsList.get(position).setJoined(false);
                } else {
                    if (filteredGroups != null && filteredGroups.size() > 0)
                        filteredGroups.get(position).setJoined(true);
                    else allGroupsList.get(position).setJoined(true);
                }
                searchAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailedJoinGroup(String errorMsg) {
                Commons.hideProgressDialog();
                showMsgDialog(errorMsg);
            }
        });
    }

    public void showMsgDialog(String message) {
        Commons.displayAlertDialog(MainActivity.getInstance(), "Alert", message,
                true, (dialog, which) -> {

                });
    }

    private void filter(String text) {
        // Each call makes a new list, so a list already handed to the search adapter is never
        // changed by a later filter.
        filteredGroups = new ArrayList<>();

        // With no groups loaded, the adapter keeps its list but filteredGroups is left empty, so
        // the search join handler falls back to allGroupsList.
        if (allGroupsList != null && allGroupsList.size() > 0) {

            for (Groups item : allGroupsList) {
                // Case-insensitive substring match on the group name only: "dev" matches "Android
                // Developers", and empty text matches every group.
                if (item.getGroupName().toLowerCase().contains(text.toLowerCase())) {
                    filteredGroups.add(item);
                }
            }
            searchAdapter.filterList(filteredGroups);
        }
    }
}
