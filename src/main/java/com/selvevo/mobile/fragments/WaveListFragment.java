/*
 * Shows the user's voice messages in a RecyclerView: setVocast fetches them on an AsyncTask, and
 * VocastAdapter draws the shared listOfVocast list. onViewCreated reads the launch arguments and
 * registers a refetch listener in a static slot on MainActivity. It then runs init, initAdapter
 * and initSwipeRemove in that order, because the adapter is built over the list that init creates.
 * A successful fetch refills listOfVocast in place. setVocastList then derives vocastList, the
 * plain list handed to PlayWaveFragment, and opens the message named by a notification when one
 * matches. Swiping a read message left deletes it on the server first, then from the list.
 */
package com.selvevo.mobile.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.VocastAdapter;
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

public class WaveListFragment extends Fragment {

    /**
     * Root view kept after inflation; presenters, transitions and toasts take their Context from
     * it.
     */
    private View view;
    private RecyclerView rvWaveList;
    private ProgressBar pbLoading;
    private TextView tvTitle, tvNoAudio;
    /**
     * Holds header rows (view type 0) and Item rows (view type 1), and is the same object the
     * adapter, the swipe handler and the delete callback index by position.
     */
    private List<ListItem> listOfVocast;
    private LinearLayout llBackBtn;
    private VocastAdapter vocastAdapter;
    /**
     * Only the Vocast payloads of type 1 rows, rebuilt on every setVocastList call and passed
     * whole to PlayWaveFragment.
     */
    private List<Vocast> vocastList;
    private Bundle bundle;
    private String FPROVIDER_ID;
    /**
     * Both default to "" rather than null; a non-empty notificationUrl switches setVocastList into
     * open-the-matching-message mode using notifMsgId.
     */
    private String notificationUrl = "";
    private String notifMsgId = "";
    /**
     * Kept so onDestroy can tell whether the static slot on MainActivity still holds this
     * fragment's listener.
     */
    private MainActivity.OnVocastNotifReceived vocastListener;

    /**
     * When true, the loading spinner stays hidden during fetches, and the value is passed to the
     * API call and on to PlayWaveFragment.
     */
    private boolean fromNotification = false;

    /**
     * Written by the API listener inside doInBackground and read in onPostExecute to choose
     * between showing the list and showing errorMsg.
     */
    boolean isSuccess;
    String errorMsg;
    public static final String TAG = "com.selvevo.mobile.fragments.WaveListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be an AppCompatActivity; the cast throws otherwise.
        ActionBar mActionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        BasicUtils.showActionBar(mActionbar);

        view = inflater.inflate(R.layout.fragment_wave_list, container, false);
        // Called after view is assigned, since initTransition takes its Context from view.
        initTransition();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bundle = getArguments();

        if (bundle != null) {
            // Missing keys fall back to "" or false, so the later equals checks never meet a null
            // from an absent argument.
            notificationUrl = bundle.getString("com.selvevo.mobile.DATA_URL", "");
            fromNotification = bundle.getBoolean("com.selvevo.mobile.VOCAST_FROM_NOTIFICATION", false);
            notifMsgId = bundle.getString("com.selvevo.mobile.MESSAGE_ID", "");

            // Only the presence of this key counts, whatever value it holds.
            if (bundle.containsKey("notif_rcv")) {
                fromNotification = true;
            }
        }

        // The lambda goes into both the static slot and vocastListener. When it fires, it
        // refetches with an empty message ID and fromNotification set, so no spinner is shown.
        MainActivity.onVocastNotifReceived = vocastListener = () -> {
            fromNotification = true;
            setVocast("");
        };

