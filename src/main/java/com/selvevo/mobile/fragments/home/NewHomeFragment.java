/*
 * Shows the home feed for the current content provider: a header card with the channel image,
 * name, description and an optional feature link, above a list of that provider's messages.
 * onViewCreated binds the views, the list and swipe-to-delete, then asks MainActivity for the
 * current provider. The provider callback lays out the header and calls getContent, which loads
 * messages on a background task into the shared messageList. Tapping a row opens a message screen,
 * a wave player (after loading the full vocast history) or a video player, depending on the
 * message type. Failure flags set by network callbacks decide whether showMsgDialog exits the app
 * or resets the account, and a "session_expired" error refreshes the token and reloads. A push
 * listener placed on the messaging service reloads the feed and is removed in onDestroyView only
 * if it is still this fragment's own.
 */
package com.selvevo.mobile.fragments.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.adapter.ContentMessageAdapter;
import com.selvevo.mobile.firebase.VoboFirebaseMessagingService;
import com.selvevo.mobile.fragments.MessageDetailsFragment;
import com.selvevo.mobile.fragments.PlayWaveFragment;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.videocast.VideoPlayerActivity;
import com.selvevo.mobile.interfaces.ContentProviderMessageListener;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.Item;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.model.Vocast;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.DeleteMessagePresenter;
import com.selvevo.mobile.presenter.RequestTokenPresenter;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.ChannelDescriptionAutoResize;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements the adapter's selection listener so that taps on a row arrive in onMessageSelected
 * with the message and its adapter position.
 */
public class NewHomeFragment extends Fragment implements ContentMessageAdapter.OnMessageSelectedListener {
    public static final String TAG = NewHomeFragment.class.getName();
    /**
     * TAG is the fully qualified class name; _TAG, the simple name, is the one this class's own
     * log calls use.
     */
    public static final String _TAG = NewHomeFragment.class.getSimpleName();
    private View view;
    private ContentProvider contentProvider;
    private LinearLayout layoutCpDetails2;
    private CardView cardCpDetails;
    /**
     * Read from the "is_display_messaging" argument. When true, the header card and the provider
     * switcher are hidden and the plain toolbar is shown, and the flag is passed on to every
     * screen opened from here.
     */
    private boolean isDisplayMessaging = false;
    private FrameLayout frameLayout;
    private ProgressBar pbLoading;
    private LinearLayout llCpContent;
    private ImageView ivCpImage;
    private TextView tvNoMessages, tvCpName, tvCpDesc, tvClickDetails, tvFullWidthImageChannelName2;
    /**
     * Both are read from preferences in onCreateView. FPROVIDER_ID is then overwritten with the
     * delivered provider's id, and both are sent with every getCPContent request.
     */
    private String USER_ID, FPROVIDER_ID;
    private RecyclerView rvProviderMessages;
    private ContentMessageAdapter contentMessageAdapter;
    /**
     * Owned here and handed to the adapter by reference. getContent clears and refills it, and
     * swipe and delete index into it by adapter position, so it must stay in step with what the
     * adapter shows.
     */
    private List<Message> messageList;
    Dialog autoStartNotice;
    private PrefManager prefManager;
    /**
     * Rebuilt from listOfVocast each time a vocast is opened, and passed whole to
     * PlayWaveFragment.
     */
    private List<Vocast> allVocastList;
    /**
     * Filled in getContent with one copy of each message whose type is "Vocast"; used to find the
     * copy that matches the tapped message.
     */
    private List<Vocast> vocastList;
    /**
     * Kept so that onDestroyView can tell whether the static slot on the messaging service still
     * holds this fragment's listener.
     */
    private ContentProviderMessageListener pushListener;
    /**
     * isSuccess and errorMsg are written by network callbacks inside doInBackground and read in
     * onPostExecute. errorMsg is shared by the content request and the vocast request.
     */
    private boolean isSuccess;
    private String errorMsg;
    private LinearLayout containerLayout;
    private List<ListItem> listOfVocast;

    /**
     * Both are set by a failed content load and read when the alert's button is clicked, so they
     * decide whether the app exits or the account data is wiped.
     */
    boolean isSuspended = false;
    boolean isDeleted = false;

    /**
     * Set by the content listener during doInBackground and read in onPostExecute to choose
     * between the list branch and the error branch.
     */
    boolean isGetContentSuccess = false;

    public NewHomeFragment() {
        // Required empty public constructor
    }


