/*
 * Shows the discount messages of one promotions tab in a RecyclerView, loaded in a background task
 * for the user id saved in the application's PrefManager. onCreateView reads the discount id and
 * notification flag from the arguments, wires the adapter and swipe handler, starts the load and
 * pushes the stored unread count to the Discount tab badge of PromotionsFragment. Tapping an
 * unread message lowers that stored count, reports the status to the server and opens the message
 * url in WebViewActivity. Swiping a read message left deletes it through DeleteMessagePresenter.
 * The adapter, the load callback, the swipe check and the delete handler all index the same
 * listOfDiscount.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.adapter.DiscountAdapter;
import com.selvevo.mobile.model.Discount;
import com.selvevo.mobile.model.ItemDiscount;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.DeleteMessagePresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class DiscountTabFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = DiscountTabFragment.class.getName();

    private View view;
    private RecyclerView rvDiscount;
    /**
     * Request code sent with the CALL_PHONE permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_CALL = 1;
    /**
     * Badge type passed to PromotionsFragment.setTotalNotifications, where 1 selects the Discount
     * tab badge.
     */
    private static final int DISCOUNT = 1;
    private DiscountAdapter adapter;
    private ProgressBar pbLoading;
    private List<ListItem> listOfDiscount;
    private PrefManager prefManager;
    private TextView tvNoMessages;
    /**
     * Empty unless the arguments carry a discount id; it is passed unchanged to the discount
     * messages request.
     */
    private String discountID = "";
    private boolean fromNotification = false;
    /**
     * errorMsg and isSuccess are written by the network listeners and read in onPostExecute;
     * errorMsg is shared by the list load and the status update.
     */
    String errorMsg;
    boolean isSuccess;
    private List<Discount> discountList;
    private boolean isSuccessUpdateMessage;
    /**
     * In-memory copy of the stored unread count, reloaded from prefManager by setUnreadCount.
     */
    private int discountCounter = 0;

    /**
     * The discount id and notification flag keys are the ones onCreateView reads back; pageInt and
     * pageTitle are not read by this class.
     */
    public static DiscountTabFragment newInstance(int page, String title, String awardId, boolean fromNotification) {
        DiscountTabFragment fragmentFirst = new DiscountTabFragment();
        Bundle args = new Bundle();
        args.putInt("pageInt", page);
        args.putString("pageTitle", title);
        args.putString("pageTitle", title);
        args.putString("com.selvevo.mobile.DISCOUNT_ID", awardId);
        args.putBoolean("com.selvevo.mobile.DISCOUNT_FROM_NOTIFICATION", fromNotification);

        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        BasicUtils.showActionBar( ((AppCompatActivity)getActivity()).getSupportActionBar());
        view = inflater.inflate(R.layout.fragment_award_discount, container, false);
        Bundle bunlde = getArguments();
        if (bunlde != null) {
            // Missing keys fall back to an empty id and false, the same defaults as the fields.
            discountID = bunlde.getString("com.selvevo.mobile.DISCOUNT_ID", "");
            fromNotification = bunlde.getBoolean("com.selvevo.mobile.DISCOUNT_FROM_NOTIFICATION", false);
        }
        MainActivity.getInstance().disableDrawerHideToolbar();
        Log.d(null,"pref: "+
                (((AppController)MainActivity.getInstance().getApplication()).getPrefManager())
                        .getString("com.selvevo.USER_ID_PREF"));
        rvDiscount = view.findViewById(R.id.rv_discounts);
        tvNoMessages = view.findViewById(R.id.tv_discount_no_message);
        tvNoMessages.setVisibility(View.GONE);
        pbLoading = view.findViewById(R.id.pb_loading);
        pbLoading.setVisibility(View.GONE);
        // prefManager must be set before setUnreadCount and any tap, since both read or write the
        // stored unread count through it.
        prefManager = new PrefManager(MainActivity.getInstance());

        // initAdapter creates listOfDiscount, which the load callback appends to and the swipe
        // handler reads, so it has to run before setMessageDiscount and before any swipe.
        initAdapter();
        initSwipeRemove();
        setMessageDiscount(discountID, fromNotification);
        setUnreadCount();

        return view;
    }

    /**
     * Copies the stored count into discountCounter and hands it to the tab badge; a stored 3 shows
     * "3", while 0 hides the badge.
     */
    private void setUnreadCount() {
        discountCounter = prefManager.getInt("com.selvevo.SAVED_DISCOUNTS");
        PromotionsFragment.setTotalNotifications(DISCOUNT, discountCounter);
    }

    /**
     * Uses the keys "page" and "title", which onCreateView does not read, so a fragment built here
     * loads with an empty discount id and fromNotification false.
     */
    public static DiscountTabFragment getInstance(int categoryId, String categoryName) {
        DiscountTabFragment discountTabFragment = new DiscountTabFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("page", categoryId);
        bundle.putString("title", categoryName);
        discountTabFragment.setArguments(bundle);

        return discountTabFragment;
    }


    /**
     * When BasicUtils.checkIfMarshmallowOrLater() is true and CALL_PHONE is not granted, only the
     * permission request is made and no call is placed; onRequestPermissionsResult places it after
     * a grant.
     */
    private void call(String phoneNumber) {
        if (BasicUtils.checkIfMarshmallowOrLater()) {

            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(),
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission
                                .CALL_PHONE},
                        REQUEST_PERMISSION_CALL);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {


        // A denial, or an empty result when the request is cancelled, places no call.
        if (requestCode == REQUEST_PERMISSION_CALL) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call("5550100199");
            }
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

    private void initAdapter() {
        // The adapter is built on this same list object, so rows appended or removed here are the
        // rows it binds.
        listOfDiscount = new ArrayList<>();

        adapter = new DiscountAdapter(view.getContext(), listOfDiscount);


        adapter.SetOnItemClickListener((view, position, record) -> {
            // Only an unread message is counted down, flagged and reported to the server, so
            // repeated taps send a single status update. The stored unread count is decremented,
            // then the main counter and the tab badge are refreshed from the stored value.
            if (!record.getMessage().getSelected()) {
                // Pre-decrement saves the lowered value: with discountCounter at 3, 2 is stored
                // and then read back by setUnreadCount, so the badge shows 2.
                prefManager.save("com.selvevo.SAVED_DISCOUNTS", --discountCounter);

                MainActivity.getInstance().updateDiscountCounter();
                setUnreadCount();
                record.getMessage().setSelected(true);
                updateMessageStatus(record.getMessage().get_ID());
            }

            // Runs on every tap, read or not, so the row is redrawn with its current selected
            // state.
            adapter.notifyItemChanged(position);

            // The url page opens on every tap, including for messages already read.
            Intent intent = new Intent(MainActivity.getInstance(), WebViewActivity.class);
            intent.putExtra("url", record.getMessage().getUrl());
            startActivity(intent);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvDiscount.setLayoutManager(layoutManager);
        rvDiscount.setAdapter(adapter);

    }

    /**
     * With no network the status update is skipped entirely, and no toast is shown.
     */
    private void updateMessageStatus(String message_id) {
        if (BasicUtils.isNetworkAvailable(view.getContext())) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPostExecute(Void aVoid) {

                    // isSuccessUpdateMessage starts false and is only set by the listener, so the
                    // toast shows unless the success callback has run by the time doInBackground
                    // returns.
                    if (!isSuccessUpdateMessage) {
                        Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                protected Void doInBackground(Void... voids) {
                    APIConnections.updateMessageStatus(message_id, new APIConnections.OnUpdateMessageStatusListener() {
                        @Override
                        public void onUpdateSuccessMessageStatus() {
                            isSuccessUpdateMessage = true;

                        }

                        @Override
                        public void onFailedUpdateMessageStatus(String errorMsg) {
                            isSuccessUpdateMessage = false;
                            DiscountTabFragment.this.errorMsg = errorMsg;
                        }
                    });
                    return null;
                }
            }.execute();


        }
    }

    /**
     * onPreExecute shows the spinner, doInBackground requests the messages and appends them to
     * listOfDiscount, and onPostExecute shows the empty text for zero rows, submits the list
     * otherwise, or shows errorMsg in a dialog on failure.
     */
    private void setMessageDiscount(String discountID, boolean fromNotification) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                // Returns before touching any view when pbLoading is null.
                if (pbLoading == null) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                if (isSuccess) {
                    if (listOfDiscount.size() == 0) {
                        tvNoMessages.setVisibility(View.VISIBLE);
                    } else {
                        // submitList receives the same list object the adapter was constructed
                        // with.
                        adapter.submitList(listOfDiscount);
                    }

                } else {
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The user id comes from the application's PrefManager, not from this fragment's
                // prefManager field.
                String user_id = (((AppController) MainActivity.getInstance()
                        .getApplication())
                        .getPrefManager())
                        .getString("com.selvevo.USER_ID_PREF");
                APIConnections.getDiscountMessages(MainActivity.getInstance().getApplicationContext(), user_id, discountID, fromNotification, new APIConnections.OnGetDiscountMessageListener() {
                    @Override
                    public void onSuccessGetDiscountMessage(List<ListItem> listOfDiscount) {
                        isSuccess = true;
                        DiscountTabFragment.this.listOfDiscount.addAll(listOfDiscount);
                    }

                    @Override
                    public void onFailedGetDiscountMessage(String errorMsg) {
                        isSuccess = false;
                        DiscountTabFragment.this.errorMsg = errorMsg;
                    }
                });
                return null;
            }
        }.execute();
    }


    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Only the register view places a call; clicks on any other view are ignored.
        if (viewID == R.id.tv_awards_register) {
            call("5550100199");
        }

    }


    private void initSwipeRemove() {
        // No drag directions and left as the only swipe direction.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false refuses every move, so rows cannot be reordered by dragging.
                return false;
            }



            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is used as an index into listOfDiscount, which the delete
                // handler removes from on success.
                callDeleteMessagePresenter(viewHolder.getAdapterPosition());


            }

            // Only messages that have already been read can be swiped away
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                ItemDiscount itemDiscount = (ItemDiscount) listOfDiscount.get(viewHolder.getAdapterPosition());
                if (!itemDiscount.getMessage().getSelected()) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }




        });
        // Swipe handling starts only once the helper is attached to rvDiscount.
        itemTouchHelper.attachToRecyclerView(rvDiscount);
    }

    /**
     * Shows a progress dialog, then deletes the message at pos; the presenter hands pos back on
     * success. A failure calls notifyDataSetChanged so the row that was swiped out is bound and
     * drawn in place again.
     */
    private void callDeleteMessagePresenter(int pos) {
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        ItemDiscount itemDiscount = (ItemDiscount) listOfDiscount.get(pos);
        String message_id = itemDiscount.getMessage().get_ID();
        new DeleteMessagePresenter(view.getContext(), message_id, pos, new DeleteMessagePresenter.OnDeleteMessagePresenter() {
            @Override
            public void onSuccessDeleteMessage(String successMsg, int pos) {
                Commons.hideProgressDialog();
                listOfDiscount.remove(pos);
                adapter.notifyItemRemoved(pos);

                if (listOfDiscount.size() == 0) {
                    // Deleting the last row shows the empty-state text; the list is not reloaded.
                    tvNoMessages.setVisibility(View.VISIBLE);
                }
                Toast.makeText(view.getContext(), successMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedDeleteMessage(String errorMessage) {
                Commons.hideProgressDialog();
                adapter.notifyDataSetChanged();
                MainActivity.getInstance().showMsgDialog(errorMessage);
            }
        });
    }


}
