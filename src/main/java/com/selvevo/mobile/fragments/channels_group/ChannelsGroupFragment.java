/*
 * Runs the channels screen: a header for the user's primary channel, a grouped list of typed
 * channels, a flat list of channels without a type, and a searchable list of all of them, each
 * allowing switch, follow, unfollow and detail views. Loading is a chain: onViewCreated calls
 * callChannelsTypePresenter for the shown channel types, whose success calls
 * callSecondaryChannelsPresenter, which refills the shared lists in place and refreshes the three
 * adapters; an expired session detours through getNewToken and restarts the chain. Switching to or
 * following a channel that needs it goes through accessCodeCheck, which asks the server on a
 * worker thread, may prompt for a code that verifyAccessCode checks, and then runs the caller's
 * callback on the UI thread. Three boolean fields record whether follow changes happened in the
 * main lists or in search, so that opening or closing search knows whether to reload.
 */
package com.selvevo.mobile.fragments.channels_group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.cpcategories.presenter.CategorySettingsPresenter;
import com.selvevo.mobile.fragments.signup.EnterUnionAccessCodeDialog;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.presenter.RequestTokenPresenter;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.DrawerListMenu;
import com.selvevo.mobile.utility.LinkMovementMethodNoScroll;
import com.selvevo.mobile.utility.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back button, both search icons and the primary
 * channel's image and details link, all dispatched in onClick.
 */
