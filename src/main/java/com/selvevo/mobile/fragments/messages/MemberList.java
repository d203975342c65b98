/*
 * Shows a list of members and a list of groups for starting chats. Both are backed by the static
 * contacts and groupList lists, which the adapters read directly. When the view is created, the
 * lists are reset and stored pinned users are checked with the server on a worker thread. After
 * that check, the pinned members and a first page of up to 100 users are loaded, while the groups
 * are fetched in parallel. Each network call runs on a new Thread and posts its results back with
 * runOnUiThread, but only while the fragment is added. Both lists stay hidden until
 * loadingCompleted has seen the user load and the group load finish.
 */
package com.selvevo.mobile.fragments.messages;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.GroupListItemsAdapter;
import com.selvevo.mobile.adapter.GroupSpinnerSelectAdapter;
import com.selvevo.mobile.adapter.MemberListItemsAdapter;
import com.selvevo.mobile.model.GroupItem;
import com.selvevo.mobile.model.MemberListItem;
import com.selvevo.mobile.network.APIConnections;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MemberList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MemberList extends Fragment {

    private RecyclerView memberList;
    private RecyclerView groupsListView;
    private Spinner groupsSelect;
    private ProgressBar pbLoudingGroups;
    private View view;
    private TextView noUsersDisplay;
    private TextView groupsText;
    private LinearLayout memberListItemsParentLayout;
    /**
     * The same list instance is handed to the spinner adapter and the group RecyclerView adapter,
     * so it is mutated in place and followed by a notify call rather than replaced.
     */
    public static ArrayList<GroupItem> groupList;
    /**
     * This list is shared in place with MemberListItemsAdapter, and click positions index into it.
     * Pinned members always come first, followed by fetched pages.
     */
    public static ArrayList<MemberListItem> contacts;
    /**
     * Guards paging. A value of -1 leaves paging open. A value equal to contacts.size() blocks
     * another page request until the list length changes.
     */
    private static int prevContactsListSize;
    /**
     * Holds the group id sent as the filter of every user request. It stays empty until the
     * spinner reports a selection.
     */
    private String selectedGroup = "";
    private ImageButton searchButton;
    private TextView searchInput;
    /**
     * When true, scrolling to the bottom does not request further pages, so search results are not
     * extended by unfiltered paging.
     */
    private boolean isPreviosQueryFromSearch = false;
    boolean usersLoaded = false;
    boolean groupsLoaded = false;
    /**
     * Read from preferences in onCreateView. It is passed to the group adapter and also sets the
     * group count below which loadingCompleted hides the group list.
     */
    private boolean offerGroupAllForIM;

    public MemberList() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MemberList newInstance(String param1, String param2) {
        MemberList fragment = new MemberList();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_member_list, container, false);

        this.memberListItemsParentLayout = (LinearLayout) view.findViewById(R.id.memberListItemsParentLayout);

        this.memberList = (RecyclerView) view.findViewById(R.id.memberList);
        this.groupsListView = (RecyclerView) view.findViewById(R.id.groupsList);

        // Both lists stay hidden until loadingCompleted has recorded both loads.
        memberList.setVisibility(View.GONE);
        groupsListView.setVisibility(View.GONE);

        groupsSelect = view.findViewById(R.id.groupsSelect);
        groupsText = view.findViewById(R.id.textView3);

        groupsText.setVisibility(View.GONE);

        // The static lists are rebuilt every time a view is created, so a new view starts with no
        // members and only the default "All" group.
        MemberList.contacts = MemberListItem.createEmptyList();
        MemberList.groupList = new ArrayList<>();

        // The default entry uses the id "all"; backgroundFetchGroups checks for this same id when
        // it rebuilds the list.
        GroupItem gi = new GroupItem("all", "All", "All groups", "");

        groupList.add(gi);

        MemberListItemsAdapter membersAdapter = new MemberListItemsAdapter(MemberList.contacts);
        memberList.setAdapter(membersAdapter);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));

        this.offerGroupAllForIM = AppController.getInstance().getPrefManager().getBoolean("offer_all_for_im");

        GroupListItemsAdapter groupsAdapter = new GroupListItemsAdapter(MemberList.groupList, offerGroupAllForIM);
        groupsListView.setAdapter(groupsAdapter);
        groupsListView.setLayoutManager(new LinearLayoutManager(getContext()));

        pbLoudingGroups = (ProgressBar) view.findViewById(R.id.pb_loading2);
        pbLoudingGroups.setVisibility(View.GONE);

        searchButton = view.findViewById(R.id.searchButton);
        searchInput = view.findViewById(R.id.searchInput);

        noUsersDisplay = (TextView) view.findViewById(R.id.noUsersDisplay);
        noUsersDisplay.setVisibility(View.GONE);

        GroupSpinnerSelectAdapter groupSpinnerAdapter = new GroupSpinnerSelectAdapter(getContext(), R.layout.group_spinner_select, MemberList.groupList);
        groupsSelect.setAdapter(groupSpinnerAdapter);
        groupsSelect.setSelection(0, false);

        groupsSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps directly into groupList because the spinner adapter
                // wraps that same list.
                GroupItem berlangganan = groupList.get(position);

                selectedGroup = berlangganan.get_id();

                // Passing false keeps scroll paging enabled for the group-filtered list.
                searchUsers(membersAdapter, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // The value 2 is EditorInfo.IME_ACTION_GO. Returning false leaves the keyboard's
            // default action handling in place.
            if(actionId == 2){
                searchUsers(membersAdapter, true);
            }
            return false;
        });

        searchButton.setOnClickListener((v) -> {
            searchUsers(membersAdapter, true);
        });


        memberList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list cannot scroll in either direction, the content fits on screen and
                // no further page is requested.
                if (!recyclerView.canScrollVertically(-1) &&
                        !recyclerView.canScrollVertically(1)) {
                    Log.d("scroll", "false");
                }
                else if(!recyclerView.canScrollVertically(1) && newState==0) {
                    Log.d("scroll", "end");
                    Log.d("scroll isPrev", String.valueOf(isPreviosQueryFromSearch));
                    if (isPreviosQueryFromSearch){
                        return;
                    }
                    int lastIndex = contacts.size()-1;
                    // The size is recorded before the request is sent, so repeated idle events at
                    // the bottom do not send a second request for the same page. The fetch result
                    // then resets the value to -1, or to the new size if the page came back empty.
                    if (prevContactsListSize != contacts.size()) {
                        prevContactsListSize = contacts.size();
                        MemberListItem member = contacts.get(lastIndex-1);
                        // The skip value is the current list length. For example, 3 pinned members
                        // plus 100 fetched users gives a skip of "103".
                        APIConnections.GetUserListParams options = new APIConnections.GetUserListParams(member.getName(), " ", "100", skipAmount(), selectedGroup);
                        backgroundFetchUsers(membersAdapter, options, false);
                    }

                }
            }

        });


        membersAdapter.setOnItemClickListener((v, position) -> {
            // Navigation relies on the parent fragment being a MyChatFragment. With no parent
            // fragment, the click is logged and ignored.
            MyChatFragment parentFrag = (MyChatFragment) getParentFragment();
            if (parentFrag == null){
                Log.d("MemberList", "Error navigating to chat fragment");
                return;
            }
            parentFrag.navToDirectChatMessage(MemberList.contacts.get(position));
        });

        groupsAdapter.setOnItemClickListener((v, position) -> {
            MyChatFragment parentFrag = (MyChatFragment) getParentFragment();
            if (parentFrag == null){
                Log.d("MemberList", "Error navigating to chat fragment");
                return;
            }
            Log.d("MemberList", "group list item clicked");
            parentFrag.navToDirectGroupChat(MemberList.groupList.get(position));
        });

        // The first user fetch is chained after the pinned check, so that pinned members the
        // server reports as disabled are removed before the pinned members are read back.
        checkAndSetPinnedUsers(
                AppController.getInstance().getPrefManager()
                        .getPinnedMembers()
                        .stream()
                        .map(m -> m.getUserid()).collect(Collectors.toList()),

                new CheckAndSetPinnedUsersCallback() {
                    @Override
                    public void completed() {
                        ArrayList<MemberListItem> members = AppController.getInstance().getPrefManager().getPinnedMembers();
                        // Pinned members are placed first. Because they are already in the list,
                        // skipAmount starts at the pinned count, and the fetch callback removes
                        // pinned users from the results.
                        contacts.addAll(members);
                        APIConnections.GetUserListParams options = new APIConnections.GetUserListParams("0", " ", "100", skipAmount(), selectedGroup);
                        backgroundFetchUsers(membersAdapter, options, false);
                    }
                });

        // Groups load in parallel with the pinned check and user fetch; loadingCompleted joins the
        // two loads.
        backgroundFetchGroups(groupSpinnerAdapter, groupsAdapter);



        return view;
    }

    interface CheckAndSetPinnedUsersCallback {
        void completed();
    }

    /**
     * Calls completed() on the UI thread on both success and error, so the initial user fetch runs
     * even if the check fails. If the fragment has been detached by then, completed() is not
     * called.
     */
    private void checkAndSetPinnedUsers(List<String> userIds, CheckAndSetPinnedUsersCallback callback){
        Thread newThread = new Thread(()-> {
            APIConnections.checkPinnedUsersEnabled(getContext(), userIds, new APIConnections.checkPinnedUsersEnabledCallback() {
                @Override
                public void onSuccess(List<String> disabledIds) {
                    // Any stored pin whose id the server reports disabled is dropped from
                    // preferences. This runs before completed(), which re-reads the pinned
                    // members.
                    List<String> removePins = userIds.stream().filter(uid -> {
                        return disabledIds.contains(uid);
                    }).collect(Collectors.toList());

                    for (int i = 0; i < removePins.size(); i++) {
                        AppController.getInstance().getPrefManager().removePinnedUser(removePins.get(i));
                    }
                    if (isAdded()){
                        requireActivity().runOnUiThread(()-> {
                            callback.completed();
                        });
                    }

                }

                @Override
                public void onError(String err) {
                    if (isAdded()){
                        requireActivity().runOnUiThread(()-> {
                            callback.completed();
                        });
                    }
                }
            });
        });
        newThread.start();
    }

    /**
     * Derives the skip count from the list length, including pinned members. An empty list gives
     * "0".
     */
    private String skipAmount(){
        int skips = MemberList.contacts.size();
        return Integer.toString(skips);
    }

    /**
     * Resets contacts to the pinned members only and then fetches the first matching page. The
     * search text is sent even when the call comes from a spinner change.
     */
    private void searchUsers(MemberListItemsAdapter adapter, boolean isFromSearch){
        Log.d("fetching", "searchUsers");
        if(isAdded()){
            requireActivity().runOnUiThread(() -> {
                // Clears focus and hides the soft keyboard before the list is reloaded.
                searchInput.clearFocus();
                if(view != null){
                    InputMethodManager imm = (InputMethodManager)MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                MemberList.contacts.clear();
                ArrayList<MemberListItem> members = AppController.getInstance().getPrefManager().getPinnedMembers();
                MemberList.contacts.addAll(members);
                // The full reset is announced before the fetch appends, so the adapter never sees
                // stale positions.
                adapter.notifyDataSetChanged();
                backgroundFetchUsers(adapter, new APIConnections.GetUserListParams("0", searchInput.getText().toString(), "100", skipAmount(), selectedGroup), isFromSearch);
            });
        }
    }

    private void backgroundFetchUsers(MemberListItemsAdapter adapter, APIConnections.GetUserListParams options, boolean isPreviosQueryFromSearch){
        // The flag is stored for the scroll listener, which reads it to decide whether the bottom
        // of the list should load another page.
        this.isPreviosQueryFromSearch = isPreviosQueryFromSearch;
        pbLoudingGroups.setVisibility(View.VISIBLE);
        Thread newThread = new Thread(()-> {
            APIConnections.getUserList(getContext(), options, new APIConnections.GetUserListListener() {
                @Override
                public void onSuccessGetUserList(ArrayList<MemberListItem> members) {

                    if(isAdded()){
                        requireActivity().runOnUiThread(()-> {
                            loadingCompleted(false);
                            pbLoudingGroups.setVisibility(View.GONE);
                            // The adapter count is taken before appending, so the insert range
                            // starts at the old end. For example, with 3 items and 100 new ones,
                            // notifyItemRangeInserted(3, 100) is called.
                            int oldPosition = adapter.getItemCount();
                            // Pinned users are dropped from each page because they are already at
                            // the top of contacts.
                            List<MemberListItem> filteredMembers = members.stream().filter(m -> {
                                return !AppController.getInstance()
                                        .getPrefManager()
                                        .isMemberPinned(m.getUserid());
                            }).collect(Collectors.toCollection(ArrayList::new));
                            MemberList.contacts.addAll(filteredMembers);
                            // The empty notice depends on the whole list, pinned members included,
                            // and not only on this page.
                            if(MemberList.contacts.size() == 0){
                                noUsersDisplay.setVisibility(View.VISIBLE);
                            }else{
                                noUsersDisplay.setVisibility(View.GONE);
                            }
                            adapter.notifyItemRangeInserted(oldPosition, filteredMembers.size());
                            // Records the list length after an empty page, so the scroll listener
                            // stops paging; otherwise paging stays open.
                            prevContactsListSize = filteredMembers.isEmpty() ? MemberList.contacts.size() : -1;

                        });
                    }
                }

                @Override
                public void onErrorGetUser(String errorMessage) {
                    if(isAdded()){
                        requireActivity().runOnUiThread(()-> {
                            loadingCompleted(false);
                            pbLoudingGroups.setVisibility(View.GONE);
                            // After an error, paging is reopened so that the next scroll to the
                            // bottom retries.
                            prevContactsListSize = -1;
                            Toast.makeText(getContext(), "Error Getting Users!", Toast.LENGTH_LONG).show();
                        });
                    }
                }
            });
        });
        newThread.start();
    }

    private void backgroundFetchGroups(GroupSpinnerSelectAdapter adapter, GroupListItemsAdapter groupListItemsAdapter){

        pbLoudingGroups.setVisibility(View.VISIBLE);
        Thread newThread = new Thread(()-> {
            APIConnections.getUserListGroups(getContext(), new APIConnections.GetUserListGroupsListener() {
                @Override
                public void onSuccessGetUserList(ArrayList<GroupItem> groups) {
                    if(isAdded()){
                        requireActivity().runOnUiThread(()-> {
                            pbLoudingGroups.setVisibility(View.GONE);
                            // Rebuilds groupList as follows: "All" unless a pinned group already
                            // has the id "all", then the pinned groups, then the server groups
                            // that are not pinned.
                            List<GroupItem> pinned = AppController.getInstance().getPrefManager().getPinnedGroups();
                            MemberList.groupList.clear();
                            boolean hasAll = false;
                            for( int i = 0; i < pinned.size(); i++){
                                if(pinned.get(i).get_id().equals("all")){
                                    hasAll = true;
                                }
                            }
                            if(!hasAll){
                                GroupItem g1 = new GroupItem("all", "All", "All groups", "");
                                MemberList.groupList.add(g1);
                            }
                            MemberList.groupList.addAll(pinned);
                            List<GroupItem> filteredGroups = groups.stream().filter(g -> {
                                return !AppController.getInstance().getPrefManager().isGroupPinned(g.get_id());
                            }).collect(Collectors.toCollection(ArrayList::new));
                            // Unpinned groups are sorted by name, ignoring case. Pinned groups
                            // keep their stored order.
                            filteredGroups.sort((g1, g2) -> g1.getName().compareToIgnoreCase(g2.getName()));
                            MemberList.groupList.addAll(filteredGroups);
                            adapter.notifyDataSetChanged();
                            groupListItemsAdapter.notifyDataSetChanged();
                            // Marks the groups as loaded only after the list and both adapters are
                            // updated.
                            loadingCompleted(true);
                        });
                    }
                }

                @Override
                public void onErrorGetUser(String errorMessage) {
                    if(isAdded()){
                        requireActivity().runOnUiThread(()-> {
                            // Groups are marked loaded on error too, so a failed group fetch does
                            // not keep the member list hidden.
                            loadingCompleted(true);
                            pbLoudingGroups.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Error Getting Groups!", Toast.LENGTH_LONG).show();
                        });
                    }
                }
            });
        });
        newThread.start();

    }

    /**
     * Pass true when groups have finished loading and false when users have. Once both flags are
     * set, the lists are shown; later calls, such as one per user page, just apply the same
     * visibility again.
     */
    private void loadingCompleted(boolean type){

        if(type){
            groupsLoaded = true;
        }else{
            usersLoaded = true;
        }

        if(groupsLoaded && usersLoaded) {
            groupsListView.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.VISIBLE);
            groupsText.setVisibility(View.VISIBLE);
            pbLoudingGroups.setVisibility(View.GONE);

            // When offerGroupAllForIM is true, the group list is hidden only when it is empty.
            // Otherwise it is also hidden when it holds just one group, which is normally the
            // "All" entry. For example, with the option off and groupList holding only "All", 1 <
            // 2 and the list is hidden.
            int countToHide = offerGroupAllForIM ? 1 : 2;
            if (groupList.size() < countToHide) {
                Log.d("groupsList size", String.valueOf(groupList.size()));
                groupsText.setVisibility(View.GONE);
                groupsListView.setVisibility(View.GONE);
                // With the groups hidden, the weight sum is set to 1 so the parent layout's
                // remaining weighted content is laid out against that total.
                memberListItemsParentLayout.setWeightSum(1);
            }
        }

    }
}
