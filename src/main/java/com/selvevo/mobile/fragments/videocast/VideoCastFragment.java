/*
 * Shows the video message history as a list of section headers and video rows, opens a player
 * screen for a tapped row and marks that row read on the server. onViewCreated reads the optional
 * notification arguments, creates listOfVocast and then builds the views. The adapter is created
 * before the fetch starts because the fetch's onPostExecute submits to it. The adapter shares the
 * same listOfVocast object, so every later edit here is followed by a notify call. Background work
 * runs in AsyncTasks whose listeners set shared fields that onPostExecute reads. Read rows can be
 * swiped left to delete them on the server.
 */
package com.selvevo.mobile.fragments.videocast;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.Item;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.model.Vocast;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.DeleteMessagePresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.util.ArrayList;
import java.util.List;

public class VideoCastFragment extends Fragment {

    public static final String TAG = "com.selvevo.mobile.fragments.videocast.VideoCastFragment";
    private RecyclerView rvVideo;
    private ProgressBar pbLoading;
    /**
     * These outcome flags are written by the API listeners and read in the matching onPostExecute.
     * errorMsg is shared by the fetch and the read-status update.
     */
    private boolean isSuccess, isSuccessUpdateMessage;
    private String errorMsg;
    private VideoCastAdapter adapter;
    private View rootView;
    private List<ListItem> listOfVocast;
    private TextView tvNoVideo, tvToolbarTitle;
    private LinearLayout llBack;