    /**
     * The ids are read from preferences before inflating, so getContent can use them once the
     * provider callback fires.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        USER_ID = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        FPROVIDER_ID = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        BasicUtils.showActionBar(MainActivity.getInstance().getSupportActionBar());
        view = inflater.inflate(R.layout.fragment_new_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        MainActivity.getInstance().checkIfHasAddedNewCRF();
        if (getArguments() != null) {
            if (getArguments().containsKey("is_display_messaging")) {
                isDisplayMessaging = getArguments().getBoolean("is_display_messaging");
            }
        }
        // This PrefManager supplies the saved counter values that are pushed to MainActivity after
        // a successful load.
        prefManager = new PrefManager(view.getContext());
        allVocastList = new ArrayList<>();
        vocastList = new ArrayList<>();
        cardCpDetails = view.findViewById(R.id.card_cp_details);
        frameLayout = view.findViewById(R.id.frame_layout);
        pbLoading = view.findViewById(R.id.pb_loading_cp_content);
        llCpContent = view.findViewById(R.id.ll_cp_content);
        ivCpImage = view.findViewById(R.id.iv_cp_image);
        tvNoMessages = view.findViewById(R.id.tv_no_cp_messages);
        tvCpName = view.findViewById(R.id.tv_cp_name);
        tvClickDetails = view.findViewById(R.id.tv_click_details);
        tvCpDesc = view.findViewById(R.id.tv_cp_desc);
        // LinkMovementMethod makes links inside the provider description respond to taps.
        tvCpDesc.setMovementMethod(LinkMovementMethod.getInstance());
        tvFullWidthImageChannelName2 = view.findViewById(R.id.tvFullWidthImageChannelName2);
        // containerLayout and layoutCpDetails2 are the same view. containerLayout is the reference
        // handed to the description resize helper.
        containerLayout = view.findViewById(R.id.layoutCpDetails2);
        layoutCpDetails2 = view.findViewById(R.id.layoutCpDetails2);
        rvProviderMessages = view.findViewById(R.id.rv_cp_list);
        // This order matters. The list and adapter must exist before setCPDetails, because its
        // callback calls getContent, which clears messageList and notifies the adapter.
        initRecyclerView();
        initSwipeRemove();
        setCPDetails();

        // Every push, whatever its fields, triggers a full reload. The listener is also stored in
        // pushListener so that teardown can compare against it.
        VoboFirebaseMessagingService.contentProviderMessageListener = pushListener = (clientName, message_type, title, url, provider_id, delete_status, control_is_read_status) -> getContent();

        MainActivity.getInstance().hideCounters();

        // Messaging mode shows the plain toolbar and hides both the provider switcher and the
        // header card; otherwise the reverse.
        if (isDisplayMessaging) {
            Log.d(_TAG, "Hide llSwitchProvider: ");
            MainActivity.getInstance().llPlainToolbar.setVisibility(View.VISIBLE);
            MainActivity.getInstance().llSwitchProvider.setVisibility(View.GONE);
            cardCpDetails.setVisibility(View.GONE);
        } else {
            Log.d(_TAG, "Show llSwitchProvider: ");
            MainActivity.getInstance().llPlainToolbar.setVisibility(View.GONE);
            MainActivity.getInstance().llSwitchProvider.setVisibility(View.VISIBLE);
            cardCpDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter receives messageList itself, not a copy, so later changes to the list only need
     * a notify call. This fragment is registered as the selection listener.
     */
    private void initRecyclerView() {
        messageList = new ArrayList<>();
        contentMessageAdapter = new ContentMessageAdapter(MainActivity.getInstance(), messageList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvProviderMessages.setLayoutManager(linearLayoutManager);
        rvProviderMessages.setAdapter(contentMessageAdapter);
    }

    /**
     * Asks MainActivity to resolve the current provider and registers the callback that receives
     * it. All header layout and the first content load happen inside that callback, once for each
     * provider delivered.
     */
    private void setCPDetails() {
        MainActivity.getInstance().getCurrentContentProvider(isDisplayMessaging);
        MainActivity.getInstance().setCurrentContentProvider(cp -> {
            Log.d(_TAG, "setCPDetails()");
            // The callback can arrive after the fragment has left its activity. In that case
            // getContext() would be null and the views unusable, so it stops here.
            if (!isAdded()) {
                return;
            }

            // implementation for link cpm case
            if (MainActivity.getInstance().appDisplay.equals("link")) {
                MainActivity.getInstance().displayMessageMenuOnly();
            }

            contentProvider = cp;
            // From here on, getContent requests messages for the provider that was just delivered.
            FPROVIDER_ID = cp.getId();

            // A suppressed header hides the card even when isDisplayMessaging is false and
            // onViewCreated showed it.
            if (cp.getSuppressAppHeader()) {
                cardCpDetails.setVisibility(View.GONE);
            }

            tvCpDesc.setText(cp.getDescription(tvCpDesc, getContext()));
            tvCpName.setText(cp.getClientName());

            // When featureLink is null the link text is hidden. Whether it exists is also passed
            // to the resize helper below.
            FeatureLink featureLink = MainActivity.getInstance().featureLink;
            if (featureLink != null) {
                tvClickDetails.setText(featureLink.getTitle());
                tvClickDetails.setOnClickListener(view -> {
                    Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                    intent.putExtra("url", featureLink.getLink());
                    startActivity(intent);
                });
            } else {
                tvClickDetails.setVisibility(View.GONE);
            }

            if (!cp.getDisplayChannelImageInApp()) {
                ivCpImage.setVisibility(View.GONE);
            }
            if (!cp.getDisplayChannelNameInApp()) {
                tvCpName.setVisibility(View.GONE);
            }

            // The image opens the provider detail screen. openMoreDetails needs contentProvider,
            // which was assigned just above.
            ivCpImage.setOnClickListener(view -> openMoreDetails());

            // 180dp
            int sizeInDp = 180;

            // Convert dp to pixel
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Converts 180dp to pixels, rounding to nearest. At density 2.75, 180 × 2.75 = 495,
            // plus 0.5 gives 495.5, which truncates to 495 px.
            int sizeInPixel = (int) (sizeInDp * scale + 0.5f);

            // Full-width layout: hides the layoutCpDetails2 block, moves the feature link under
            // the full-width channel name, centred, and makes the image fill the width at 600 px
            // tall with centre crop.
            if (cp.getFullWidthImage()) {
                if (cp.getDisplayChannelNameInApp()) {
                    tvFullWidthImageChannelName2.setVisibility(View.VISIBLE);
                } else {
                    tvFullWidthImageChannelName2.setVisibility(View.GONE);
                }
                tvFullWidthImageChannelName2.setText(cp.getClientName());
                layoutCpDetails2.setVisibility(View.GONE);
                final ViewGroup parent = (ViewGroup) tvFullWidthImageChannelName2.getParent();
                final ViewGroup parent2 = (ViewGroup) tvClickDetails.getParent();
                if (parent2 != null) {
                    // A view can have only one parent. addView below throws IllegalStateException
                    // if tvClickDetails is still attached, so it must be removed first.
                    parent2.removeView(tvClickDetails);
                }
                // New LinearLayout params are copied from the current ones so that width and
                // gravity can be set. Gravity exists on LinearLayout.LayoutParams.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tvClickDetails.getLayoutParams());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                tvClickDetails.setLayoutParams(layoutParams);
                tvClickDetails.setGravity(Gravity.CENTER);
                tvClickDetails.setVisibility(View.VISIBLE);
                parent.addView(tvClickDetails);
                // The height is 600 raw pixels, not dp, so the image's on-screen size varies with
                // density.
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
                ivCpImage.setLayoutParams(layoutParams);
                ivCpImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                tvFullWidthImageChannelName2.setVisibility(View.GONE);
                // The expanded image becomes a square of sizeInPixel on each side.
                if (cp.getExpandImage()) {
                    ViewGroup.LayoutParams params = ivCpImage.getLayoutParams();
                    params.height = sizeInPixel;
                    params.width = sizeInPixel;
                    ivCpImage.setLayoutParams(params);
                }

                // The description can only be sized once tvCpDesc has a measured width. The
                // listener removes itself first, so the resize runs once per provider, not on
                // every layout pass.
                tvCpDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.d("RESIZE HOME", "RESIZE");
                        tvCpDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Log.d("WIDTH", String.valueOf(tvCpDesc.getWidth()));

                        // Gives the helper the display flags, the description container, the text
                        // view, the description from the three-argument getDescription, and a
                        // Runnable that calls openMoreDetails.
                        ChannelDescriptionAutoResize.ResizeDescriptionParams params = new ChannelDescriptionAutoResize.ResizeDescriptionParams(
                                getContext(),
                                cp.getDisplayChannelNameInApp(),
                                cp.getControlChannelDescriptionHeight(),
                                cp.getExpandImage(),
                                cp.getDisplayChannelImageInApp(),
                                containerLayout,
                                tvCpDesc,
                                (featureLink != null),
                                contentProvider.getDescription(tvCpDesc, getContext(), false),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        openMoreDetails();
                                    }
                                });
                        ChannelDescriptionAutoResize.resizeDescription(params);
                    }
                });
            }

            // This runs after both branches. In the full-width branch it replaces the MATCH_PARENT
            // × 600 params with the square sizeInPixel size.
            if (cp.getExpandImage()) {
                ViewGroup.LayoutParams params = ivCpImage.getLayoutParams();

                params.height = sizeInPixel;
                params.width = sizeInPixel;

                ivCpImage.setLayoutParams(params);
            }

            // A null or empty URL loads the placeholder drawable itself, so the image view is
            // never left without content.
            if (cp.getImageUrl() != null && !cp.getImageUrl().isEmpty()) {
                AppController.getPicasso()
                        .load(cp.getImageUrl())
                        .placeholder(R.mipmap.ic_image_place_holder)
                        .into(ivCpImage);
            } else {
                AppController.getPicasso()
                        .load(R.mipmap.ic_image_place_holder)
                        .into(ivCpImage);
            }
            frameLayout.setVisibility(View.VISIBLE);
            // Runs the first load only after FPROVIDER_ID holds this provider's id.
            getContent();

            // The channel's badge, when the header gives one, takes the picture's place.
            String badgeUrl = MainActivity.getInstance().badgeUrl;
            if (badgeUrl != null && !badgeUrl.isEmpty()) {
                // Picasso cancels an earlier pending request into the same ImageView, so this
                // request wins over the channel image above.
                AppController.getPicasso()
                        .load(badgeUrl)
                        .into(ivCpImage);
            }
        });


    }

    /**
     * Does nothing over the network when offline; it hides the spinner and shows a dialog.
     * Otherwise onPreExecute and onPostExecute run on the main thread, and doInBackground runs
     * getCPContent, whose listener sets the success and failure fields.
     */
    private void getContent() {
        Log.d(_TAG, "getContent: ");
        if (BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
            new AsyncTask<Void, Void, List<Message>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing first means a reload, for example one triggered by a push, replaces
                    // the rows instead of adding duplicates.
                    messageList.clear();
                    contentMessageAdapter.notifyDataSetChanged();
                    pbLoading.setVisibility(View.VISIBLE);
                }

                @Override
                protected List<Message> doInBackground(Void... params) {
                    // The listener fields are assigned on the background thread. AsyncTask makes
                    // writes in doInBackground visible to onPostExecute.
                    return APIConnections.getCPContent(MainActivity.getInstance(), USER_ID, FPROVIDER_ID, new APIConnections.OnGetCpContentListener() {
                        @Override
                        public void onSuccessGetContent() {
                            isGetContentSuccess = true;
                        }

                        @Override
                        public void onFailedGetContent(String error, boolean isSuspended, boolean isDeleted) {
                            if (!isAdded()) {
                                return;
                            }
                            isGetContentSuccess = false;
                            NewHomeFragment.this.isSuspended = isSuspended;
                            NewHomeFragment.this.isDeleted = isDeleted;
                            errorMsg = error;
                        }
                    });

                }

                @Override
                protected void onPostExecute(List<Message> messages) {
                    // The fragment may have been detached while loading, and its views may be
                    // gone.
                    if (!isAdded()) {
                        return;
                    }
                    if (isGetContentSuccess) {
                        pbLoading.setVisibility(View.GONE);
                        messageList.addAll(messages);
                        if (messages != null && messages.size() > 0) {
                            tvNoMessages.setVisibility(View.GONE);
                            // The counters are restored from their saved preference values each
                            // time a load succeeds with messages.
                            MainActivity.getInstance().updateMessageCounter(prefManager.getInt("com.selvevo.SAVED_MSG_COUNTER"), null, -1);
                            MainActivity.getInstance().updateVocastCounter(prefManager.getInt("com.selvevo.SAVED_VOCAST_COUNTER"), null, null);
                            MainActivity.getInstance().updateVideoCounter(prefManager.getInt("com.selvevo.save_video_counter"), null, null);
                            MainActivity.getInstance().updateDiscountCounter();
                            // Reversing before sortByDate matters because Collections.sort is
                            // stable. Messages with equal or unparseable dates keep the reversed
                            // server order.
                            Collections.reverse(messageList);

                            //Collect all Vocast messages into the vocast list
                            for (Message message : messageList) {
                                if (message.getMessageType().equals("Vocast")) {

                                    Vocast tmpVocast = new Vocast();
                                    tmpVocast.set_ID(message.get_ID());
                                    tmpVocast.setMessage(message.getMessage());
                                    tmpVocast.setTitle(message.getTitle());
                                    tmpVocast.setUrl(message.getUrl());
                                    tmpVocast.setIsRead(message.getIsRead());

                                    vocastList.add(tmpVocast);
                                }
                            }

                            sortByDate();
                            tvNoMessages.setVisibility(View.GONE);
                            rvProviderMessages.setVisibility(View.VISIBLE);
                            // The adapter is given the same list object it already holds, and then
                            // told to redraw everything.
                            contentMessageAdapter.submitList(messageList);
                            contentMessageAdapter.notifyDataSetChanged();
                        } else {
                            // With no messages only the empty label appears; the spinner was
                            // already hidden above.
                            tvNoMessages.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Suspended and deleted errors show a dialog whose button exits or resets
                        // the account. "session_expired" fetches a new token and retries the load.
                        // Any other error only shows the message.
                        pbLoading.setVisibility(View.GONE);
                        if (isSuspended) {
                            showMsgDialog(errorMsg);
                        } else if (isDeleted) {
                            showMsgDialog(errorMsg);
                        } else {
                            if (errorMsg.equals("session_expired")) {
                                refreshToken();
                            } else {
                                showMsgDialog(errorMsg);
                            }
                        }
                    }
                }
            }.execute();

        } else {
            pbLoading.setVisibility(View.GONE);
            MainActivity.getInstance().showMsgDialog(getString(R.string.no_intenet_connection));
        }
    }

    //Sort the Message Fragment list in descending order - New to older
    private void sortByDate() {
        // Parses each createdDate with the pattern "yyyy-MM-dd H:mm:ss" and returns
        // date2.compareTo(date1), so a message created later sorts before an earlier one. A null
        // message, a null date or a ParseException compares as equal (0). A new formatter is built
        // on each comparison.
        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                if (o1 != null && o2 != null) {
                    String o1Date = o1.getDateCreated();
                    String o2Date = o2.getDateCreated();
                    if (o1Date != null && o2Date != null) {
                        try {
                            Date date1 = simpleDateFormat.parse(o1Date);
                            Date date2 = simpleDateFormat.parse(o2Date);
                            return date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return 0;
            }
        });
    }

    /**
     * get vocast list
     **/
    private void getAllVocastAdminRegular(Message message) {
        // Shows a progress dialog, loads the full vocast history in the background, and then opens
        // PlayWaveFragment with the whole list and the vocast matching the tapped message.
        // Offline, it only shows a dialog.
        if (BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {
                    if (pbLoading == null) {
                        return;
                    }

                    // Closes the progress dialog opened in onPreExecute, whether the request
                    // succeeded or failed.
                    Commons.hideProgressDialog();
                    if (isSuccess) {
                        allVocastList.clear();
                        Item item;
                        for (int i = 0; i < listOfVocast.size(); i++) {
                            // Only entries of type 1 are cast to Item and hold a vocast. Other
                            // types are skipped.
                            if (listOfVocast.get(i).getType() == 1) {
                                item = (Item) listOfVocast.get(i);
                                allVocastList.add(item.getVocast());
                            }
                        }
                        Bundle bundle = new Bundle();
                        //Copy each vocast and pick the one matching the selected message
                        for (int x = 0; x < vocastList.size(); x++) {

                            Vocast tmpVocast = new Vocast();
                            tmpVocast.set_ID(vocastList.get(x).get_ID());
                            tmpVocast.setMessage(vocastList.get(x).getMessage());
                            tmpVocast.setTitle(vocastList.get(x).getTitle());
                            tmpVocast.setUrl(vocastList.get(x).getUrl());
                            tmpVocast.setIsRead(vocastList.get(x).getIsRead());

                            // The message is matched by _ID, falling back to getMessageID when _ID
                            // is null, against the vocast's _ID or its messageID. If several
                            // match, the last one overwrites the bundle entry. If none match, no
                            // "vobo_wave_file_details" key is set.
                            String vocastID = vocastList.get(x).get_ID();
                            String vocastMsgID = vocastList.get(x).getMessageID();
                            String messageID = message.get_ID();
                            if (messageID == null) {
                                messageID = message.getMessageID();
                            }
                            if (messageID.equals(vocastID) ||
                                    (vocastMsgID != null && messageID.equals(vocastMsgID))) {
                                bundle.putParcelable("vobo_wave_file_details", tmpVocast);
                            }
                        }

                        bundle.putBoolean("is_display_messaging", isDisplayMessaging);
                        // allVocastList is created as an ArrayList in onViewCreated, so this cast
                        // holds.
                        bundle.putParcelableArrayList("vobo_wave_file_list", (ArrayList<Vocast>) allVocastList);
                        bundle.putBoolean("from_feed", true);

                        MainActivity.getInstance()._fragmentManager.switchTo(PlayWaveFragment.class, bundle);
                    } else {
                        showMsgDialog(errorMsg);
                    }

                }

                @Override
                protected Void doInBackground(Void... params) {
                    String _url = "https://api-v2.example/api/get-message-history/vocast";
                    // onPostExecute reads isSuccess and listOfVocast, so this relies on the
                    // listener having run by the time the call returns.
                    APIConnections.getVocastOrVideocast(MainActivity.getInstance().getApplicationContext(), _url, "", false, new APIConnections.OnGetVocastOrVideoCastListener() {
                        @Override
                        public void onSuccessGetItem(List<ListItem> itemList) {
                            isSuccess = true;
                            listOfVocast = itemList;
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
                    // onPreExecute runs before doInBackground, so the dialog is up while the
                    // request runs.
                    Commons.showProgressDialog(view.getContext(), MainActivity.getInstance().getString(R.string.please_wait));
                }
            }.execute();
        } else {
            MainActivity.getInstance().showMsgDialog(getString(R.string.no_intenet_connection));
        }
    }

    @Override
    public void onMessageSelected(Message message, int position) {
        Bundle bundle = new Bundle();
        // Dispatches on the type string. "Regular Message" opens the detail fragment, "Vocast"
        // loads the wave list first, and "Vidcast" starts the video player. Any other type does
        // nothing.
        switch (message.getMessageType()) {
            case "Regular Message":
                bundle.putBoolean("is_display_messaging", isDisplayMessaging);
                bundle.putParcelable("message_from_feed", message);
                // This static flag is set before switching fragments, so the detail screen sees it
                // when it opens.
                MainActivity.isPushMessageFromDashboard = true;
                MainActivity.getInstance()._fragmentManager.switchTo(MessageDetailsFragment.class, bundle);
                break;
            case "Vocast":
                getAllVocastAdminRegular(message);
                break;
            case "Vidcast":
                // An unread video is reported as read in the background, and the row is marked
                // read locally and redrawn at once, without waiting for the server reply.
                if (message.getIsRead() == 0) {
                    updateVideoReadStatus(message.get_ID());
                    messageList.get(position).setIsRead(1);
                    contentMessageAdapter.notifyItemChanged(position);
                }

                bundle.putBoolean("is_display_messaging", isDisplayMessaging);
                bundle.putParcelable("video_data", message);
                Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);                break;
        }
    }

    /**
     * The click handler reads isSuspended and isDeleted when the button is pressed. Suspended
     * finishes the activity; deleted wipes the local database and preferences, opens registration
     * and finishes. Otherwise the click does nothing more.
     */
    private void showMsgDialog(String message) {
        Commons.displayAlertDialog(MainActivity.getInstance(), "Alert", message, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (isSuspended) {
                    //exit app
                    MainActivity.getInstance().finish();
                } else if (isDeleted) {
                    AppController.getInstance().getDbAccess().clearData();
                    // clearPref removes all saved preferences, including the stored user and
                    // provider ids, before the user is sent to registration.
                    PrefManager prefManager = new PrefManager(MainActivity.getInstance());
                    prefManager.clearPref();

                    Intent intent = new Intent(MainActivity.getInstance(), RegisterActivity.class);
                    startActivity(intent);

                    MainActivity.getInstance().finish();
                }
            }
        });
    }

    /**
     * Shows the spinner while a new token is requested. Success reruns getContent; failure only
     * hides the spinner; a required update shows the update dialog.
     */
    private void refreshToken() {
        tvNoMessages.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        new RequestTokenPresenter(MainActivity.getInstance(), new RequestTokenPresenter.OnGetAuthTokenListener() {
            @Override
            public void onSuccessGetToken() {
                getContent();
            }

            @Override
            public void onFailedGetToken(String error, boolean isSuspended, boolean isDeleted) {
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateApp(String message, String storeUrl) {
                showUpdateAppDialog(message, storeUrl);
            }
        });
    }

    /**
     * Either button path finishes MainActivity. With a store link it first opens the store page;
     * without one it shows a fixed notice.
     */
    private void showUpdateAppDialog(String message, String link) {
        if (link != null && !link.isEmpty()) {
            Commons.getMessageDialog(view.getContext(), "Alert", message, ((dialog, which) -> {
                Commons.goToPlayStoreGetLatestVersion(view.getContext(), link);
                MainActivity.getInstance().finish();
            })).show();
        } else {
            Commons.getMessageDialog(view.getContext(), "Alert", "App link to playstore is not yet added.", ((dialog, which) -> MainActivity.getInstance().finish())).show();
        }
    }


    //SWIPE TO REMOVE
    private void initSwipeRemove() {
        // Drag flags of 0 disable reordering; only a left swipe is recognised.
        ItemTouchHelper.SimpleCallback swipeLeft = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                // The adapter position of the swiped row becomes the index into messageList for
                // the delete request.
                callDeleteMessagePresenter(holder.getAdapterPosition());
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Unread rows return 0 and cannot be swiped. Read rows fall back to the LEFT
                // direction given to the constructor.
                int pos = viewHolder.getAdapterPosition();
                if (messageList.get(pos).getIsRead() == 0) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeLeft);
        itemTouchHelper.attachToRecyclerView(rvProviderMessages);
    }

    /**
     * The presenter hands the position back in its success callback, and that row is removed from
     * messageList and the adapter. On failure, notifyDataSetChanged rebinds all rows, which brings
     * the swiped-away row back into view.
     */
    private void callDeleteMessagePresenter(int position) {
        Commons.showProgressDialog(view.getContext(), MainActivity.getInstance().getString(R.string.please_wait));
        String messageID = messageList.get(position).get_ID();
        new DeleteMessagePresenter(view.getContext(), messageID, position, new DeleteMessagePresenter.OnDeleteMessagePresenter() {
            @Override
            public void onSuccessDeleteMessage(String message, int position) {
                Commons.hideProgressDialog();
                messageList.remove(position);
                contentMessageAdapter.notifyItemRemoved(position);
                Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedDeleteMessage(String errorMessage) {
                Commons.hideProgressDialog();
                contentMessageAdapter.notifyDataSetChanged();
                MainActivity.getInstance().showMsgDialog(errorMessage);
            }
        });
    }

    /**
     * Sends a read-status update in the background and ignores the result, since both callbacks
     * are empty. Offline, nothing is sent and the row still shows as read locally.
     */
    private void updateVideoReadStatus(String message_id) {
        if (BasicUtils.isNetworkAvailable(view.getContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void aVoid) {

                }

                @Override
                protected Void doInBackground(Void... params) {
                    APIConnections.updateMessageStatus(message_id, new APIConnections.OnUpdateMessageStatusListener() {
                        @Override
                        public void onUpdateSuccessMessageStatus() {

                        }

                        @Override
                        public void onFailedUpdateMessageStatus(String error) {

                        }
                    });
                    return null;
                }

            }.execute();

        }
    }

    /**
     * Requires contentProvider to be set. Both callers, the image click and the resize Runnable,
     * are only registered inside the provider callback after it is assigned.
     */
    private void openMoreDetails() {
        Bundle args = new Bundle();
        args.putSerializable("content_provider", contentProvider);
        args.putBoolean("feeds", true);
        args.putString("com.selvevo.mobile.CPLIST_TITLE", contentProvider.getClientName());
        Intent intent = new Intent(view.getContext(), CpDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.getInstance().llPlainToolbar.setVisibility(View.GONE);
        // The service's listener slot is static. It is cleared only if it still holds this
        // fragment's listener, so one registered by a newer home fragment survives.
        if (VoboFirebaseMessagingService.contentProviderMessageListener == pushListener)
            VoboFirebaseMessagingService.contentProviderMessageListener = null;
    }
}