public class ChannelsGroupFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "com.selvevo.mobile.fragments.channels_group.ChannelsGroupFragment";
    /**
     * Key that redirectToHomePage puts into a bundle with the value true.
     */
    public static final String MY_FAVORITE_CP = "com.selvevo.mobile.fragments.MyFavoriteCpList.selected";
    private View rootView;
    /**
     * Replaced by the main channel on every successful load; initPrimaryChannel and the
     * primary-channel click cases read it, so they depend on a load having finished first.
     */
    private ContentProvider primaryChannel;
    /**
     * Holds only the shown types from the category settings and is passed as-is to
     * getSegmentedChannels.
     */
    private List<ChannelType> listOfChannelTypes;
    /**
     * Backing list handed to ChannelsAdapter once; it is cleared and refilled in place rather than
     * reassigned, so the adapter keeps seeing the same instance, and (group, child) positions from
     * the adapter index into it.
     */
    private List<ChannelType> listOfChannels;
    /**
     * Backing list for NoTypeIdChannelAdapter, refilled in place like listOfChannels; a parent
     * position of -1 in callFollowUnFollowChannelPresenter points here.
     */
    private List<ContentProvider> listOfNoTypeIdChannels;
    /**
     * Full, unfiltered search set; filterList reads it on every text change and passes a filtered
     * copy to the adapter, so this list itself is never narrowed. initSearchChannelAdapter swaps
     * in a new instance when search is rebuilt.
     */
    private List<ContentProvider> searchList;
    private ChannelsAdapter adapter;
    private NoTypeIdChannelAdapter noTypeIdChannelAdapter;
    private SearchChannelAdapter searchChannelAdapter;
    private LinearLayout llToolbar, llSearch, llSwitchFollowInstruction;
    private EditText etSearch;
    private ImageView ivSearch, ivPrimaryChannelImage;
    /**
     * Set by every switch path before saveTempCp, which reads it to write the preferences.
     */
    private ContentProvider selectedCp;
    /**
     * The single message dialog; showMsg dismisses the previous one before assigning a new one.
     */
    private Dialog dialog;
    private TextView tvPrimaryChannelDescription, tvPrimaryChannelTitle, tvPrimaryChannelDetails;
    private ProgressBar loading, primaryChannelProgressbar;
    private RecyclerView rvChannels, rvNoTypeIdChannels, rvSearchChannel;
    /**
     * mainChannel is the default user id from preferences; it can never be unfollowed here and
     * sort moves it to the front of each flat list.
     */
    private String mainChannel, tempCp;
    private NestedScrollView scrollViewChannel;
    /**
     * Set when a follow or unfollow starts from the search results; it sends the success update to
     * the search adapter by position, and makes closing search reload all lists because the main
     * lists were not updated.
     */
    private boolean isFollowUnFollowFromSearch = false;
    /**
     * Set when a follow or unfollow starts from the main lists; the next time search opens, the
     * search list is rebuilt and reloaded so it reflects the change.
     */
    private boolean isRefreshTheSearchList = false;
    /**
     * Marks that search was opened while a reload was pending; the load's success handler consumes
     * it and shows the search list instead of the scroll view.
     */
    private boolean isShowSearchList = false;

    public ChannelsGroupFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because almost every method takes its context and views from it.
        rootView = inflater.inflate(R.layout.fragment_channels_group, container, false);
        initTransition();
        return rootView;
    }

    /**
     * Applies slide-in-right as the enter transition and slide-out-right as the exit transition.
     */
    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(rootView.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Disable drawer and hide toolbar
        MainActivity.getInstance().disableDrawerHideToolbar();

        // Get temp Cp
        tempCp = AppController.getInstance().getPrefManager().getString("temp_id");
        // Get main channel user id
        mainChannel = AppController.getInstance().getPrefManager().getString("default_user_id");

        // initViews must run first: callChannelsTypePresenter disables ivSearch and the load
        // callbacks write into the adapters and lists created there.
        initViews();
        callChannelsTypePresenter();
    }

    /**
     * Binds the header to primaryChannel after each successful load; listeners and text are set
     * again on every call.
     */
    private void initPrimaryChannel() {
        ivPrimaryChannelImage = rootView.findViewById(R.id.iv_primary_cp_image);
        tvPrimaryChannelTitle = rootView.findViewById(R.id.tv_primary_title);
        tvPrimaryChannelDescription = rootView.findViewById(R.id.tv_primary_description);
        tvPrimaryChannelDetails = rootView.findViewById(R.id.tv_primary_click_details);

        ivPrimaryChannelImage.setOnClickListener(this);
        tvPrimaryChannelDetails.setOnClickListener(this);

        primaryChannelProgressbar = rootView.findViewById(R.id.primary_progressbar);
        tvPrimaryChannelDescription.setMovementMethod(new LinkMovementMethodNoScroll());

        // The progress bar is hidden in every branch; a missing or empty URL, or a Picasso load
        // error, shows the placeholder image instead.
        if (primaryChannel.getImageUrl() != null && !primaryChannel.getImageUrl().isEmpty()) {
            AppController.getPicasso().load(primaryChannel.getImageUrl()).into(ivPrimaryChannelImage, new Callback() {
                @Override
                public void onSuccess() {
                    primaryChannelProgressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    primaryChannelProgressbar.setVisibility(View.GONE);
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(ivPrimaryChannelImage);
                }
            });
        } else {
            primaryChannelProgressbar.setVisibility(View.GONE);
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(ivPrimaryChannelImage);
        }

        // The description and title are set only when non-null, otherwise whatever text the layout
        // already holds stays.
        if (primaryChannel != null && primaryChannel.getDescription(tvPrimaryChannelDescription, getContext()) != null) {
            tvPrimaryChannelDescription.setText(primaryChannel.getDescription(tvPrimaryChannelDescription, getContext()));
            tvPrimaryChannelDescription.setMovementMethod(new LinkMovementMethodNoScroll());
        }

        if (primaryChannel != null && primaryChannel.getClientName() != null) {
            tvPrimaryChannelTitle.setText(primaryChannel.getClientName());
        }

        // initViews hides the scroll view, so the header and lists appear only once data has
        // loaded; this also reveals it again after each reload.
        scrollViewChannel.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views, hides the content until the first load, wires the click and search
     * listeners and creates the three adapters with empty lists.
     */
    private void initViews() {
        LinearLayout llBack = rootView.findViewById(R.id.ll_back);
        ImageView ivBackSearch = rootView.findViewById(R.id.iv_back_search);
        etSearch = rootView.findViewById(R.id.et_search);
        ivSearch = rootView.findViewById(R.id.iv_search);
        llSearch = rootView.findViewById(R.id.ll_search);
        llToolbar = rootView.findViewById(R.id.ll_toolbar);
        loading = rootView.findViewById(R.id.pb_loading);
        rvChannels = rootView.findViewById(R.id.rv_channels);
        scrollViewChannel = rootView.findViewById(R.id.scroll_channel);
        rvNoTypeIdChannels = rootView.findViewById(R.id.rv_no_type_id_channels);
        rvSearchChannel = rootView.findViewById(R.id.rv_search_channel);
        llSwitchFollowInstruction = rootView.findViewById(R.id.ll_switch_follow_instruction);
        scrollViewChannel.setVisibility(View.GONE);

        // Set OnClickListener() channels
        llBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivBackSearch.setOnClickListener(this);

        // Channels toolbar title
        TextView tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        // The layout's title is only replaced when the menu returns a non-empty name.
        String title = DrawerListMenu.getTitleName(8);
        if (title.length() > 0) tvToolbarTitle.setText(title);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the searchList field at each call, so it follows the instance created by
                // the latest initSearchChannelAdapter; an empty query matches every item because
                // contains("") is true.
                filterList(s.toString(), searchList);
            }
        });

        // Channels list
        initChannelAdapter();
        initNoTypeIdChannelAdapter();
        initSearchChannelAdapter();
    }

    /**
     * The grouped adapter reports (group, child) positions, which later index
     * listOfChannels.get(group).getContentProviderList().get(child) when a follow succeeds.
     */
    private void initChannelAdapter() {
        listOfChannels = new ArrayList<>();
        rvChannels.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        adapter = new ChannelsAdapter(rootView.getContext(), listOfChannels, new ChannelsAdapter.OnChannelsAdapterListener() {
            @Override
            public void onViewDetails(ContentProvider cp) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("content_provider", cp);
                bundle.putString("com.selvevo.mobile.CPLIST_TITLE", cp.getClientName());
                Intent intent = new Intent(rootView.getContext(), CpDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onSwitchChannel(ContentProvider cp, int groupPosition, int childPosition) {
                selectedCp = cp;
                // A followed (isCheck) or force-followed channel is switched to at once; any other
                // channel must pass accessCodeCheck first. saveTempCp runs before
                // redirectToHomePage so the selection is already stored when the redirect starts.
                if (selectedCp.isCheck() || selectedCp.isForceFollowing()) {
                    saveTempCp();
                    redirectToHomePage();
                } else {
                    accessCodeCheck(selectedCp.getId(), new VerifyAccessCodeCallBack() {
                        @Override
                        public void onSuccess() {
                            saveTempCp();
                            redirectToHomePage();
                        }
                    });
                }

            }

            @Override
            public void onFollowChannel(ContentProvider cp, int groupPosition, int childPosition) {
                // Following is allowed when the channel is local, not force-followed, or allows
                // registration; only a non-local, force-followed channel without registration gets
                // the toast. The refresh flag is set before the access-code check, so it stays set
                // even if the check fails.
                if (cp.isLocal() || !cp.isForceFollowing() || cp.isAllowRegistration()) {
                    isRefreshTheSearchList = true;
                    accessCodeCheck(cp.getId(), new VerifyAccessCodeCallBack() {
                        @Override
                        public void onSuccess() {
                            callFollowUnFollowChannelPresenter(true, cp.getId(), groupPosition, childPosition);

                        }
                    });
                } else {
                    Toast.makeText(rootView.getContext(), "You can't follow this channel", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnFollowChannel(ContentProvider cp, int groupPosition, int childPosition) {
                // Force-followed channels and the main channel are ignored here with no message
                // shown.
                if (!cp.isForceFollowing() && !mainChannel.equals(cp.getId())) {
                    isRefreshTheSearchList = true;
                    callFollowUnFollowChannelPresenter(false, cp.getId(), groupPosition, childPosition);
                }
            }

            @Override
            public void onNoSecondaryChannels(String msg) {
                showMsg(msg);
            }

            @Override
            public void onExpand() {

            }
        });
        rvChannels.setAdapter(adapter);
    }

    /**
     * The flat adapter reports only a position, so its follow calls pass -1 as the parent position
     * to select listOfNoTypeIdChannels on success.
     */
    private void initNoTypeIdChannelAdapter() {
        listOfNoTypeIdChannels = new ArrayList<>();
        noTypeIdChannelAdapter = new NoTypeIdChannelAdapter(rootView.getContext(), listOfNoTypeIdChannels, new NoTypeIdChannelAdapter.OnNoTypeIdChannelListener() {
            @Override
            public void onViewDetails(ContentProvider cp) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("content_provider", cp);
                bundle.putString("com.selvevo.mobile.CPLIST_TITLE", cp.getClientName());
                Intent intent = new Intent(rootView.getContext(), CpDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onSwitchChannel(ContentProvider cp, int position) {
                selectedCp = cp;
                if (selectedCp.isCheck() || selectedCp.isForceFollowing()) {
                    saveTempCp();
                    redirectToHomePage();
                } else {
                    accessCodeCheck(selectedCp.getId(), new VerifyAccessCodeCallBack() {
                        @Override
                        public void onSuccess() {
                            saveTempCp();
                            redirectToHomePage();
                        }
                    });
                }
            }

            @Override
            public void onFollowChannel(ContentProvider cp, int position) {
                if (cp.isLocal() || !cp.isForceFollowing() || cp.isAllowRegistration()) {
                    isRefreshTheSearchList = true;
                    accessCodeCheck(cp.getId(), new VerifyAccessCodeCallBack() {
                        @Override
                        public void onSuccess() {
                            callFollowUnFollowChannelPresenter(true, cp.getId(), -1, position);

                        }
                    });

                } else {
                    Toast.makeText(rootView.getContext(), "You can't follow this channel", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onUnFollowChannel(ContentProvider cp, int position) {
                if (!cp.isForceFollowing() && !mainChannel.equals(cp.getId())) {
                    isRefreshTheSearchList = true;
                    callFollowUnFollowChannelPresenter(false, cp.getId(), -1, position);
                }
            }

        });

        rvNoTypeIdChannels.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        rvNoTypeIdChannels.setAdapter(noTypeIdChannelAdapter);
    }

    /**
     * Can run again from onClick, which replaces searchList with a new empty list and attaches a
     * new adapter; the text watcher picks up the new list because it reads the field.
     */
    private void initSearchChannelAdapter() {
        searchList = new ArrayList<>();
        searchChannelAdapter = new SearchChannelAdapter(rootView.getContext(), searchList, new SearchChannelAdapter.OnSearchChannelListener() {
            @Override
            public void onViewDetails(ContentProvider cp) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("content_provider", cp);
                bundle.putString("com.selvevo.mobile.CPLIST_TITLE", cp.getClientName());
                Intent intent = new Intent(rootView.getContext(), CpDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onSwitchChannel(ContentProvider cp, int position) {
                // The search box may still hold focus, so the keyboard is closed before leaving
                // the screen.
                Commons.hideSoftKeyboard(rootView);

                selectedCp = cp;
                if (selectedCp.isCheck() || selectedCp.isForceFollowing()) {
                    saveTempCp();
                    redirectToHomePage();
                } else {
                    accessCodeCheck(selectedCp.getId(), new VerifyAccessCodeCallBack() {
                        @Override
                        public void onSuccess() {
                            saveTempCp();
                            redirectToHomePage();
                        }
                    });
                }
            }

            @Override
            public void onFollowChannel(ContentProvider cp, int position) {
                if (cp.isLocal() || !cp.isForceFollowing() || cp.isAllowRegistration()) {
                    // Uses isFollowUnFollowFromSearch rather than isRefreshTheSearchList, so
                    // success updates the row through the search adapter and closing search
                    // reloads the main lists.
                    isFollowUnFollowFromSearch = true;
                    accessCodeCheck(cp.getId(), new VerifyAccessCodeCallBack() {
                        @Override
                        public void onSuccess() {
                            // position is within the search adapter's currently shown, possibly
                            // filtered, list.
                            callFollowUnFollowChannelPresenter(true, cp.getId(), -1, position);
                        }
                    });

                } else {
                    Toast.makeText(rootView.getContext(), "You can't follow this channel", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnFollowChannel(ContentProvider cp, int position) {
                if (!cp.isForceFollowing() && !mainChannel.equals(cp.getId())) {
                    //It's for checking if user followed or unfollowed a channel.
                    isFollowUnFollowFromSearch = true;
                    callFollowUnFollowChannelPresenter(false, cp.getId(), -1, position);
                }
            }
        });
        rvSearchChannel.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        rvSearchChannel.setAdapter(searchChannelAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                MainActivity.getInstance().onBackPressed();
                break;
            case R.id.iv_search:
                // if new channel follow or unfollow do not restore old search list
                if (isRefreshTheSearchList) {
                    etSearch.setText("");
                    isShowSearchList = true;
                    initSearchChannelAdapter();
                    rvSearchChannel.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    callChannelsTypePresenter();
                } else {
                    isShowSearchList = false;
                    rvSearchChannel.setVisibility(View.VISIBLE);
                }
                scrollViewChannel.setVisibility(View.GONE);
                llToolbar.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
                // Both flags are cleared on every open so changes are tracked afresh from this
                // point.
                isRefreshTheSearchList = false;
                isFollowUnFollowFromSearch = false;
                break;
            case R.id.iv_back_search:
                // After a follow change made in search, the main lists are reloaded behind the
                // spinner and initPrimaryChannel makes the scroll view visible when data arrives;
                // with no change they are shown at once.
                if (isFollowUnFollowFromSearch) {
                    scrollViewChannel.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    callChannelsTypePresenter();
                } else {
                    scrollViewChannel.setVisibility(View.VISIBLE);
                }
                Commons.hideSoftKeyboard(rootView);
                rvSearchChannel.setVisibility(View.GONE);
                llToolbar.setVisibility(View.VISIBLE);
                llSearch.setVisibility(View.GONE);
                isShowSearchList = false;
                isRefreshTheSearchList = false;
                isFollowUnFollowFromSearch = false;
                break;
            case R.id.tv_primary_click_details:
                Bundle bundle = new Bundle();
                // Passes primaryChannel, so this needs a completed load.
                bundle.putSerializable("content_provider", primaryChannel);
                bundle.putString("com.selvevo.mobile.CPLIST_TITLE", primaryChannel.getClientName());
                Intent intent = new Intent(view.getContext(), CpDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_primary_cp_image:
                // Switching to the primary channel skips the access-code check used for other
                // channels.
                selectedCp = primaryChannel;
                saveTempCp();
                redirectToHomePage();
                break;
        }
    }

    private void callChannelsTypePresenter() {
        // Search stays disabled during a load; it is enabled again on failure here or in
        // callSecondaryChannelsPresenter, and stays disabled while a token refresh and retry run.
        ivSearch.setEnabled(false);
        new CategorySettingsPresenter(rootView.getContext(), new CategorySettingsPresenter.OnCategorySettingsListener() {
            @Override
            public void onSuccessGetCategorySettings(List<ChannelType> channelTypes, List<ChannelType> shownTypes) {
                listOfChannelTypes = shownTypes;
                callSecondaryChannelsPresenter();
            }

            @Override
            public void onFailedGetCategorySettings(String msg) {
                // session_expired triggers a token refresh that restarts this whole chain; any
                // other message ends the load and is shown to the user.
                if (msg.equals("session_expired")) {
                    getNewToken();
                } else {
                    ivSearch.setEnabled(true);
                    loading.setVisibility(View.GONE);
                    showMsg(msg);
                }
            }
        });
    }

    /**
     * On success the load is retried from callChannelsTypePresenter; a refresh failure shows a
     * dialog whose button either logs the user off or just closes the main activity.
     */
    private void getNewToken() {
        new RequestTokenPresenter(rootView.getContext(), new RequestTokenPresenter.OnGetAuthTokenListener() {
            @Override
            public void onSuccessGetToken() {
                callChannelsTypePresenter();
            }

            @Override
            public void onFailedGetToken(String msg, boolean isUserExists, boolean logOffUser) {
                DialogInterface.OnClickListener listener;
                Dialog msgDialog;
                if (logOffUser) {
                    // Logging off clears the database and preferences before opening
                    // RegisterActivity and finishing MainActivity.
                    listener = (dialogInterface, i) -> {
                        AppController.getInstance().getDbAccess().clearData();
                        new PrefManager(rootView.getContext()).clearPref();
                        startActivity(new Intent(rootView.getContext(), RegisterActivity.class));
                        MainActivity.getInstance().finish();
                    };
                    msgDialog = Commons.getMessageDialog(rootView.getContext(), "Alert", msg, listener);
                } else {
                    listener = (dialogInterface, i) -> MainActivity.getInstance().finish();
                    msgDialog = Commons.getMessageDialog(rootView.getContext(), "Alert", msg, listener);
                }
                msgDialog.show();
            }

            @Override
            public void onUpdateApp(String msg, String urlPath) {
                // Update requests are passed straight to MainActivity's update dialog.
                MainActivity.getInstance().showUpdateAppDialog(msg, urlPath);
            }
        });
    }

    // When secondary channels are blocked, keep only the channels without a type id
    private List<ContentProvider> filterSurpressedChannels(ContentProvider primaryChannel, List<ContentProvider> all_no_typeid_channels) {
        // Check secondary channel blocked
        if(primaryChannel.isSurpressChannelInApp()) {
            // Only used when the primary channel suppresses channels; a channel is kept when its
            // typeId is null, empty or the literal string "null", so type ids [null, "", "null",
            // "sports"] keep the first three. Without suppression the same list instance is
            // returned unchanged.
            List<ContentProvider> filterNoDefaultTypeList = new ArrayList<>();
            for (int i = 0; i<all_no_typeid_channels.size(); i++) {
                ContentProvider channel = all_no_typeid_channels.get(i);
                if (channel.getTypeId() == null || channel.getTypeId().isEmpty() || channel.getTypeId().equals("null"))
                    filterNoDefaultTypeList.add(channel);
            }
            return filterNoDefaultTypeList;
        } else return all_no_typeid_channels;
    }

    private void callSecondaryChannelsPresenter() {
        // Used both at first load and for every reload triggered by search and token refresh.
        new ChannelsPresenter(rootView.getContext()).getSegmentedChannels(false, listOfChannelTypes, new ChannelsPresenter.OnSecondaryChannelsListener() {
            @Override
            public void onSuccessGetSecondaryChannels(boolean isExcecuteServer, boolean isRestrict, ContentProvider main_channel, ContentProvider temp_channel, List<ChannelType> all_secondary_channels_have_typeid, List<ContentProvider> all_secondary_channels_no_typeid, List<ContentProvider> search_list) {
                if (isExcecuteServer) {
                    // When the presenter reports isExcecuteServer the same request is issued
                    // again; the lists are only updated once a call returns false.
                    callSecondaryChannelsPresenter();
                } else {
                    // Assigned before filtering and initPrimaryChannel because both read
                    // primaryChannel.
                    primaryChannel = main_channel;

                    // When secondary channels are blocked, keep only the channels without a type id
                    List<ContentProvider> filterNoDefaultTypeId = filterSurpressedChannels(primaryChannel, all_secondary_channels_no_typeid);
                    List<ContentProvider> filterSearchList = filterSurpressedChannels(primaryChannel, search_list);

                    initPrimaryChannel();

                    ivSearch.setEnabled(true);
                    loading.setVisibility(View.GONE);

                    // Update Channels List
                    listOfChannels.clear();
                    // Check secondary channel blocked
                    if(!primaryChannel.isSurpressChannelInApp()) listOfChannels.addAll(all_secondary_channels_have_typeid);

                    // The adapter is refreshed after its backing list is changed in place.
                    adapter.notifyParentDataSetChanged(true);

                    // An empty filtered result hides the untyped list rather than showing an empty
                    // one.
                    if (filterNoDefaultTypeId.size() > 0) {
                        // Update No Type Id Channels List
                        listOfNoTypeIdChannels.clear();
                        listOfNoTypeIdChannels.addAll(filterNoDefaultTypeId);
                        sort(listOfNoTypeIdChannels);
                        noTypeIdChannelAdapter.notifyDataSetChanged();
                        rvNoTypeIdChannels.setVisibility(View.VISIBLE);
                    } else {
                        rvNoTypeIdChannels.setVisibility(View.GONE);
                    }

                    // Update Search List
                    searchList.clear();
                    searchList.addAll(filterSearchList);
                    sort(searchList);
                    searchChannelAdapter.notifyDataSetChanged();
                    // Consumes the pending-search flag and hides the scroll view that
                    // initPrimaryChannel just made visible, so the freshly loaded search results
                    // stay on screen.
                    if (isShowSearchList) {
                        isShowSearchList = false;
                        rvSearchChannel.setVisibility(View.VISIBLE);
                        scrollViewChannel.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailedGetSecondaryChannels(String msg) {
                // Search is enabled again so the user can retry by reopening it.
                ivSearch.setEnabled(true);
                showMsg(msg);
            }
        });
    }

    /**
     * Called from worker threads, so the alert is posted to the UI thread; its button only closes
     * it and the user has to start the action again.
     */
    private void invalidAccessCodePopup() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {                Commons.displayAlertDialog(getContext(),
                        "Invalid access code", "Please try again",
                        true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }

        });
    }

    /**
     * The entered text goes to verifyAccessCode with the same callback, so the callback runs only
     * after the server accepts the code.
     */
    private void accessCodePopup(String channelID,VerifyAccessCodeCallBack accessCodeCallBack) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Commons.singleTextInputDialog(getContext(),
                        "Please enter access code to continue", (dialog, which, inputData) -> {
                            verifyAccessCode(inputData, channelID, accessCodeCallBack);
                        }).show();

            }
        });
    }

    /**
     * Single-method callback; both accessCodeCheck and verifyAccessCode invoke it on the UI
     * thread.
     */
    interface VerifyAccessCodeCallBack {
        void onSuccess();
    }

    /**
     * The code counts as valid only when the HTTP call succeeds and the JSON field success is
     * true; an empty input, a failed response, an IO error or unparsable JSON all end in the
     * invalid-code alert.
     */
    private void verifyAccessCode(String inputAccessCode, String channelId, VerifyAccessCodeCallBack accessCodeCallBack) {

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        // Uri.encode escapes the entered code so characters such as a space or slash stay inside
        // one path segment, for example "a b/c" becomes "a%20b%2Fc".
        String verifyPasswordUrl = "https://channel-api.example/api/get-content-providers/verifyAccessCode/" + channelId + "/" + Uri.encode(inputAccessCode);

        Request request = new Request.Builder()
                .url(verifyPasswordUrl)
                .build();
        // OkHttp's execute blocks, so the request runs on a new thread and UI work is posted back
        // to the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty code shows the alert without any network call.
                    if (inputAccessCode.isEmpty()) {
                        // show popup to user again
                        invalidAccessCodePopup();
                    } else {
                        Response response = client.newCall(request).execute();

                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string();
                            Log.d("verify access code res", jsonResponse);
                            JSONObject object = new JSONObject(jsonResponse);
                            boolean isSuccess = object.getBoolean("success");

                            if (isSuccess) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        accessCodeCallBack.onSuccess();

                                    }
                                });
                            } else {
                                invalidAccessCodePopup();
                            }

                        } else {
                            // show popup to user again
                            response.close();
                            Log.d("tag", "error");
                            invalidAccessCodePopup();
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    invalidAccessCodePopup();
                }
            }
        }).start();
    }

    /**
     * Asks the server whether the channel needs an access code: success true means it does and the
     * input dialog is shown, false means the callback runs directly on the UI thread. Failed
     * responses and exceptions show a generic message instead.
     */
    private void accessCodeCheck(String channelID, VerifyAccessCodeCallBack accessCodeCallBack) {

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        String isAccessCodeRequertedUrl = "https://channel-api.example/api/get-content-providers/hasAccessCode/" + channelID;

        Request request = new Request.Builder()
                .url(isAccessCodeRequertedUrl)
                .build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String responseJson = response.body().string();
                        JSONObject json = new JSONObject(responseJson);
                        boolean accessCodeExistsBool = json.getBoolean("success");

                        Log.d("TAG", String.valueOf(accessCodeExistsBool));

                        if (accessCodeExistsBool) {
                            accessCodePopup(channelID, accessCodeCallBack);
                        } else {
                            Activity activity = getActivity();
                            // If the fragment is no longer attached there is no activity to post
                            // to, so the callback is dropped.
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    accessCodeCallBack.onSuccess();
                                }
                            });
                        }
                    } else {
                        // The response is closed on this path because its body is never read.
                        response.close();
                        Log.d("hi", "FAILURE");
                        showMsgOnUiThread("Unable to complete the request. Please try again.");
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    showMsgOnUiThread("Unable to complete the request. Please try again.");
                }

            }
        }).start();
    }

    /**
     * Shows a progress dialog, and on success updates the check state locally instead of
     * reloading. A parent position of 0 or more selects a child in a typed group, -1 selects
     * listOfNoTypeIdChannels at childPosition; a search-started change updates only the search
     * adapter.
     */
    private void callFollowUnFollowChannelPresenter(boolean isFollow, String channelId, int parentPosition, int childPosition) {
        Commons.showProgressDialog(rootView.getContext(), "Updating...");
        new ChannelsPresenter(rootView.getContext()).followUnfollowChannelPresenter(isFollow, channelId, new ChannelsPresenter.OnFollowUnfollowListener() {
            @Override
            public void onSuccessFollowUnfollowChannel() {

                Commons.hideProgressDialog();

                // Update channel is follow or unfollow
                if (!isFollowUnFollowFromSearch) {
                    if (!channelId.isEmpty()) {
                        if (parentPosition >= 0) {
                            if (isFollow) {
                                listOfChannels.get(parentPosition).getContentProviderList().get(childPosition).setCheck(true);
                            } else {
                                listOfChannels.get(parentPosition).getContentProviderList().get(childPosition).setCheck(false);
                            }
                            adapter.notifyChildChanged(parentPosition, childPosition);
                        } else {
                            if (isFollow) {
                                listOfNoTypeIdChannels.get(childPosition).setCheck(true);
                            } else {
                                listOfNoTypeIdChannels.get(childPosition).setCheck(false);
                            }
                            noTypeIdChannelAdapter.notifyItemChanged(childPosition);
                        }
                    }

                    // The search list is kept in step too: the first entry whose get_id equals
                    // channelId takes the new state.
                    for (ContentProvider cp : searchList) {
                        if (channelId.equals(cp.get_id())) {
                            if (isFollow) {
                                cp.setCheck(true);
                            } else {
                                cp.setCheck(false);
                            }
                            searchChannelAdapter.notifyDataSetChanged();
                            break;
                        }
                    }


                } else {
                    // Update channel is follow or unfollow from searching
                    Log.d("asdff", "POSITION = " + childPosition);
                    // Only the search row at childPosition is changed here; the main lists are
                    // refreshed by the reload that closing search triggers.
                    if (!channelId.isEmpty()) searchChannelAdapter.setChecked(isFollow, childPosition);
                }
            }

            @Override
            public void onFailedFollowUnfollowChannel(String msg) {
                // The progress dialog is hidden on both outcomes.
                Commons.hideProgressDialog();
                showMsg(msg);
            }
        });
    }

    /**
     * Writes the selected channel to preferences: getId under F_PROVIDER_PREF, getClientName under
     * F_PROVIDER_PREF_NAME and get_id under temp_id. selectedCp must be set before calling.
     */
    private void saveTempCp() {
        String cpName = selectedCp.getId();
        String cpImageUrl = selectedCp.getClientName();
        String url = selectedCp.getImageUrl();
        String unionBadge = selectedCp.getUnionBadge();
        String tempId = selectedCp.get_id();

        AppController.getInstance().getPrefManager().save("com.selvevo.F_PROVIDER_PREF", cpName);
        AppController.getInstance().getPrefManager().save("com.selvevo.F_PROVIDER_PREF_NAME", cpImageUrl);
        AppController.getInstance().getPrefManager().save("temp_id", tempId);
    }

    /**
     * Asks MainActivity to load the current content provider, then after 1000 ms hides its plain
     * toolbar and shows the switch-provider bar; the Handler posts on the thread that calls this
     * method.
     */
    private void redirectToHomePage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MY_FAVORITE_CP, true);
        MainActivity.getInstance().getCurrentContentProvider(false);
        new Handler().postDelayed(() -> {
            MainActivity.getInstance().llPlainToolbar.setVisibility(View.GONE);
            MainActivity.getInstance().llSwitchProvider.setVisibility(View.VISIBLE);
        }, 1000);
    }

    /**
     * Keeps at most one message dialog open; must run on the UI thread, which is why background
     * callers use showMsgOnUiThread.
     */
    private void showMsg(String msg) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = Commons.getMessageDialog(rootView.getContext(), "Alert", msg, (dialog, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Used from worker threads; nothing is shown if the fragment has been detached.
     */
    private void showMsgOnUiThread(String msg) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(() -> showMsg(msg));
    }

    // filter
    private void filterList(String text, List<ContentProvider> all_search_list) {
        List<ContentProvider> filteredlist = new ArrayList<>();
        for (ContentProvider item : all_search_list) {
            if (item.getClientName().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        searchChannelAdapter.filterList(filteredlist);
    }

    /**
     * Sorts by client name with String.compareTo, which is case-sensitive ("Zeta" sorts before
     * "alpha"), then swaps the main channel into index 0. For [A, B, C, D] with C as main, the
     * swap gives [C, B, A, D]; if no main channel is found the position stays 0 and the swap does
     * nothing. A null or empty list is left as is.
     */
    private void sort(List<ContentProvider> contentProviderList) {
        int mainChannelPosition = 0;
        if (contentProviderList != null && contentProviderList.size() > 0) {
            Collections.sort(contentProviderList, (cp1, cp2) -> cp1.getClientName().compareTo(cp2.getClientName()));
            for (int i = 0; i < contentProviderList.size(); i++) {
                if (contentProviderList.get(i).getId().equals(mainChannel)) {
                    mainChannelPosition = i;
                    break;
                }
            }
            Collections.swap(contentProviderList, mainChannelPosition, 0);
        }
    }

    /**
     * Checks the typed code against the provider's own access code with no server call; a match
     * either switches, storing whatever selectedCp holds, or follows the channel at the given
     * positions, and a mismatch shows a toast.
     */
    private void showAccessCodeDialog(ContentProvider provider, int groupPosition, int childPosition, boolean isFollow) {
        EnterUnionAccessCodeDialog unionAccessCodeDialog = new EnterUnionAccessCodeDialog();
        unionAccessCodeDialog.setUnionAccessCodeDialog(false, true, provider, (selectedProvider, code) -> {
    if (selectedProvider.getAccessCode().equals(code)) {
        if (!isFollow) {
            saveTempCp();
            redirectToHomePage();
        } else {
            isRefreshTheSearchList = true;
            callFollowUnFollowChannelPresenter(true, provider.getId(), groupPosition, childPosition);
        }
    } else {
        Toast.makeText(rootView.getContext(), getString(R.string.access_code_error), Toast.LENGTH_LONG).show();
}
        });
        unionAccessCodeDialog.show(getChildFragmentManager(), "pin_code");
    }
}