    /**
     * Set when the arguments carry the notification key. In that case the loading spinner is never
     * shown, and the matching message opens as soon as the list arrives.
     */
    private boolean fromNotification = false;
    private String notificationMsgID = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videocast, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.getInstance().disableDrawerHideToolbar();
        initTransition();
        // Only the presence of this key matters. The message ID comes from a separate argument,
        // and getString gives null if that argument is absent.
        if (getArguments() != null && getArguments().containsKey("com.selvevo.mobile.VIDEO_FROM_NOTIFICATION")) {
            fromNotification = true;
            notificationMsgID = getArguments().getString("com.selvevo.mobile.MESSAGE_ID");
        }
        // Created before initViews, since initAdapter hands this same list object to the adapter.
        listOfVocast = new ArrayList<>();
        initViews();
        initSwipeRemove();
    }

    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(rootView.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }

    private void initViews() {
        tvNoVideo = rootView.findViewById(R.id.tv_no_videos);
        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        llBack = rootView.findViewById(R.id.ll_back_btn);
        rvVideo = rootView.findViewById(R.id.rv_video);
        pbLoading = rootView.findViewById(R.id.pb_loading);

        if (DrawerListMenu.menuTitles != null) {
            tvToolbarTitle.setText(DrawerListMenu.getTitleName(2));
        }
        llBack.setOnClickListener(v -> MainActivity.getInstance().onBackPressed());

        // The order matters: setVocast's onPostExecute calls adapter.submitList, so the adapter
        // must exist first.
        initAdapter();
        setVocast();
        callToolbarNamePresenter();
    }

    private void callToolbarNamePresenter() {
        new BackgroundHeaderPresenter(rootView.getContext(), new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String homeType, String itemType, String imageURL,
                                                    FeatureLink featureLink, String lastUpdatedDate, String linkTitle) {
                // The callback can arrive after the fragment has been detached, and isAdded keeps
                // it from touching views then. Only the toolbar title is re-applied; the image
                // data passed in is not used.
                if (isAdded()) {
                    if (DrawerListMenu.menuTitles != null) {
                        tvToolbarTitle.setText(DrawerListMenu.getTitleName(2));
                    }
                }
            }

            @Override
            public void onFailedGetBackgroundImage(String error, boolean isAuthFailed, boolean isInternalServerError) {

            }
        });
    }

    private void setVocast() {
        // Without a network the fetch is skipped and only a dialog is shown, leaving the list
        // empty and the no-videos text hidden.
        if (!BasicUtils.isNetworkAvailable(rootView.getContext())) {
            MainActivity.getInstance().showMsgDialog(getString(R.string.no_intenet_connection));
        } else {
            // Filled in the background, and added to listOfVocast on the main thread, where the
            // adapter reads it.
            List<ListItem> fetched = new ArrayList<>();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The listener writes isSuccess, errorMsg and the fetched rows. onPostExecute
                    // reads them on the main thread.
                    String vocastUrl = "https://api.videocast.example/api/get-message-history/vidcast";
                    APIConnections.getVocastOrVideocast(MainActivity.getInstance().getApplicationContext(), vocastUrl, notificationMsgID,
                            fromNotification, new APIConnections.OnGetVocastOrVideoCastListener() {
                                @Override
                                public void onSuccessGetItem(List<ListItem> vocastList) {
                                    isSuccess = true;
                                    fetched.addAll(vocastList);
                                }

                                @Override
                                public void onFailedGetMessage(String error) {
                                    isSuccess = false;
                                    errorMsg = error;
                                }
                            });
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // When the screen is opened from a notification the spinner stays hidden
                    // throughout. The success path hides it only in the other case, while failure
                    // hides it in both.
                    if (!fromNotification) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (isSuccess) {
                        listOfVocast.addAll(fetched);
                        if (!fromNotification) {
                            pbLoading.setVisibility(View.GONE);
                        }
                        // An empty result shows the no-videos text and never calls submitList.
                        if (listOfVocast.size() == 0) {
                            tvNoVideo.setVisibility(View.VISIBLE);
                        } else {
                            adapter.submitList(listOfVocast);

                            // Open the video the notification points to, if present
                            if (notificationMsgID != null) {
                                // Only video rows of type 1 are cast to Item. The first row whose
                                // message ID equals notificationMsgID is opened and the scan
                                // stops, so duplicates open only once. For example, with a header
                                // at 0 and the match at 2, the player opens with position 2.
                                for (int i = 0; i < listOfVocast.size(); i++) {
                                    if (listOfVocast.get(i).getType() == 1) {
                                        Item item = (Item) listOfVocast.get(i);
                                        if (item.getVocast().getMessageID().equals(notificationMsgID)) {
                                            switchToVideoPlayer(item.getVocast(), i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        pbLoading.setVisibility(View.GONE);
                        MainActivity.getInstance().showMsgDialog(errorMsg);
                    }
                }
            }.execute();
        }
    }

    private void switchToVideoPlayer(Vocast vocast, int position) {
        Bundle bundle = new Bundle();
        // This key must match the one VideoPlayerActivity reads in onCreate.
        bundle.putParcelable("video_data", vocast);
        Intent intent = new Intent(rootView.getContext(), VideoPlayerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // The read-status update runs after the player has been started, so its outcome does not
        // affect playback.
        updateReadStatus(vocast, position);
    }

    private void updateReadStatus(Vocast vocast, int position) {
        // Rows already read (isRead 1) skip the server call. Without a network the row also stays
        // unread and nothing is reported.
        if (vocast.getIsRead() == 1) {
            return;
        }
        if (BasicUtils.isNetworkAvailable(rootView.getContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The update uses the row's get_ID value, not the message ID that the list and
                    // the diff use for identity.
                    APIConnections.updateMessageStatus(vocast.get_ID(), new APIConnections.OnUpdateMessageStatusListener() {
                        @Override
                        public void onUpdateSuccessMessageStatus() {
                            isSuccessUpdateMessage = true;
                        }

                        @Override
                        public void onFailedUpdateMessageStatus(String error) {
                            isSuccessUpdateMessage = false;
                            errorMsg = error;
                        }
                    });
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // On success the cached row is marked read and redrawn, so its bullet
                    // disappears, its title turns to normal weight and it becomes swipeable. The
                    // position is the one captured when the row was opened.
                    if (isSuccessUpdateMessage) {
                        ((Item) listOfVocast.get(position)).getVocast().setIsRead(1);
                        adapter.notifyItemChanged(position);
                    }
                }
            }.execute();
        }
    }

    private void initSwipeRemove() {
        // No drag directions are set and only left swipes are allowed; onMove returning false
        // means rows cannot be reordered.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The current adapter position indexes listOfVocast, both to find the server ID
                // and later to remove the row.
                callDeleteMessagePresenter(viewHolder.getAdapterPosition());
            }

            // Only read video items can be swiped away; headers and unread items stay
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                Item item = null;
                int isRead = 0;
                if (viewHolder.getItemViewType() == 1) {
                    item = (Item) listOfVocast.get(viewHolder.getAdapterPosition());
                    isRead = item.getVocast().getIsRead();
                }
                // For example, a read video row has type 1 and isRead 1, so it reaches super and
                // gets LEFT; a header or an unread row gets 0.
                if ((viewHolder.getItemViewType() == 0) || (isRead == 0)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(rvVideo);
    }

    private void initAdapter() {
        // Taps go straight to switchToVideoPlayer with the position from the moment of the tap.
        adapter = new VideoCastAdapter(listOfVocast, (vocast, position) -> {
            switchToVideoPlayer(vocast, position);
        });

        rvVideo.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance().getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvVideo.setLayoutManager(layoutManager);
        rvVideo.addItemDecoration(new DividerItemDecoration(MainActivity.getInstance(), DividerItemDecoration.VERTICAL));
        rvVideo.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvVideo.getContext(), layoutManager.getOrientation());
        rvVideo.addItemDecoration(dividerItemDecoration);
        rvVideo.setVisibility(View.VISIBLE);
    }

    private void callDeleteMessagePresenter(int position) {
        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
        // The server delete uses get_ID, and the position is passed through and handed back to the
        // success callback.
        String msgId = ((Item) listOfVocast.get(position)).getVocast().get_ID();
        new DeleteMessagePresenter(rootView.getContext(), msgId, position, new DeleteMessagePresenter.OnDeleteMessagePresenter() {
            @Override
            public void onSuccessDeleteMessage(String successMessage, int position) {
                Commons.hideProgressDialog();
                // Removing from the shared list before notifying keeps the adapter's count in step
                // with listOfVocast.
                listOfVocast.remove(position);
                adapter.notifyItemRemoved(position);
                Toast.makeText(rootView.getContext(), successMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedDeleteMessage(String errorMessage) {
                Commons.hideProgressDialog();
                // After a failed delete the swiped-away row has to be drawn again, and a full
                // refresh brings it back into place.
                adapter.notifyDataSetChanged();
                MainActivity.getInstance().showMsgDialog(errorMessage);
            }
        });
    }
}
