/*
 * Shows a chat screen: a top tab bar swaps child fragments (message list, compose page, member
 * list) into a child container, and a background request fetches an info panel (three steps, a
 * call-in number and misc text) and fills it in. onCreateView inflates the layout, binds and
 * styles views in init (which opens the message list as the default tab), then starts loadData.
 * onViewCreated can then jump straight to a one-to-one or group conversation when notification
 * arguments are present. The public chattingWithUser and chattingWithGroup fields are set by the
 * navTo methods before the compose page is shown. errorMsg and isSuccess are written on the worker
 * thread and read in onPostExecute.
 */
package com.selvevo.mobile.fragments.messages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import com.google.gson.Gson;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.SingleContentAdapter;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.GroupItem;
import com.selvevo.mobile.model.MemberListItem;
import com.selvevo.mobile.model.MyChat;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChatFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "com.selvevo.mobile.fragments.messages.MyChatFragment";

    private static final String LOG_TAG = "MyChatFragment";
    /**
     * Set by doInBackground and shown in the dialog from onPostExecute; it holds either the
     * server's message, a fallback string resource or an exception message.
     */
    String errorMsg;
    /**
     * Only assigned when a successful HTTP response is parsed, so a failed request keeps the
     * earlier value; onPostExecute also requires a non-null result, which covers that case.
     */
    boolean isSuccess;
    private LinearLayout llBackBtn;
    private ImageView ivPhone;
    private TextView tvToolbartitle;
    private LinearLayout view_chat_navigation;
    private TextView txt1stStep, txt1stStepDesc, txt2ndStep, txt2ndStepDesc, txt3rdStep, txt3rdStepDesc, txtMiscDesc;
    private Button txtCallInNumber;
    private ScrollView viewMainMyChat;
    private ProgressBar pbLoading;
    private TextView navGroupTalk;
    private TextView navMessages;
    private TextView navMemberList;
    private ConstraintLayout memberListLayout;
    /**
     * Set by navToDirectChatMessage, cleared by navToDirectGroupChat and navToMessageListPage.
     */
    public MemberListItem chattingWithUser;
    /**
     * Set by navToDirectGroupChat and cleared by navToDirectChatMessage; navToMessageListPage
     * leaves it unchanged.
     */
    public GroupItem chattingWithGroup;
    private View view;
    private SingleContentAdapter cProviderAdapter;

    /**
     * Shared by all three tabs: it clears every tab's highlight first, then underlines and bolds
     * only the clicked one and chooses what the content area shows.
     */
    private View.OnClickListener navBarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTopNavStyle();
            int clickedId = v.getId();
            Fragment mcNthFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
            switch (clickedId) {
                case R.id.navGroupTalk:
                    navGroupTalk.setBackgroundResource(R.drawable.nav_underline);
                    navGroupTalk.setTypeface(navGroupTalk.getTypeface(), Typeface.BOLD);
                    navGroupTalk.setTextColor(Color.parseColor("#FFFFFF"));
                    // The Group Talk tab is the only path here that shows the info panel; removing
                    // the child fragment uncovers it.
                    viewMainMyChat.setVisibility(View.VISIBLE);
                    if (mcNthFragment != null) {
                        getChildFragmentManager().beginTransaction().remove(mcNthFragment).commit();
                    }
                    break;
                case R.id.navMessages:
                    navToMessageListPage();
                    break;
                case R.id.navMemberList:
                    navMemberList.setBackgroundResource(R.drawable.nav_underline);
                    navMemberList.setTypeface(navGroupTalk.getTypeface(), Typeface.BOLD);
                    navMemberList.setTextColor(Color.parseColor("#FFFFFF"));
                    viewMainMyChat.setVisibility(View.GONE);
                    // instanceof is false for null, so the first tap creates a MemberList; later
                    // taps while it is shown do not recreate it.
                    if (!(mcNthFragment instanceof MemberList)) {
                        getChildFragmentManager().beginTransaction().replace(R.id.child_fragment_container, new MemberList()).commit();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be an AppCompatActivity.
        BasicUtils.showActionBar(((AppCompatActivity) getActivity()).getSupportActionBar());

        view = inflater.inflate(R.layout.fragment_my_chat, container, false);
        // Must run after inflate because initTransition reads its context from the view field.
        initTransition();

        MainActivity.getInstance().disableDrawerHideToolbar();
        // init must come before loadData: onPreExecute shows pbLoading, which init binds.
        init(view);
        loadData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Notification extras trigger the jump only when the open-chat key is present; the
        // is-group flag then picks which JSON payload is parsed with Gson.
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE")) {

                // getBoolean returns false when the key is absent, so a missing flag takes the
                // single-user branch.
                boolean isGroup = this.getArguments().getBoolean("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP");

                Gson gson = new Gson();
                if (isGroup) {
                    GroupItem item = gson.fromJson(this.getArguments().getString("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA"), GroupItem.class);
                    // onViewCreated runs right after onCreateView. The compose transaction is
                    // committed after the message-list transaction that init queued, so fragment
                    // transactions run in that order and the compose page ends up on top.
                    this.navToDirectGroupChat(item);
                } else {
                    String memberListDataString = this.getArguments().getString("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA");
                    Log.d("memberListDataString", memberListDataString);

                    MemberListItem item = gson.fromJson(memberListDataString, MemberListItem.class);
                    this.navToDirectChatMessage(item);
                }
            }
        }
    }

    /**
     * Slide transitions play when this fragment enters or leaves.
     */
    private void initTransition() {
        TransitionInflater turnInflater = TransitionInflater.from(view.getContext());
        setEnterTransition(turnInflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(turnInflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds every view, enlarges one character in each step label, tints the phone icon and tab
     * bar from a stored colour, and wires click listeners. It then decides from three preferences
     * whether the Messages and Member List tabs appear, and finally opens the message list.
     */
    void init(View view) {
        llBackBtn = view.findViewById(R.id.ll_back_btn);
        ivPhone = view.findViewById(R.id.iv_phone);
        tvToolbartitle = view.findViewById(R.id.tv_toolbar_title);
        txt1stStep = view.findViewById(R.id.txtFirstStep);
        txt1stStepDesc = view.findViewById(R.id.txtFirstStepDesc);
        txt2ndStep = view.findViewById(R.id.txtSecondStep);
        txt2ndStepDesc = view.findViewById(R.id.txtSecondStepDesc);
        txt3rdStep = view.findViewById(R.id.txtThirdStep);
        txt3rdStepDesc = view.findViewById(R.id.txtThirdStepDesc);
        txtCallInNumber = view.findViewById(R.id.txtCallInNo);
        txtMiscDesc = view.findViewById(R.id.txtMiscDesc);
        viewMainMyChat = view.findViewById(R.id.view_main_my_chat);
        pbLoading = view.findViewById(R.id.pb_loading);

        navGroupTalk = view.findViewById(R.id.navGroupTalk);
        // The Group Talk tab starts hidden, whichever branch below runs.
        navGroupTalk.setVisibility(View.GONE);
        navGroupTalk.setTextColor(Color.parseColor("#FFFFFF"));

        navMessages = view.findViewById(R.id.navMessages);
        navGroupTalk.setTextColor(Color.parseColor("#FFFFFF"));

        navMemberList = view.findViewById(R.id.navMemberList);
        view_chat_navigation = view.findViewById(R.id.view_chat_navigation);
        memberListLayout = view.findViewById(R.id.memberListLayout);

        // mengubah font step1, step2, step 3 menjadi ukuran lebih besar
        Spannable span1 = new SpannableString(txt1stStep.getText());
        // The span covers only character index 5, the sixth character; for a six-character label
        // only the last character grows by 1.2x. The label text must be at least six characters
        // long, or setSpan throws.
        span1.setSpan(new RelativeSizeSpan(1.2f), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt1stStep.setText(span1);

        Spannable span2 = new SpannableString(txt2ndStep.getText());
        span2.setSpan(new RelativeSizeSpan(1.2f), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt2ndStep.setText(span2);

        Spannable span3 = new SpannableString(txt3rdStep.getText());
        span3.setSpan(new RelativeSizeSpan(1.2f), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt3rdStep.setText(span3);

        txtCallInNumber.setOnClickListener(this);
        llBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onBackPressed();
            }
        });

        // The stored value must be a colour string that Color.parseColor accepts, such as #RRGGBB,
        // or parseColor throws.
        String hexBgColor = AppController.getInstance().getPrefManager().getString("toolbar_hex_color");
        ivPhone.setColorFilter(Color.parseColor(hexBgColor));
        view_chat_navigation.setBackgroundColor(Color.parseColor(hexBgColor));

        navGroupTalk.setOnClickListener(navBarClicked);
        navMessages.setOnClickListener(navBarClicked);
        navMemberList.setOnClickListener(navBarClicked);

        navMessages.setBackgroundResource(R.drawable.nav_underline);
        navMessages.setTypeface(navGroupTalk.getTypeface(), Typeface.BOLD);

        String inApp = AppController.getInstance().getPrefManager().getString("in_app_messaging");
        Log.d("F provider", String.valueOf(inApp));

        String imDisabled = AppController.getInstance().getPrefManager().getString("im_disabled");
        String shareWithOtherUsers = AppController.getInstance().getPrefManager().getString("SHARE_WITH_OTHER_USERS");

        // Both tabs show only when im_disabled is not "true", in_app_messaging is not "false" and
        // SHARE_WITH_OTHER_USERS is not "false". Objects.equals lets a null share setting count as
        // enabled, but the first two values are dereferenced directly.
        if (!imDisabled.equals("true") && !inApp.equals("false") && !Objects.equals(shareWithOtherUsers, "false")) {
            navMessages.setVisibility(View.VISIBLE);
            navMemberList.setVisibility(View.VISIBLE);
        } else {
            navMessages.setVisibility(View.GONE);
            navMemberList.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navGroupTalk.getLayoutParams();

            // The value 150 is scaled by screen density and rounded: at density 2.0, 150 * 2 + 0.5
            // = 300.5, which truncates to 300 px. The same value is used for the start and end
            // margins of the Group Talk tab.
            int paddingPixel = 150;
            float density = this.view.getContext().getResources().getDisplayMetrics().density;
            int paddingDp = (int) (paddingPixel * density + 0.5f);
            params.setMarginStart(paddingDp);
            params.setMarginEnd(paddingDp);

            navGroupTalk.setLayoutParams(params);
        }

        // Makes Messages the default tab and puts ChatMessagesList in the child container before
        // any server data arrives.
        navToMessageListPage();
    }

    /**
     * Runs only after a successful load. It fills the panel from the response and relabels the
     * tabs from the drawer menu's "Group Talk" children.
     */
    private void setData(MyChat mc) {
        Log.d(LOG_TAG, "setData: " + mc.getTitle());

        // An empty or null server title falls back to drawer entry 3, and only when the drawer
        // titles have been loaded.
        if (mc.getTitle() != null && !mc.getTitle().isEmpty()) {
            tvToolbartitle.setText(mc.getTitle());
        } else {
            if (DrawerListMenu.menuTitles != null) {
                String titleNav = DrawerListMenu.getTitleName(3);
                tvToolbartitle.setText(titleNav);
            }
        }
        txt1stStepDesc.setText(mc.getStepOne());
        txt2ndStepDesc.setText(mc.getStepTwo());
        txt3rdStepDesc.setText(mc.getStepThree());
        txtCallInNumber.setText(mc.getPhoneNumber());
        txtMiscDesc.setText(mc.getMisc());

        Fragment mcNthFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
        boolean isNestedMyChat = mcNthFragment instanceof MyChatFragment;

        String titleNav = DrawerListMenu.getTitleName(3);
        LinkedHashMap<String, String> children = DrawerListMenu.menuTitlesChildren.get("Group Talk");
        List<String> values = new ArrayList<>();

        // The children map is a LinkedHashMap, so names come out in insertion order. For names [A,
        // B], Member List reads "A" and Messages reads "B"; for a single name [A], both tabs read
        // "A". With no children, the layout labels stay.
        if (children != null) {
            int i = 0;
            for (String id : children.keySet()) {
                String name = children.get(id);
                // i always equals the list size at this point, so this appends.
                values.add(i, name);
                i++;
            }
            if (values.size() > 0) {
                navMemberList.setText(values.get(0));
                if (values.size() > 1) {
                    navMessages.setText(values.get(1));
                } else {
                    navMessages.setText(values.get(0));
                }
            }
        }

        navGroupTalk.setText(titleNav);

        this.callToolbarNamePresenter(mc);
    }

    /**
     * Builds a BackgroundHeaderPresenter whose success callback sets the toolbar title again. The
     * callback ignores the image URLs and colours it receives, and failures are ignored too. The
     * presenter object is not kept.
     */
    private void callToolbarNamePresenter(MyChat mc) {
        BackgroundHeaderPresenter backgroundHeaderPresenter = new BackgroundHeaderPresenter(view.getContext(), new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {

            @Override
            public void OnSuccessGetBackgroundImage(String imageUrl, String imageUrlDark, String title, FeatureLink featureLink, String toolbarColor, String toolbarTextColor) {
                // The callback can arrive after the fragment has been detached, so views are
                // touched only while it is added.
                if (MyChatFragment.this.isAdded()) {
                    // mc is null when loadData failed, and then the title falls back to the drawer
                    // entry.
                    if (mc != null && mc.getTitle() != null && !mc.getTitle().isEmpty()) {
                        tvToolbartitle.setText(mc.getTitle());
                    } else {
                        if (DrawerListMenu.menuTitles != null) {
                            String titleNav = DrawerListMenu.getTitleName(3);
                            tvToolbartitle.setText(titleNav);
                        }
                    }

                }
            }

            @Override
            public void onFailedGetBackgroundImage(String errorMsg, boolean stopLoading, boolean isNetworkProblem) {

            }
        });
    }

    // reset the style of menu
    private void resetTopNavStyle() {
        // Resource 0 removes the underline drawable; the typeface is rebuilt as NORMAL to undo the
        // bold.
        navGroupTalk.setBackgroundResource(0);
        navGroupTalk.setTypeface(Typeface.create(navGroupTalk.getTypeface(), Typeface.NORMAL));
        navMessages.setBackgroundResource(0);
        navMessages.setTypeface(Typeface.create(navMessages.getTypeface(), Typeface.NORMAL));
        navMemberList.setBackgroundResource(0);
        navMemberList.setTypeface(Typeface.create(navMemberList.getTypeface(), Typeface.NORMAL));

        navGroupTalk.setTextColor(Color.parseColor("#FFFFFF"));
        navMessages.setTextColor(Color.parseColor("#FFFFFF"));
        navMemberList.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Highlights Messages and shows ComposeMessage without changing the chat partner fields, so
     * callers set those first.
     */
    public void navToMessagePage() {
        resetTopNavStyle();
        Fragment mcNthFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);

        navMessages.setTypeface(navGroupTalk.getTypeface(), Typeface.BOLD);
        navMessages.setBackgroundResource(R.drawable.nav_underline);
        navMessages.setTextColor(Color.parseColor("#FFFFFF"));
        viewMainMyChat.setVisibility(View.GONE);

        // Skips the replace when the compose page is already shown, so a repeated call keeps the
        // existing instance.
        if (!(mcNthFragment instanceof ComposeMessage)) {
            getChildFragmentManager().beginTransaction().replace(R.id.child_fragment_container, new ComposeMessage()).commit();
        }
    }

    /**
     * Used as the default view from init and by the Messages tab. Clearing chattingWithUser means
     * a later compose page does not reuse the last direct chat partner.
     */
    public void navToMessageListPage() {
        resetTopNavStyle();
        this.chattingWithUser = null;
        Fragment mcNthFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);

        navMessages.setTypeface(navGroupTalk.getTypeface(), Typeface.BOLD);
        navMessages.setBackgroundResource(R.drawable.nav_underline);
        navMessages.setTextColor(Color.parseColor("#FFFFFF"));
        viewMainMyChat.setVisibility(View.GONE);

        if (!(mcNthFragment instanceof ChatMessagesList)) {
            getChildFragmentManager().beginTransaction().replace(R.id.child_fragment_container, new ChatMessagesList()).commit();
        }
    }

    public void navToDirectChatMessage(MemberListItem userData) {
        // Fields are set before navToMessagePage so they are already in place when the compose
        // page is created.
        this.chattingWithUser = userData;
        this.chattingWithGroup = null;
        this.navToMessagePage();
    }

    public void navToDirectGroupChat(GroupItem groupData) {
        this.chattingWithGroup = groupData;
        this.chattingWithUser = null;
        this.navToMessagePage();
    }

    public void displayLoading() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        pbLoading.setVisibility(View.GONE);
    }


    /**
     * onPreExecute shows the spinner on the main thread. doInBackground sends a GET with JSON
     * headers through the app's shared OkHttp client and builds a MyChat, or returns null with
     * errorMsg set. onPostExecute hides the spinner, then either fills the panel or shows the
     * error and still sets the toolbar title.
     */
    void loadData() {

        new AsyncTask<Void, Void, MyChat>() {
            @Override
            protected void onPostExecute(MyChat myChat) {
                // The spinner is hidden before the attachment check, so it is cleared even if the
                // fragment has gone.
                pbLoading.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                if (isSuccess && myChat != null) {
                    setData(myChat);
                } else {
                    MainActivity.getInstance().showMsgDialog(errorMsg);
                    // Passing null makes the presenter callback use the drawer title.
                    callToolbarNamePresenter(null);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected MyChat doInBackground(Void... params) {

                try {
                    Request request = new Request.Builder()
                            .url("https://chat-api.example/api/get-my-chat")
                            .addHeader("content-type", "application/json")
                            .addHeader("accept", "application/json")
                            .build();
                    OkHttpClient client = ((AppController) MainActivity.getInstance().getApplication()).getMyHttpClient();
                    Response response = client.newCall(request).execute();

                    // The body is read and parsed before the status check so that error responses
                    // can still report a maintenance message. A body that is not JSON throws
                    // JSONException, and that message becomes errorMsg.
                    String resBodyString = response.body().string();
                    JSONObject jsonObject = new JSONObject(resBodyString);

                    if (response != null && response.isSuccessful()) {

                        // A missing "success" key throws JSONException, which is handled below
                        // like a parse failure.
                        isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            MyChat mc = new MyChat();

                            // getString throws if any of the six keys is absent, so a response
                            // missing one field yields an error instead of a partially filled
                            // MyChat.
                            mc.setTitle(jsonObject.getString(MyChat.TITLE));
                            mc.setStepOne(jsonObject.getString(MyChat.STEP_1));
                            mc.setStepTwo(jsonObject.getString(MyChat.STEP_2));
                            mc.setStepThree(jsonObject.getString(MyChat.STEP_3));
                            mc.setPhoneNumber(jsonObject.getString(MyChat.PHONE_NUMBER));
                            mc.setMisc(jsonObject.getString(MyChat.MISC));

                            // Views may only be changed on the UI thread, hence runOnUiThread; the
                            // lambda checks isAdded again because it runs later.
                            if (AppController.isActivityVisible() && MainActivity.getInstance() != null) {
                                // hide the parent MyChatFragment component if nested fragment exists
                                MainActivity.getInstance().runOnUiThread(() -> {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Fragment mcNthFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
                                    if (mcNthFragment instanceof ChatMessagesList || mcNthFragment instanceof ComposeMessage || mcNthFragment instanceof MemberList) {
                                        viewMainMyChat.setVisibility(View.GONE);
                                    }
                                });
                            }
                            return mc;
                        } else {
                            errorMsg = jsonObject.getString("message");
                            return null;
                        }
                    } else {
                        // A maintenance flag on a failed response makes the server's message the
                        // text shown in the dialog.
                        if (jsonObject.has("maintenance") && jsonObject.optBoolean("maintenance")) {
                            errorMsg = jsonObject.optString("message");
                            return null;
                        }
                        // getString reads resources from the application context, so it does not
                        // need the fragment to be attached at this point.
                        errorMsg = AppController.getInstance().getString(R.string.something_went_wrong);

                        return null;
                    }

                } catch (IOException e) {
                    // Both catch blocks fall through to return null with the exception message,
                    // which onPostExecute then shows in the dialog.
                    e.printStackTrace();
                    errorMsg = e.getMessage();

                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }

                return null;
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        // Only the call-in button is registered with this listener; other clicks do nothing.
        int id = v.getId();

        if (id == R.id.txtCallInNo) {// dial call in number
            dialNumber();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
     * number is the button's current text, which setData sets from the server.
     */
    private void dialNumber() {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:" + txtCallInNumber.getText().toString());
        intent.setData(uri);
        startActivity(intent);
    }
}