        MainActivity.getInstance().disableDrawerHideToolbar();
        // init creates listOfVocast and starts the first fetch; initAdapter must come after it
        // because the adapter wraps that list.
        init(view);
        initAdapter();
        initSwipeRemove();
        callToolbarNamePresenter();

    }

    private void callToolbarNamePresenter() {

        // The title is set again here in case DrawerListMenu.menuTitles was still null when init
        // ran. isAdded stops a callback that arrives after the fragment is detached from touching
        // its views.
        new BackgroundHeaderPresenter(view.getContext(), new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String newBackgroundImageUrl, String imagePosition,
                                                    String menuIdPref, FeatureLink features, String toolBarName, String tab3label) {
                if(isAdded() && DrawerListMenu.menuTitles != null) {
                    tvTitle.setText(DrawerListMenu.getTitleName(0));
                }
            }

            @Override
            public void onFailedGetBackgroundImage(String msg, boolean isSuccess, boolean disableLoader) {

            }
        });
    }

    private void initTransition() {
        TransitionInflater inflater = TransitionInflater.from(view.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slot is cleared only if it still holds this fragment's listener, so a listener
        // registered later by another instance survives.
        if (MainActivity.onVocastNotifReceived == vocastListener)
            MainActivity.onVocastNotifReceived = null;
    }

    private void init(View rootView) {
        // This is the adapter's backing list. It is only created here, and later fetches replace
        // its contents.
        listOfVocast = new ArrayList<>();
        llBackBtn = rootView.findViewById(R.id.ll_back_btn);
        pbLoading = rootView.findViewById(R.id.pb_loading);
        rvWaveList = rootView.findViewById(R.id.rv_wave_list);
        rvWaveList.setHasFixedSize(true);
        tvNoAudio = rootView.findViewById(R.id.tv_message_no_audio);
        // Hidden until a successful fetch returns an empty list.
        tvNoAudio.setVisibility(View.GONE);
        tvTitle = rootView.findViewById(R.id.tv_file_title);

        if (DrawerListMenu.menuTitles != null) {
            tvTitle.setText(DrawerListMenu.getTitleName(0));
        }

        llBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().onBackPressed();
            }
        });
        FPROVIDER_ID = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        // First fetch, started with notificationUrl as its argument.
        setVocast(notificationUrl);
    }

    private void setVocastList() {

        Bundle args = new Bundle();
        vocastList = new ArrayList<>();
        // Notification mode: rows are collected until the one whose message ID equals notifMsgId.
        // With rows [header, A "1", B "2", C "3"] and notifMsgId "2", the loop breaks at B and
        // PlayWaveFragment receives vocastList [A, B].
        if (notificationUrl != null && !notificationUrl.equals("")) {
            for (int i = 0; i < listOfVocast.size(); i++) {
                if (listOfVocast.get(i).getType() == 1) {
                    Item vocastDetails = (Item) listOfVocast.get(i);
                    vocastList.add(vocastDetails.getVocast());

                    String messageID = vocastDetails.getVocast().getMessageID();
                    if (messageID != null && messageID.equals(notifMsgId)) {
                        // Any player left in PlayWaveFragment's static field is stopped, released
                        // and cleared before the new screen opens, so the old playback ends.
                        if (PlayWaveFragment.mediaPlayer != null) {
                            PlayWaveFragment.mediaPlayer.stop();
                            PlayWaveFragment.mediaPlayer.release();
                            PlayWaveFragment.mediaPlayer = null;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("vobo_wave_file_details", vocastDetails.getVocast());
                        bundle.putParcelableArrayList("vobo_wave_file_list", (ArrayList<? extends Parcelable>) vocastList);
                        bundle.putBoolean("com.selvevo.mobile.VOCAST_FROM_NOTIFICATION", true);
                        bundle.putBoolean("notif_rcv", fromNotification);
                        MainActivity.getInstance()._fragmentManager.switchTo(PlayWaveFragment.class, bundle);
                        break;
                    }
                }
            }
        } else {
            // Normal mode collects every type 1 row and opens nothing.
            for (int i = 0; i < listOfVocast.size(); i++) {
                if (listOfVocast.get(i).getType() == 1) {
                    Item vocastDetails = (Item) listOfVocast.get(i);
                    vocastList.add(vocastDetails.getVocast());
                }
            }
        }
        // Both branches end here; listOfVocast was already refilled by the fetch, so this redraws
        // the rows.
        vocastAdapter.notifyDataSetChanged();
    }

    private void setVocast(String messageID) {

        // Without a network no task starts, and the list keeps its current contents.
        if (!BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
            MainActivity.getInstance().showMsgDialog(getString(R.string.no_intenet_connection));
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The spinner appears only for loads not triggered by a notification.
                if (!fromNotification)
                    pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                APIConnections.getVocastOrVideocast(MainActivity.getInstance().getApplicationContext(),
                        "https://messages-api.example/api/get-message-history/vocast", messageID, fromNotification, new APIConnections.OnGetVocastOrVideoCastListener() {
                            @Override
                            public void onSuccessGetItem(List<ListItem> homeFeedList) {
                                isSuccess = true;
                                // Clearing and refilling, instead of assigning a new list, keeps
                                // the adapter's reference valid.
                                listOfVocast.clear();
                                listOfVocast.addAll(homeFeedList);
                            }

                            @Override
                            public void onFailedGetMessage(String errMsg) {
                                isSuccess = false;
                                errorMsg = errMsg;
                            }
                        });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!fromNotification)
                    pbLoading.setVisibility(View.GONE);
                // Three outcomes: an empty list shows the no-audio text, a non-empty list goes
                // through setVocastList, and a failure shows errorMsg in a dialog.
                if (isSuccess) {
                    if (listOfVocast.size() == 0) {
                        // Redraws so rows from an earlier fetch disappear before the empty message
                        // shows.
                        vocastAdapter.notifyDataSetChanged();
                        tvNoAudio.setVisibility(View.VISIBLE);
                    } else
                        setVocastList();
                } else {
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                }
            }
        };

        task.execute();
    }

    /**
     * initialize swipe to remove animation
     */
    private void initSwipeRemove() {
        // Drag flags are 0 and the only swipe direction is LEFT, so rows can be swiped left but
        // never dragged.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Only starts the server delete; the row leaves listOfVocast after the presenter
                // reports success.
                callDeleteMessagePresenter(viewHolder.getAdapterPosition());
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                /*
                 * don't swipe for HEADER view type (getItemViewType == 0)
                 * and messages whose vocastDetails.getVocast().getIsRead() == 0.
                 * */
                int isRead = (viewHolder.getItemViewType() == 1) ? ((Item) listOfVocast.get(viewHolder.getAdapterPosition())).getVocast().getIsRead() : 0;

                // A view type other than 0 or 1 also gets isRead 0 above, so it cannot be swiped;
                // a read Item row returns the default LEFT direction.
                return (viewHolder.getItemViewType() != 0 && isRead != 0) ?
                       super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }
        });
        itemTouchHelper.attachToRecyclerView(rvWaveList);
    }

    private void initAdapter() {
        // On tap, the isFromFeed static flag is cleared and the tapped vocast is opened together
        // with the current vocastList.
        vocastAdapter = new VocastAdapter(listOfVocast, vocast -> {
            PlayWaveFragment.isFromFeed = false;
            Bundle bundle = new Bundle();
            bundle.putParcelable("vobo_wave_file_details", vocast);
            bundle.putParcelableArrayList("vobo_wave_file_list", (ArrayList<? extends Parcelable>) vocastList);
            MainActivity.getInstance()._fragmentManager.switchTo(PlayWaveFragment.class, bundle);
        });
        rvWaveList.setAdapter(vocastAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.getInstance().getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvWaveList.setLayoutManager(linearLayoutManager);
        rvWaveList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvWaveList.getContext(), linearLayoutManager.getOrientation());
        rvWaveList.addItemDecoration(dividerItemDecoration);
        rvWaveList.setVisibility(View.VISIBLE);
    }

    private void callDeleteMessagePresenter(int position) {

        // The progress dialog stays up until one of the two callbacks hides it.
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        // The row is cast to Item; swiping is allowed only on type 1 rows, so a swiped position
        // holds an Item.
        String msgId = ((Item) listOfVocast.get(position)).getVocast().get_ID();

        new DeleteMessagePresenter(view.getContext(), msgId, position, new DeleteMessagePresenter.OnDeleteMessagePresenter() {
            @Override
            public void onSuccessDeleteMessage(String successMsg, int position) {
                Commons.hideProgressDialog();
                // The presenter returns the position it was given; removing by that index and
                // calling notifyItemRemoved animates just that row away.
                listOfVocast.remove(position);
                vocastAdapter.notifyItemRemoved(position);
                Toast.makeText(view.getContext(), successMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedDeleteMessage(String errorMsg) {
                Commons.hideProgressDialog();
                // A full redraw brings back the row that was swiped out of view when the delete
                // fails.
                vocastAdapter.notifyDataSetChanged();
                MainActivity.getInstance().showMsgDialog(errorMsg);
            }
        });
    }
}
