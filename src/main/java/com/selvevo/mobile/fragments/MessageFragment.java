/*
 * Shows the user's messages in a RecyclerView, fetching them on a single-thread executor and
 * handing the results back to the main thread through a Handler. onViewCreated binds the views,
 * reads the message id and notification flag from the arguments and registers a push listener on
 * MainActivity that refetches. It then starts the first fetch and builds the adapter and swipe
 * handling. When a fetch was triggered by a notification with a message id, the matching row is
 * opened in MessageDetailsFragment once the list loads. Swiping a read message left asks
 * DeleteMessagePresenter to delete it, and messageList is the one list shared by the adapter, the
 * swipe callback and the delete callbacks.
 */
package com.selvevo.mobile.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.MessageAdapter;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.Item;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.DeleteMessagePresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageFragment extends Fragment {

    public static final String TAG = MessageFragment.class.getName();
    private View view;
    private ExecutorService executorService;
    private Handler apiHandlers;
    private TextView tvNoMessages, tvTitle;
    private List<ListItem> messageList;
    private ProgressBar pbLoading;
    private RecyclerView rvMessageList;
    private MessageAdapter msgAdapter;
    private LinearLayoutManager layoutMngr;
    private LinearLayout llToolbarBackBtn;
    private Message message;

    /**
     * Empty means no particular message is targeted; setMessageList only searches for a row when
     * this is non-empty and fromNotification is true.
     */
    private String messageID = "";
    private boolean fromNotification = false;

    /**
     * Written by the API listener on the executor thread and read in the runnable posted to
     * apiHandlers.
     */
    private boolean isSuccess;
    private String errorMsg;
    /**
     * Set once a push reload happens; from then on setMessages skips showing the progress bar, so
     * a background reload does not flash the spinner.
     */
    private boolean fromUpdateCallback = false;
    private String contentProviderId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        BasicUtils.showActionBar(((AppCompatActivity)getActivity()).getSupportActionBar());
        view = inflater.inflate(R.layout.fragment_messages, container, false);
        initTransition();
        return view;
    }

    private void initTransition() {

        TransitionInflater inflater = TransitionInflater.from(view.getContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(inflater.inflateTransition(R.transition.slide_out_right));
    }

    /**
     * Call Toolbar Name
     */
    private void callToolbarNamePresenter(){
        BackgroundHeaderPresenter presenter = new BackgroundHeaderPresenter(view.getContext(),
                new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {

                    @Override
                    public void OnSuccessGetBackgroundImage(String imageUrl, String unionLogo, String unionBadge,
                                                            FeatureLink faq, String unionName, String fProviderName) {


                        if(isAdded()){

                            if (DrawerListMenu.menuTitles != null) {
                                tvTitle.setText(DrawerListMenu.getTitleName(1));
                            }

                        }


                    }

                    @Override
                    public void onFailedGetBackgroundImage(String err_msg, boolean isSignOut, boolean isErr) {

                    }
                });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        executorService = Executors.newSingleThreadExecutor();
        // Created here on the main thread, so work posted to it from the executor runs on the main
        // thread where the views and adapter may be touched.
        apiHandlers = new Handler();
        MainActivity.isPushMessageFromDashboard = false;
        MainActivity.getInstance().disableDrawerHideToolbar();

        contentProviderId = ((AppController) MainActivity.getInstance().getApplication())
                .getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");

        tvNoMessages = view.findViewById(R.id.tv_message_no_message);
        llToolbarBackBtn = view.findViewById(R.id.ll_back_btn);
        llToolbarBackBtn.setOnClickListener(back -> { MainActivity.getInstance().onBackPressed(); });
        tvNoMessages.setVisibility(View.GONE);
        tvTitle = view.findViewById(R.id.tv_file_title);

        if (DrawerListMenu.menuTitles != null) {
            tvTitle.setText(DrawerListMenu.getTitleName(1));
        }
        if (getArguments() != null) {

            messageID = getArguments().getString("com.selvevo.mobile.MESSAGE_ID", "");
            fromNotification = getArguments().getBoolean("com.selvevo.mobile.MESSAGE_FROM_NOTIFICATION", false);
            if (getArguments().containsKey("message_from_feed"))
                message = getArguments().getParcelable("message_from_feed");

        }

        //reload the messages when a new push message arrives
        MainActivity.getInstance().setOnMessageNotifListener((msgId, dismissID) -> {
            // A null or empty id is ignored, so no reload happens. Nothing is reloaded once the
            // view is gone.
            if (getView() != null && msgId != null && !msgId.isEmpty()) {

                // A dismissID of -1 means there is no notification to cancel.
                if (dismissID != -1) {
                    NotificationManager notifManager = (NotificationManager) view.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.cancel(dismissID);
                }

                messageID = msgId;
                // fromNotification makes the reload send messageID to the API and lets
                // setMessageList open the matching message's details.
                fromUpdateCallback = true;
                fromNotification = true;
                tvNoMessages.setVisibility(View.GONE);
                messageID = msgId;
                setMessages();

            }
        });

        pbLoading = view.findViewById(R.id.pb_loading);
        rvMessageList = view.findViewById(R.id.rv_message_list);

        MainActivity.getInstance().updateMessageCounter(0, null, -1);
        messageList = new ArrayList<>();

        // Called before initMessageAdapter, yet msgAdapter is set by the time it is used: the
        // result is posted to the main-thread Handler and so runs only after this method returns.
        setMessages();

        initMessageAdapter();

        initSwipeRemove();

        callToolbarNamePresenter();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // No further fetches can be queued after this; the push listener's getView() check keeps
        // it from submitting once the view is gone.
        executorService.shutdown();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the progress bar and, for a notification-driven load, finds the first type-1 row whose
     * message id equals messageID. It opens that row in MessageDetailsFragment with isFromFeed
     * true, e.g. id "A" with rows [header, A, B] opens A, and the list is submitted to the adapter
     * whether or not a row matched.
     */
    private void setMessageList() {
        pbLoading.setVisibility(View.GONE);

        if (fromNotification) {
            if (messageID != null && !messageID.equals("")) {
                //means came from push
                for (int i = 0; i < messageList.size(); i++) {
                    // Only type-1 rows are Item instances carrying a Message, so the cast is
                    // limited to them.
                    if (messageList.get(i).getType() == 1) {
                        Item item = (Item) messageList.get(i);

                        String itemMessageId = item.getMessage().getMessageID();

                        if (itemMessageId != null && itemMessageId.equals(messageID)) {
                            Log.d("MessageFragment", "PUSH MESSAGE RECEIVED REDIRECTING TO DETAILS");

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("message", item.getMessage());

                            MessageDetailsFragment.isFromFeed = true;
                            MainActivity.getInstance()._fragmentManager.switchTo(MessageDetailsFragment.class, bundle);
                            break;
                        }
                    }
                }
            }
        }

        // Passes the same list object the adapter was constructed with, after it was refilled in
        // place.
        msgAdapter.submitList(messageList);
    }

    /**
     * Refetches the list on the executor. On success the same list the adapter was built with is
     * refilled with the results on the main thread.
     */
    private void setMessages() {
        if (!fromUpdateCallback)
            pbLoading.setVisibility(View.VISIBLE);

        executorService.execute(() -> {
            // Filled here, and added to messageList on the main thread, where the adapter reads it.
            List<ListItem> fetched = new ArrayList<>();

            String userId = ((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.USER_ID_PREF");

            // messageID and fromNotification are sent with the request, so a push reload asks for
            // the list in the context of that message.
            APIConnections.getMessages(view.getContext(), userId, messageID, fromNotification, new APIConnections.OnGetMessageListener() {
                @Override
                public void onSuccessGetMessage(List<ListItem> messages) {
                    isSuccess = true;
                    fetched.addAll(messages);
                }

                @Override
                public void onFailedGetMessage(String errMsg) {
                    isSuccess = false;
                    errorMsg = errMsg;
                }
            });

            // UI Thread work here
            apiHandlers.post(() -> {

                pbLoading.setVisibility(View.GONE);

                if (isSuccess) {
                    // Cleared and refilled in place rather than replaced, so the adapter and swipe
                    // callback keep pointing at the current rows.
                    messageList.clear();
                    messageList.addAll(fetched);
                    setMessageList();
                    // The empty-state label is shown only after a successful fetch that returned
                    // no rows.
                    if (messageList.size() == 0) {
                        tvNoMessages.setVisibility(View.VISIBLE);
                    }
                } else{
                    // On failure the list keeps its previous rows and only the error dialog is shown.
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                }
            });
        });

    }

    /**
     * Initialize message adapter
     */
    private void initMessageAdapter() {

        // Tapping a row opens its details with isFromFeed false, unlike the notification route in
        // setMessageList, which sets it true.
        msgAdapter = new MessageAdapter(view.getContext(), messageList, message -> {

            Bundle bundle = new Bundle();
            bundle.putParcelable("message", message);

            MessageDetailsFragment.isFromFeed = false;

            MainActivity.getInstance()._fragmentManager.switchTo(MessageDetailsFragment.class, bundle);

        });

        rvMessageList.setAdapter(msgAdapter);

        layoutMngr = new LinearLayoutManager(MainActivity.getInstance());
        layoutMngr.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessageList.setLayoutManager(layoutMngr);


        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                rvMessageList.getContext(),
                layoutMngr.getOrientation()
        );

        rvMessageList.addItemDecoration(itemDecoration);

        rvMessageList.setVisibility(View.VISIBLE);
    }


    /**
     * Init swipe remove
     */
    private void initSwipeRemove() {

        ItemTouchHelper swipeHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The position is read when the swipe completes, and that same index is
                        // used later to remove the row.
                        callDeleteMessagePresenter(viewHolder.getAdapterPosition());
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder) {

                        // Starts at 0 so rows that are not type 1 count as unread and cannot be
                        // swiped.
                        int isRead = 0;

                        if (viewHolder.getItemViewType() == 1) {
                            // For a type-1 row with isRead 1 the check below returns the LEFT
                            // direction from the SimpleCallback; with isRead 0, or for a type-0
                            // row, it returns 0 and no swipe is allowed.
                            Item item = (Item) messageList.get(viewHolder.getAdapterPosition());
                            isRead = item.getMessage().getIsRead();
                        }

                        // only read messages can be swiped away
                        int position = viewHolder.getItemViewType() != 0 && isRead != 0 ?
                                super.getSwipeDirs(recyclerView, viewHolder) : 0;

                        return position;
                    }

                }
        );

        swipeHelper.attachToRecyclerView(rvMessageList);
    }

    /**
     * Delete the message at the given position
     * @param position position of the message in the list
     */
    private void callDeleteMessagePresenter(int position) {
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        // The cast holds because only type-1 rows can be swiped. The server id from get_ID() is
        // sent for deletion, not getMessageID().
        String messageId = ((Item) messageList.get(position)).getMessage().get_ID();

        DeleteMessagePresenter deleteMessagePresenter = new DeleteMessagePresenter(view.getContext(),
                messageId, position, new DeleteMessagePresenter.OnDeleteMessagePresenter() {
            @Override
            public void onSuccessDeleteMessage(String successMsg, int position) {
                Commons.hideProgressDialog();
                // Uses the position handed back by the presenter, which is the one passed in at
                // construction.
                messageList.remove(position);
                msgAdapter.notifyItemRemoved(position);
                Toast.makeText(view.getContext(), successMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedDeleteMessage(String errorMsg) {
                Commons.hideProgressDialog();
                // A full rebind restores the row that was swiped off screen, since it stays in
                // messageList on failure.
                msgAdapter.notifyDataSetChanged();
                MainActivity.getInstance().showMsgDialog(errorMsg);
            }
        });

    }

}
