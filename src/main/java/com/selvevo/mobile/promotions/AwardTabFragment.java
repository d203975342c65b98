/*
 * Shows the user's award messages in a list, with a checkbox for automatic entry and links for
 * details and for registering by phone. onCreateView reads the user id and the arguments, wires
 * the views, builds the list and its swipe handler, then starts AsyncTasks that fetch the
 * auto-entry setting and the awards through APIConnections. Opening an unread award lowers the
 * stored unread count, marks the award read locally and on the server, and opens its url in
 * WebViewActivity. Swiping a read award left deletes it through DeleteMessagePresenter.
 * listOfAwards is the list the adapter shows, so adapter positions index straight into it.
 */
package com.selvevo.mobile.promotions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.adapter.AwardAdapter;
import com.selvevo.mobile.model.ItemAward;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.DeleteMessagePresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;

import java.util.ArrayList;
import java.util.List;

public class AwardTabFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "com.selvevo.mobile.promotions.AwardTabFragment";

    private View view;
    private AwardAdapter adapter;

    private TextView tvNoMessages;
    private RecyclerView rvAward;
    private ProgressBar pbLoading;
    private CheckBox cbAutoEntry;
    private TextView tvAwardRegister;
    private TextView tvAwardDetails;

    private String userId;
    /**
     * Unread award count read from the preference "com.selvevo.SAVED_AWARDS". It is lowered by one
     * each time an unread award is opened.
     */
    private int awardCounter;
    /**
     * Request code sent with the CALL_PHONE permission request; onRequestPermissionsResult acts
     * only on a result carrying this code.
     */
    private final int REQUEST_PERMISSION_CALL = 1;

    /**
     * The defaults are kept when the fragment has no arguments. Both values are passed to
     * getAwardMessages to pick out the message a notification pointed to.
     */
    private String awardId = "";
    private Boolean awardFromNotification = false;
    /**
     * Slot index passed to PromotionsFragment.setTotalNotifications together with the unread
     * count.
     */
    private static final int AWARDS = 0;

    /**
     * One list instance shared by the adapter, the swipe callback and the delete callback. Items
     * are cast to ItemAward wherever they are read.
     */
    private List<ListItem> listOfAwards;
    /**
     * Written by the getAwardMessages listener and read in onPostExecute to choose between showing
     * the list and showing an error dialog.
     */
    boolean isSuccess;
    /**
     * Set to true only when the server setting is "1".
     */
    private boolean isDailyDeal = false;

    /**
     * isSuccessUpdateMessage and errorMsg are written by the API listeners and read in
     * onPostExecute to decide whether to show a toast or dialog, and with what text.
     */
    boolean isSuccessUpdateMessage;
    String errorMsg;

    /**
     * The key strings must match those read in onCreateView; a different key silently falls back
     * to the defaults there.
     */
    public static AwardTabFragment newInstance(int pageId, String title, String awardId, boolean awardFromNotification) {
        AwardTabFragment fragInstance = new AwardTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", pageId);
        bundle.putString("title", title);
        bundle.putString("com.selvevo.mobile.AWARD_ID", awardId);
        bundle.putBoolean("com.selvevo.mobile.AWARD_FROM_NOTIFICATION", awardFromNotification);
        fragInstance.setArguments(bundle);
        return fragInstance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        view = inflater.inflate(R.layout.fragment_award_tab, container, false);
        MainActivity.getInstance().disableDrawerHideToolbar();
        // userId must be assigned before getAwardSettings and toggleAutoEntry run, because their
        // background work sends it to the server.
        userId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        // Started before cbAutoEntry is found. Its onPostExecute is posted to the main thread, so
        // it cannot run until this method returns and the checkbox is assigned.
        getAwardSettings();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give an empty id and false, so the full list loads as for a normal
            // open.
            awardId = bundle.getString("com.selvevo.mobile.AWARD_ID", "");
            awardFromNotification = bundle.getBoolean("com.selvevo.mobile.AWARD_FROM_NOTIFICATION", false);
        }

        tvNoMessages = view.findViewById(R.id.tv_award_no_message);
        rvAward = view.findViewById(R.id.rv_award);
        pbLoading = view.findViewById(R.id.pb_award_loading);
        cbAutoEntry = view.findViewById(R.id.cb_rewards_auto_entry);
        tvAwardRegister = view.findViewById(R.id.tv_awards_register);
        tvAwardDetails = view.findViewById(R.id.tv_awards_details);

        tvAwardDetails.setOnClickListener(this);
        tvAwardRegister.setOnClickListener(this);

        // Checking subscribes to the daily-deals FCM topic and sends 1; unchecking unsubscribes
        // and sends 0. setChecked in getAwardSettings also fires this listener whenever it changes
        // the state, which re-sends the server's own value.
        cbAutoEntry.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int autoEntry;
            if (isChecked) {
                autoEntry = 1;
                FirebaseMessaging.getInstance().subscribeToTopic("vobo-android-dailydeals");
            } else {
                autoEntry = 0;
                FirebaseMessaging.getInstance().unsubscribeFromTopic("vobo-android-dailydeals");
            }
            toggleAutoEntry(autoEntry);
        });
        // initRecyclerView must run first because it creates listOfAwards, which the swipe handler
        // and setMessageAward then use.
        initRecyclerView();
        initSwipeRemove();
        setUnreadCount();
        tvNoMessages.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setMessageAward(awardId, awardFromNotification);

        // Only the presence of the key is tested, so the details dialog shows on the first open
        // alone. The saved value false is never read.
        if (!AppController.getInstance().getPrefManager().contains("is_awards_first_time_launch")) {
            showAwardDetailMsg();
        }
        AppController.getInstance().getPrefManager().save("is_awards_first_time_launch", false);

        return view;
    }

    private void setUnreadCount() {
        // Reads the stored count again rather than trusting the field, so the badge always matches
        // what was saved.
        awardCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_AWARDS");
        PromotionsFragment.setTotalNotifications(AWARDS, awardCounter);
    }

    private void updateMessageStatus(final String messageId) {
        // Without a network the server is never told that the award was read, although it stays
        // marked read locally.
        if (BasicUtils.isNetworkAvailable(view.getContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    APIConnections.updateMessageStatus(messageId, new APIConnections.OnUpdateMessageStatusListener() {
                        @Override
                        public void onUpdateSuccessMessageStatus() {
                            isSuccessUpdateMessage = true;
                        }

                        @Override
                        public void onFailedUpdateMessageStatus(String status) {
                            isSuccessUpdateMessage = false;
                            errorMsg = status;
                        }
                    });
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (!isSuccessUpdateMessage) {
                        Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * On Marshmallow or later without the permission, this only asks for it and returns;
     * onRequestPermissionsResult calls again once the user grants it. Older versions grant it at
     * install, so the call goes straight out.
     */
    private void call(String num) {
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
            } else {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num)));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CALL) {
            // grantResults is empty when the request is cancelled, so the length check keeps the
            // index in range.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                call("5550100000");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initRecyclerView() {
        listOfAwards = new ArrayList<>();
        adapter = new AwardAdapter(view.getContext(), listOfAwards);
        // The saved counter drops on the first open of an unread award. setUnreadCount then
        // re-reads it so the tab badge matches the stored value.
        adapter.SetOnItemClickListener((view, position, itemAward) -> {
                // Only the first open of an unread award takes this branch. For example, a count
                // of 3 becomes 2, is saved and is pushed to the badge and to MainActivity.
                if (!itemAward.getMessage().getSelected()) {
                    awardCounter--;
                    AppController.getInstance().getPrefManager().save("com.selvevo.SAVED_AWARDS", awardCounter);
                    MainActivity.getInstance().updateDiscountCounter();
                    setUnreadCount();

                    // Marking the award read locally makes later clicks skip the decrement, even
                    // before the server update finishes.
                    itemAward.getMessage().setSelected(true);
                    updateMessageStatus(itemAward.getMessage().get_ID());
                }

                // Rebinds the row so that it shows the read state before the web view opens.
                adapter.notifyItemChanged(position);
                Intent awardIntent = new Intent(MainActivity.getInstance(), WebViewActivity.class);
                awardIntent.putExtra("url", itemAward.getMessage().getUrl());
                startActivity(awardIntent);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvAward.setLayoutManager(layoutManager);
        rvAward.setAdapter(adapter);
    }

    private void setMessageAward(final String notificationMsgID, final boolean fromNotification) {
        // Clears the list before loading, so a reload does not append duplicates of the awards
        // already shown.
        listOfAwards.clear();
        new AsyncTask<Void, Void, Void>() {
            private List<ListItem> loadedAwards;

            @Override
            protected Void doInBackground(Void... voids) {

                Log.d("notif_msg_id", "NOTIFICATION MSG ID = " + notificationMsgID + " // FROM NOTIFICATION = " + fromNotification);

                String userID = ((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.USER_ID_PREF");
                APIConnections.getAwardMessages(MainActivity.getInstance().getApplicationContext(), userID, notificationMsgID,
                        fromNotification, new APIConnections.OnGetAwardMessageListener() {
                            @Override
                            public void onSuccessGetAwardMessage(List<ListItem> messageList) {
                                isSuccess = true;
                                loadedAwards = messageList;
                            }

                            @Override
                            public void onFailedGetAwardMessage(String status) {
                                isSuccess = false;
                                errorMsg = status;
                            }
                        });
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Returns early, with the list left unchanged, when the progress bar reference is
                // null.
                if (pbLoading == null) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                if (isSuccess) {
                    if (loadedAwards != null) {
                        listOfAwards.addAll(loadedAwards);
                    }
                    // An empty result shows the placeholder text and does not hand the list to the
                    // adapter.
                    if (listOfAwards.size() == 0) {
                        tvNoMessages.setVisibility(View.VISIBLE);
                    } else {
                        // The same list instance that the adapter was built with is passed again.
                        adapter.submitList(listOfAwards);
                    }
                } else {
                    // A failure leaves the list empty and shows the listener's status text in a
                    // dialog.
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                }
            }
        }.execute();
    }

    /**
     * Sends 1 or 0 to the server. The result is only printed; the checkbox is not reverted when
     * the request fails.
     */
    private void toggleAutoEntry(final int isOn) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return APIConnections.toggleAutomaticEntry(userId, isOn);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                System.out.println("RESPONSE MESSAGE = " + success);
            }
        }.execute();
    }

    private void getAwardSettings() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return APIConnections.getAwardSetting(userId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String awardSettingResponse) {
                // Only the exact string "1" turns automatic entry on; any other reply unchecks the
                // box.
                if (awardSettingResponse.equals("1")) {
                    isDailyDeal = true;
                    cbAutoEntry.setChecked(true);
                } else {
                    isDailyDeal = false;
                    cbAutoEntry.setChecked(false);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_awards_details:
                showAwardDetailMsg();
                break;
            case R.id.tv_awards_register:
                call("5550100000");
                break;
        }
    }

    private void showAwardDetailMsg() {
        Commons.displayAlertDialog(
                view.getContext(), "Awards Details",
                getString(R.string.award_detail_message),
                true, (dialog, id) -> dialog.dismiss());
    }

    private void initSwipeRemove() {
        // Drag flags 0 and swipe flag LEFT: rows cannot be moved and can be swiped only to the
        // left.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int pos = viewHolder.getAdapterPosition();
                // Unread awards cannot be swiped away
                if (!((ItemAward) listOfAwards.get(pos)).getMessage().getSelected()) {
                    return 0;
                }
                // Read awards keep the LEFT swipe set in the constructor.
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every drag-and-drop move.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                int pos = viewHolder.getAdapterPosition();
                // The swiped row stays displaced until the presenter answers; success removes it
                // and failure redraws the list.
                callDeleteMessagePresenter(pos);
            }
        }).attachToRecyclerView(rvAward);
    }

    private void callDeleteMessagePresenter(final int pos) {
        // The dialog is shown before the request, and both callbacks hide it, so it closes whether
        // the delete succeeds or fails.
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        String mid = ((ItemAward) listOfAwards.get(pos)).getMessage().get_ID();
        // The position is passed in and handed back to the callbacks, which use it to remove the
        // matching entry from listOfAwards.
        new DeleteMessagePresenter(view.getContext(), mid, pos, new DeleteMessagePresenter.OnDeleteMessagePresenter() {
            @Override
            public void onSuccessDeleteMessage(String token, int position) {
                Commons.hideProgressDialog();

                // The row is removed from the list and from the adapter by the same index, so both
                // stay in step.
                listOfAwards.remove(position);
                adapter.notifyItemRemoved(position);

                // Deleting the last award shows the no-messages text.
                if (listOfAwards.size() == 0) {
                    tvNoMessages.setVisibility(View.VISIBLE);
                }
                // The callback's token string is shown as the success message.
                Toast.makeText(view.getContext(), token, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedDeleteMessage(String status) {
                Commons.hideProgressDialog();
                // Redraws every row, which moves the swiped award back into view.
                adapter.notifyDataSetChanged();
                MainActivity.getInstance().showMsgDialog(status);
            }
        });
    }
}
