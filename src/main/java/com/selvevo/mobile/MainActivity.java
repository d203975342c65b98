/*
 * Runs the app's main screen: a drawer, a top app bar and a bottom navigation bar around one
 * content area whose screens are swapped through the static CustomFragmentManager. onCreate binds
 * views, applies the stored toolbar color and starts background profile and unread-count requests.
 * It then hands the launch intent to onNewIntent, which routes notification extras and deep links
 * to a screen. The appDisplay value, "message" or "link", decides in clicks, back presses and
 * toolbar changes whether NewHomeFragment or UnionLinksV2Fragment serves as home. Badges are
 * rebuilt from saved preference counters by setBadgeCounter, and getCurrentContentProvider reloads
 * the selected provider's colors and layout.
 */
package com.selvevo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.squareup.picasso.Picasso;
import com.selvevo.mobile.adapter.DrawerAdapter;
import com.selvevo.mobile.fragments.MessageFragment;
import com.selvevo.mobile.fragments.PlayWaveFragment;
import com.selvevo.mobile.fragments.ProfileFragment;
import com.selvevo.mobile.fragments.WaveListFragment;
import com.selvevo.mobile.fragments.channels_group.ChannelsGroupFragment;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.fragments.memberbenefits.MemberBenefitsFragments;
import com.selvevo.mobile.fragments.memberbenefits.MemberBenefitsPresenter;
import com.selvevo.mobile.fragments.messages.MyChatFragment;
import com.selvevo.mobile.fragments.open_group.OpenGroupFragment;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.unionlinks.v2.UnionLinksV2Fragment;
import com.selvevo.mobile.fragments.videocast.VideoCastFragment;
import com.selvevo.mobile.interfaces.ContentProviderMessageListener;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.MemberBenefit;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.presenter.RequestTokenPresenter;
import com.selvevo.mobile.presenter.UserProfilePresenter;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.CustomFragmentManager;
import com.selvevo.mobile.utility.DeepLinkParser;
import com.selvevo.mobile.utility.DrawerListMenu;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ServiceConnection for the binder callbacks and OnClickListener, so one onClick serves
 * the toolbar, provider bar and header views by view id. Each constructed instance stores itself
 * in the static _instance, which getInstance hands to presenters, adapters and callbacks.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnection, View.OnClickListener {

    /**
     * Static so other code can switch screens. It is created in onCreate only after
     * setBadgeCounter has already run once, which is why setBadgeCounter checks it for null before
     * asking for the current fragment.
     */
    public static CustomFragmentManager _fragmentManager;

    /**
     * Static callback slot filled through setOnImNotificationListener; a later call replaces the
     * earlier callback.
     */
    public static OnImNotificationRecieved imNotificationRecievedCallback;
    /**
     * Reassigned on every setBadgeCounter call with a lambda that forwards incoming counts to the
     * update*Counter methods.
     */
    public static ContentProviderMessageListener contentProviderMessageListener;
    /**
     * Cleared by onBackPressed when it leaves PlayWaveFragment.
     */
    public boolean isVocastPlayerActive = false;
    public FeatureLink featureLink;
    public LinearLayout llPlainToolbar;
    public LinearLayout llSwitchProvider;
    /**
     * badgeUrl starts from the launch intent's badge_url extra and appDisplay from the app_display
     * preference. getBackgroundSettingPresenter overwrites both and also saves appDisplay back to
     * preferences. Branches throughout compare appDisplay with "message" and "link".
     */
    public String badgeUrl, appDisplay;
    public boolean isMessageDetailWvCanGoBack = false;
    /**
     * Reset to false at the start of every back press that finds fragments. After routing,
     * onBackPressed reads it in the message layout to choose between closing the drawer with the
     * app bar shown and calling disableDrawerHideToolbar.
     */
    public boolean isHideToolbar = false;
    public boolean isLinkGrid = false;
    /**
     * Latest constructed activity, set in the constructor and returned by getInstance.
     */
    private static MainActivity _instance;
    private final static String TAG = "MainActivity";
    private FragmentManager fragmentManager;
    private Button llOpenGroups, llSwitchProviderBtn;
    private DrawerAdapter adapter;
    private int currentPosition = 0;
    private ListView drawerListView;
    public static boolean isPushMessageFromDashboard;
    private DrawerLayout drawerLayout;
    private CharSequence drawerTitle;
    private CharSequence currentPageTitle;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView ivAccount;
    private LinearLayout rlClose;
    private RelativeLayout rlLeftArrow;
    private RelativeLayout rlAccount, rlMessage, rlAudio, rlAwardsDiscount;
    private TextView tvAudioBadgeCounter;
    private TextView tvMessageBadgeCounter;
    private TextView tvChatMessageBadgeCounter;
    private TextView tvAwardsDiscountBadgeCounter;
    private TextView tvVideoBadgeCounter;

    public static OnVocastNotifReceived onVocastNotifReceived;

    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires. On RESULT_OK the app icon changes; any other result code
     * does nothing.
     */
    ActivityResultLauncher<Intent> registrationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The test is strictly greater than 28. API 29 and up change the icon in
                    // place, while API 28 and below switch icons, relaunch through SplashActivity
                    // and finish this activity, so this instance does not stay behind the new one.
                    if(Build.VERSION.SDK_INT > 28) // Pie = 28
                    {
                        Commons.changeAppIcon(MainActivity.this, true);
                        Log.d(TAG,"ABOVE PIE ");
                    }
                    else  // KITKAT - 19, LOLLYPOP - 21, MARSHMALLOW - 23, NOUGAT - 24, OREO - 26
                    {
                        Log.d(TAG, "BELOW PIE");
                        Commons.changeAppIconOrReturnToDefault(MainActivity.this,true);
                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
    );
    /**
     * True while a drawer row or the switch provider button is driving navigation. While it is
     * set, a closing drawer slide skips showToolbar and leaves toolbar state to the chosen branch.
     * It is cleared when the drawer starts opening and on each back press.
     */
    private boolean isRedirecting = false;

    private boolean isBadgeVisible = false;

    /**
     * Runs before onCreate, so code called from onCreate already gets this activity from
     * getInstance; a later instance replaces it.
     */
    public MainActivity() {
        _instance = this;
    }

    public static MainActivity getInstance() {
        return _instance;
    }

    /**
     * Loaded from the stored user id preference and compared with a fixed list of ids at each
     * account entry point.
     */
    private String userID;
    private TextView tvProfileHighLight, btm_tv_profile_highlight;
    private GetCurrentContentProviderListener updateCpCallback;
    private AppBarLayout appBarLayout;
    /**
     * When set, message notifications refresh a list through it, and updateMessageCounter then
     * skips its screen wake and notification cancel.
     */
    private OnMessageNotivRcv messageCallback;

    public static void setOnImNotificationListener(OnImNotificationRecieved callback) {
        MainActivity.imNotificationRecievedCallback = callback;
    }

    /**
     * Stores the callback that onNewIntent and updateMessageCounter use to refresh a message list.
     */
    public void setOnMessageNotifListener(OnMessageNotivRcv callback) {
        this.messageCallback = callback;
    }

    /**
     * Empty means no custom color, and every coloring block is skipped. Otherwise it holds a
     * #rrggbb string for Color.parseColor, read from the toolbar_hex_color preference in onCreate
     * or built from an rgb code in getBackgroundSettingPresenter.
     */
    private String toolbarHexColor = "";
    private ImageView ivGear, ivChannels, ivConnect, ivPhone, ivBtmMessage, ivBtmPhone, ivBtmAccount, ivToolbarLogo, ivBtmGear;
    private TextView tvTotalMsgCounter;
    private TextView tvChatMsgCount;
    private ConstraintLayout clBottomNav;
    RelativeLayout rl_phone;


    /**
     * Applies the chat visibility rule and then the toolbar color to every colored surface. It
     * runs from onCreate and again each time getBackgroundSettingPresenter computes a new color.
     */
    public void updateToolbarColor() {
        String im_disabled = AppController.getInstance().getPrefManager().getString("im_disabled");
        String in_app_messaging = AppController.getInstance().getPrefManager().getString("in_app_messaging");
        String stringPref = AppController.getInstance().getPrefManager().getString("SHARE_WITH_OTHER_USERS");
        // Chat entry points hide when any one of three preferences turns messaging off:
        // im_disabled is "true", in_app_messaging is "false", or SHARE_WITH_OTHER_USERS is
        // "false". Example: im_disabled "false", in_app_messaging "true" and
        // SHARE_WITH_OTHER_USERS "false" still hide chat.
        if (im_disabled.equals("true") || in_app_messaging.equals("false") || Objects.equals(stringPref, "false")) {
            ivBtmPhone.setVisibility(View.GONE);
            rl_phone.setVisibility(View.GONE);
            tvChatMessageBadgeCounter.setVisibility(View.GONE);
            tvChatMsgCount.setVisibility(View.GONE);
        } else {
            ivBtmPhone.setVisibility(View.VISIBLE);
            rl_phone.setVisibility(View.VISIBLE);
        }
        if (!toolbarHexColor.isEmpty()) {
            appBarLayout.setBackgroundColor(Color.parseColor(toolbarHexColor));
            drawerListView.setBackgroundColor(Color.parseColor(toolbarHexColor));
            rlClose.setBackgroundColor(Color.parseColor(toolbarHexColor));
            rlLeftArrow.setBackgroundColor(Color.parseColor(toolbarHexColor));
            // DrawerAdapter takes the color when it is constructed, so a new adapter is built and
            // set on each color change. The field is reassigned, so later notifyDataSetChanged
            // calls reach the new adapter.
            adapter = new DrawerAdapter(MainActivity.getInstance(), toolbarHexColor);
            drawerListView.setAdapter(adapter);
            clBottomNav.setBackgroundColor(Color.parseColor(toolbarHexColor));
            llSwitchProviderBtn.setBackgroundColor(Color.parseColor(toolbarHexColor));
            llOpenGroups.setBackgroundColor(Color.parseColor(toolbarHexColor));
        }
    }

    /**
     * isDoubleBackPressedShow arms the exit: onBackPressed sets it on a top-level screen, the next
     * back press then finishes, and a delayed task clears it 2000 ms after each press.
     * isNewHomeFrag is set by displayMessageMenuOnly, cleared when leaving NewHomeFragment or
     * tapping the plain toolbar, and lets showToolbar keep drawer links in the link layout.
     */
    boolean isDoubleBackPressedShow = false, isNewHomeFrag = false;

    private ClipboardManager clipboard;
    /**
     * Guards checkClipboardForDeepLinks against reentry; it is set at the start of a check and
     * cleared in finally.
     */
    private boolean isProcessingClipboard = false;
    
    /**
     * Setup order matters. Views must be found before initDrawerVisibility and the color passes
     * use them. setBadgeCounter precedes updateToolbarColor so that chat hiding wins.
     * _fragmentManager must exist before onNewIntent routes the launch intent. The clipboard
     * manager is fetched near the end, just before the clipboard check that needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // contains is checked first, so when the preference is absent toolbarHexColor stays empty
        // and no color is applied.
        if (AppController.getInstance().getPrefManager().contains("toolbar_hex_color")) {
            toolbarHexColor = AppController.getInstance().getPrefManager().getString("toolbar_hex_color");
        }

        userID = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        Log.d(TAG, "CP_USER_ID: " + AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF") + " // CP_ID: " + AppController.getInstance().getPrefManager().getString("_id"));
        Log.d(TAG, "USER ID: " + userID);

        ivToolbarLogo = findViewById(R.id.iv_toolbar_logo);
        // These two extras seed fields that getBackgroundSettingPresenter later replaces;
        // getSerializableExtra gives null when feature_link is absent.
        badgeUrl = getIntent().getStringExtra("badge_url");
        featureLink = (FeatureLink) getIntent().getSerializableExtra("feature_link");

        // Read through a fresh PrefManager on this activity rather than through AppController's
        // instance; the value decides the home screen throughout.
        appDisplay = new PrefManager(this).getString("app_display");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Commons.changeStatusBarColor(this, getResources().getColor(R.color.primary));

        drawerLayout = findViewById(R.id.drawer_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);
        drawerListView = findViewById(R.id.listview_drawer);

        clBottomNav = findViewById(R.id.cl_bottom_nav);
        llPlainToolbar = findViewById(R.id.ll_plain_toolbar);
        llOpenGroups = findViewById(R.id.btn_open_groups);

        llSwitchProviderBtn = findViewById(R.id.btn_switch_provider);
        llSwitchProvider = findViewById(R.id.ll_switch_provider);
        rlAccount = findViewById(R.id.rl_account);
        rlAudio = findViewById(R.id.rl_audio);
        rlMessage = findViewById(R.id.rl_message);
        rlAwardsDiscount = findViewById(R.id.rl_awards);
        // The awards row starts hidden and disabled.
        rlAwardsDiscount.setVisibility(View.GONE);
        rlAwardsDiscount.setEnabled(false);

        ivConnect = findViewById(R.id.iv_connect);
        ivChannels = findViewById(R.id.iv_channels);
        ivAccount = findViewById(R.id.iv_account);
        ivGear = findViewById(R.id.iv_gear);
        ivPhone = findViewById(R.id.iv_phone);
        rl_phone = findViewById(R.id.rl_phone);

        // Needs drawerLayout, appBarLayout and clBottomNav, so it must stay after their
        // findViewById calls. It picks either the drawer-unlocked layout or the bottom-bar layout
        // from app_display.
        initDrawerVisibility();

        // First color pass over the views found so far. The header's close rows are colored after
        // inflation below, and updateToolbarColor repeats the whole set later in onCreate.
        if (!toolbarHexColor.equals("")) {
            appBarLayout.setBackgroundColor(Color.parseColor(toolbarHexColor));
            clBottomNav.setBackgroundColor(Color.parseColor(toolbarHexColor));
            drawerListView.setBackgroundColor(Color.parseColor(toolbarHexColor));
            llOpenGroups.setBackgroundColor(Color.parseColor(toolbarHexColor));
            llSwitchProviderBtn.setBackgroundColor(Color.parseColor(toolbarHexColor));
        }
        // Custom button titles come from DrawerListMenu.getTitleKey; an empty result keeps the
        // layout's own text.
        String openChannels = DrawerListMenu.getTitleKey(8);
        String openGroups = DrawerListMenu.getTitleKey(9);
        if (openChannels.length() > 0) {
            llSwitchProviderBtn.setText(openChannels);
        }
        if (openGroups.length() > 0) {
            llOpenGroups.setText(openGroups);
        }
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Inflated against drawerListView with attachToRoot false, so it takes the list's layout
        // params. It later becomes the list header, which shifts every drawer position by one in
        // NavigationDrawerItemClickListener: position 0 is the header and the first adapter row is
        // 1.
        View view = this.getLayoutInflater().inflate(R.layout.nav_header, drawerListView, false);

        ImageView ivLeftArrow = view.findViewById(R.id.iv_left_arrow);
        rlClose = view.findViewById(R.id.rl_close);
        rlLeftArrow = view.findViewById(R.id.rl_left_arrow);

        if (!toolbarHexColor.equals("")) {
            rlClose.setBackgroundColor(Color.parseColor(toolbarHexColor));
            rlLeftArrow.setBackgroundColor(Color.parseColor(toolbarHexColor));
        }

        // The close row and the arrow both just close the START drawer. The slide listener then
        // restores the toolbar as the offset falls, unless isRedirecting is set.
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        ivLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        ivBtmMessage = findViewById(R.id.iv_btm_message);
        ivBtmPhone = findViewById(R.id.iv_btm_phone);
        ivBtmAccount = findViewById(R.id.iv_btm_account);
        ivBtmGear = findViewById(R.id.iv_btm_gear);
        tvTotalMsgCounter = findViewById(R.id.tv_total_message_count);
        tvChatMsgCount = findViewById(R.id.tv_chatMessageCount);
        tvChatMsgCount.setVisibility(View.GONE);
        // Opens the home screen in messaging mode and hides the bottom bar used by the link
        // layout.
        ivBtmMessage.setOnClickListener(v -> {
            Bundle messageBundle = new Bundle();
            messageBundle.putBoolean("is_display_messaging", true);
            _fragmentManager.switchTo(NewHomeFragment.class, messageBundle);
            clBottomNav.setVisibility(View.GONE);
        });

        ivBtmPhone.setOnClickListener(v -> {
            _fragmentManager.switchTo(MyChatFragment.class, null);
        });
        // Starts hidden; showToolbar's member benefits response decides whether it appears.
        ivBtmAccount.setVisibility(View.GONE);
        ivBtmAccount.setOnClickListener(v -> {
            _fragmentManager.switchTo(MemberBenefitsFragments.class, null);
        });

        ivBtmGear.setOnClickListener(v -> {
            // Users whose id is in this fixed list go to registration through registrationLauncher
            // instead of the profile screen. The same list is repeated at the onCreate alert,
            // drawer positions 6 and 7 and the iv_account click, so a change must be made at every
            // copy.
            if (userID.equals("66c4d55e4ec109087951b289") || userID.equals("6494d84ca2291f73092f0c6d") || userID.equals("61d3dc338c4f090018f1371f") ||
                    userID.equals("61d3dc338c4f090018f1371f") || userID.equals("61d55d50218d7490cc207dac") || userID.equals("61d55cb0218d7490cc207da1")
                    || userID.equals("61d5588c218d7490cc207d90") || userID.equals("663cfe346c1a0ac2cf8454e5")|| userID.equals("663cfe756c1a0ac2cf8454e6")) {
                openRegistrationPage();
            } else {
                _fragmentManager.switchTo(ProfileFragment.class, null);
            }

        });
        // These views share the activity's onClick, which dispatches on view id.
        rlAudio.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        rlAwardsDiscount.setOnClickListener(this);
        ivConnect.setOnClickListener(this);
        ivChannels.setOnClickListener(this);
        ivAccount.setOnClickListener(this);
        ivGear.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        llSwitchProviderBtn.setOnClickListener(this);
        llOpenGroups.setOnClickListener(this);
        llPlainToolbar.setOnClickListener(this);

        // The counters are found before setBadgeCounter runs, because setBadgeCounter writes to
        // them without checks.
        tvMessageBadgeCounter = findViewById(R.id.tv_message_badge_counter);
        tvVideoBadgeCounter = findViewById(R.id.tv_video_badge_counter);
        tvChatMessageBadgeCounter = findViewById(R.id.tv_chat_message_badge_counter);
        tvAwardsDiscountBadgeCounter = findViewById(R.id.tv_awards_badge_counter);
        tvAudioBadgeCounter = findViewById(R.id.tv_audio_badge_counter);
        tvProfileHighLight = findViewById(R.id.tv_profile_highlight);
        btm_tv_profile_highlight = findViewById(R.id.btm_tv_profile_highlight);

        // setBadgeCounter runs before updateToolbarColor so that, with chat turned off,
        // updateToolbarColor's hiding of both chat counters overrides the visibility
        // setBadgeCounter just set.
        setBadgeCounter();
        updateToolbarColor();

        // Both requests start from a background thread. The profile result only stores
        // SHARE_WITH_OTHER_USERS, which takes effect at the next updateToolbarColor call. The
        // unread chat count is saved to preferences, and the badges are rebuilt through
        // runOnUiThread because setBadgeCounter changes views.
        new Thread(() -> {
            new UserProfilePresenter(MainActivity.getInstance()).getProfile(new UserProfilePresenter.OnGetProfileListener() {
                @Override
                public void onSuccessGetProfile(UserInfo userInfo) {
                    AppController.getInstance().getPrefManager().save("SHARE_WITH_OTHER_USERS", userInfo.getShareUserProfileWithOthers());
                }
                @Override
                public void onFailedGetProfile(String failedMsg) {
                    Log.d(TAG, "Profile FAILED");
                }
            });
            APIConnections.getUnreadMessageCounter(getInstance(), new APIConnections.getUnreadMessageCounterCallback() {
                @Override
                public void onSuccess(int unreadMessageCounts) {
                    AppController.getInstance().getPrefManager().save("com.selvevo.SAVED_CHAT_MSG_CNTR", unreadMessageCounts);
                    MainActivity.getInstance().runOnUiThread(() -> {
                        setBadgeCounter();
                    });
                }
                @Override
                public void onError(String message) {
                    Log.e(TAG, message);
                }
            });
        }).start();

        // Builds the drawer adapter with the current color, which may be empty. The header is
        // added after setAdapter, and the list width comes from the drawer_width_media dimension.
        adapter = new DrawerAdapter(getInstance(), toolbarHexColor);
        drawerListView.setAdapter(adapter);
        drawerListView.addHeaderView(view);
        drawerListView.setOnItemClickListener(new NavigationDrawerItemClickListener());
        drawerListView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.drawer_width_media);
        final LinearLayout page = findViewById(R.id.content_page);
        // The toggle ties the toolbar's navigation button to the drawer. invalidateOptionsMenu
        // after each open and close makes onPrepareOptionsMenu run again.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle("TITLE TO");
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(drawerTitle);
                invalidateOptionsMenu();
            }
        };
        // This indicator appears once the drawer indicator is turned off, which showToolbar does.
        drawerToggle.setHomeAsUpIndicator(R.mipmap.arrow_right_white);
        // setDrawerListener installs this slide listener, and addDrawerListener below adds the
        // toggle beside it, so both receive drawer events.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            private float lastSlideOffset = 0.0f;

            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content page slides with the drawer. moveFactor is the list width times the
                // offset, so a 300 px drawer at offset 0.5 shifts the page 150 px. On API 11 and
                // up this is a translationX; the other branch replays a zero-length
                // TranslateAnimation starting from _lastTranslate.
                float moveFactor = (drawerListView.getWidth() * slideOffset);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    page.setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(_lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    page.startAnimation(anim);
                    _lastTranslate = moveFactor;
                }

                // Direction comes from comparing with the previous offset. 0.3 then 0.4 is
                // opening, which clears isRedirecting and hides the toolbar. 0.4 then 0.3 is
                // closing, which calls showToolbar unless a drawer row set isRedirecting. Equal
                // offsets do neither.
                boolean nowVisible = slideOffset > lastSlideOffset;
                boolean nowInvisible = slideOffset < lastSlideOffset;
                if (nowVisible) {
                    // opening...
                    isRedirecting = false;
                    hideToolbar(true);
                } else if (nowInvisible && !isRedirecting) {
                    // closing...
                    Log.d(TAG, "onDrawerSlide: ");
                    showToolbar();
                }
                lastSlideOffset = slideOffset;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();
        // The drawer opens after 2000 ms as a hint only on a fresh start with no saved state, in
        // the message layout, and on the first drawer launch. The flag is cleared at once, so
        // later launches skip it.
        if (savedInstanceState == null && appDisplay.equals("message") && AppController.getInstance().getPrefManager().isFirstTimeLaunchDrawer()) {
            new Handler().postDelayed(() -> drawerLayout.openDrawer(drawerListView), 2000);
            ((AppController) getInstance().getApplication()).getPrefManager()
                    .setFirstTimeLaunchDrawer(false);
        }
        // _fragmentManager must be built before onNewIntent, which routes the launch intent with
        // switchTo. Calling onNewIntent here also sends the launch intent through handleDeepLink.
        fragmentManager = getSupportFragmentManager();
        _fragmentManager = new CustomFragmentManager(this, fragmentManager, R.id.contentpage);
        onNewIntent(getIntent());

        // Starts a service in another package by explicit component name. startService only starts
        // it and does not bind it.
        serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.vcbo.mobile.voboaidlservice", "com.vcbo.mobile.voboaidlservice.VoboAIDLService"));
        startService(serviceIntent);

        // Asks for the notification permission with request code 1 whenever it is not granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        
        // Initialize clipboard manager
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Without an intent, check the clipboard after a short delay. A link in the intent was
        // handled by onNewIntent above.
        if (getIntent() == null) {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkClipboardForDeepLinks, 1000);
        }

        // The same fixed id list triggers an alert asking the user to register from the profile
        // icon.
        if (userID.equals("66c4d55e4ec109087951b289") || userID.equals("6494d84ca2291f73092f0c6d") || userID.equals("61d3dc338c4f090018f1371f") ||
                userID.equals("61d3dc338c4f090018f1371f") || userID.equals("61d55d50218d7490cc207dac") || userID.equals("61d55cb0218d7490cc207da1")
                || userID.equals("61d5588c218d7490cc207d90") || userID.equals("663cfe346c1a0ac2cf8454e5")
                || userID.equals("663cfe756c1a0ac2cf8454e6")) {
            openRegisterReccommendAlert();
        }
        
        // Always check clipboard on app launch, regardless of intent
        checkClipboardForDeepLinks();
    }
    
    /**
     * Check the clipboard for deep link URLs when the app is launched
     */
    private void checkClipboardForDeepLinks() {
        // Prevent multiple clipboard checks from running simultaneously
        if (isProcessingClipboard) {
            Log.d(TAG, "Already processing clipboard, skipping");
            return;
        }
        
        try {
            // Set inside try, so the finally below resets it on every early return and on
            // exceptions.
            isProcessingClipboard = true;
            Log.d(TAG, "Starting clipboard check");
            
            if (clipboard == null) {
                Log.e(TAG, "Clipboard is null");
                return;
            }
            
            // An empty clipboard, a null clip, zero items or a null first item each end the check
            // quietly, and finally still clears the guard.
            if (!clipboard.hasPrimaryClip()) {
                Log.d(TAG, "Clipboard is empty or has no primary clip");
                return;
            }
            
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData == null) {
                Log.d(TAG, "ClipData is null");
                return;
            }
            
            Log.d(TAG, "Clipboard has " + clipData.getItemCount() + " items");
            
            if (clipData.getItemCount() <= 0) {
                Log.d(TAG, "ClipData has no items");
                return;
            }
            
            // Only the first clipboard item is examined.
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                Log.d(TAG, "First ClipData item is null");
                return;
            }
            
            // Text wins over a URI; an item with neither ends without processing.
            CharSequence text = item.getText();
            if (text != null) {
                String clipboardText = text.toString();
                Log.d(TAG, "Found text in clipboard: " + clipboardText);
                processDeepLinkFromClipboard(clipboardText);
            } else {
                Log.d(TAG, "ClipData text is null");
                
                // Try getting URI instead of text
                Uri uri = item.getUri();
                if (uri != null) {
                    Log.d(TAG, "Found URI in clipboard: " + uri.toString());
                    processDeepLinkFromClipboard(uri.toString());
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed here, so a clipboard problem does not
            // propagate into onCreate.
            Log.e(TAG, "Error checking clipboard: " + e.getMessage(), e);
        } finally {
            isProcessingClipboard = false;
        }
    }
    
    /**
     * Process a URL from the clipboard to check if it's a deep link
     * @param clipboardText The text from the clipboard
     */
    private void processDeepLinkFromClipboard(String clipboardText) {
        try {
            Log.d(TAG, "Processing clipboard text: " + clipboardText);
            
            // Check if it's already an intent URL with our app's package
            if (clipboardText.startsWith("intent://")) {
                Log.d(TAG, "Found intent:// URL in clipboard");
                
                try {
                    Intent intent = Intent.parseUri(clipboardText, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        Log.d(TAG, "Successfully parsed intent URL");
                        
                        // Log important intent details
                        if (intent.getData() != null) {
                            Log.d(TAG, "Intent data: " + intent.getData());
                            Log.d(TAG, "Intent scheme: " + intent.getData().getScheme());
                            Log.d(TAG, "Intent host: " + intent.getData().getHost());
                            Log.d(TAG, "Intent path: " + intent.getData().getPath());
                            Log.d(TAG, "Intent query: " + intent.getData().getQuery());
                        }
                        Log.d(TAG, "Intent package: " + intent.getPackage());
                        
                        // Get our own package name
                        String ourPackageName = getPackageName();
                        
                        // If there's a package specified and it matches our app, process it
                        if (intent.getPackage() != null && intent.getPackage().equals(ourPackageName)) {
                            Log.d(TAG, "Intent is for our package: " + ourPackageName);
                            
                            // Clear the clipboard to prevent reprocessing
                            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                            
                            // Process the deep link
                            handleDeepLink(intent);
                            // Returning skips the prefix test, so a matching string is handled
                            // once.
                            return;
                        } else {
                            // A missing or different package falls through to the prefix test,
                            // which may still accept the same text.
                            Log.d(TAG, "Intent package doesn't match our package: " + ourPackageName);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing intent URL: " + e.getMessage(), e);
                }
            }
            
            // Check if it matches our deep link pattern
            String linkPrefix = "links-host.example" + "/app-links/";
            Log.d(TAG, "Checking if clipboard text starts with: " + linkPrefix);
            
            // On a match the clipboard is emptied first, so the same text is not handled again at
            // the next launch. The whole string, scheme included, then becomes the VIEW intent's
            // data for handleDeepLink.
            if (clipboardText.startsWith("intent://" + linkPrefix)) {
                Log.d(TAG, "Clipboard contains a potential deep link");
                
                // Clear the clipboard after processing
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                
                // Create an intent with the URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clipboardText));
                Log.d(TAG, "Created intent with URI: " + intent.getData());
                handleDeepLink(intent);
            } else {
                Log.d(TAG, "Clipboard text doesn't match our deep link pattern");
            }
        } catch (Exception e) {
            // Errors from building the intent or from handleDeepLink are logged here; the caller's
            // finally still clears the guard.
            Log.e(TAG, "Error processing clipboard text: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu and disables the first menu_home item every time.
     * menu_home must contain at least one item, or getItem(0) throws.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(0).setEnabled(false);
        return true;
    }

    /**
     * Positions count the header view as 0, so rows start at 1. isRedirecting is set before the
     * switch, so the closing slide leaves toolbar state to the branch chosen here. Rows 1 to 3
     * open their own screen when appDisplay is "message" or the plain toolbar is visible, and
     * otherwise open NewHomeFragment with is_display_messaging set. Position 0 and any position
     * past 7 toggle the drawer.
     */
    private class NavigationDrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Bundle args = new Bundle();
            isRedirecting = true;
            switch (i) {
                case 1:
                    // Example: with appDisplay "link" and the plain toolbar gone, row 1 calls
                    // showToolbar and opens NewHomeFragment in messaging mode instead of
                    // WaveListFragment.
                    if (appDisplay.equals("message") || llPlainToolbar.getVisibility() == View.VISIBLE) {
                        _fragmentManager.switchTo(WaveListFragment.class, null);
                    } else {
                        showToolbar();
                        args.putBoolean("is_display_messaging", true);
                        _fragmentManager.switchTo(NewHomeFragment.class, args);
                    }
                    setSelected(i, 0);
                    break;
                case 2:
                    if (appDisplay.equals("message") || llPlainToolbar.getVisibility() == View.VISIBLE) {
                        _fragmentManager.switchTo(MessageFragment.class, null);
                    } else {
                        showToolbar();
                        args.putBoolean("is_display_messaging", true);
                        _fragmentManager.switchTo(NewHomeFragment.class, args);
                    }
                    setSelected(i, 0);
                    break;
                case 3:
                    if (appDisplay.equals("message") || llPlainToolbar.getVisibility() == View.VISIBLE) {
                        _fragmentManager.switchTo(VideoCastFragment.class, null);
                    } else {
                        showToolbar();
                        args.putBoolean("is_display_messaging", true);
                        _fragmentManager.switchTo(NewHomeFragment.class, args);
                    }
                    setSelected(i, 0);
                    break;
                case 4:
                    _fragmentManager.switchTo(MyChatFragment.class, null);
                    setSelected(i, 0);
                    break;
                case 5:
                    // Rows 5 and 6 shift with the layout. In "message", row 5 is
                    // UnionLinksV2Fragment and row 6 is MemberBenefitsFragments. In any other
                    // layout, row 5 is MemberBenefitsFragments and row 6 is the profile or
                    // registration check.
                    if (appDisplay.equals("message"))  _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                    else _fragmentManager.switchTo(MemberBenefitsFragments.class, null);

                    setSelected(i, 0);
                    break;
                case 6:
                    if (appDisplay.equals("message"))
                        _fragmentManager.switchTo(MemberBenefitsFragments.class, null);
                    else {
                        if (userID.equals("66c4d55e4ec109087951b289") || userID.equals("6494d84ca2291f73092f0c6d") || userID.equals("61d3dc338c4f090018f1371f") ||
                                userID.equals("61d3dc338c4f090018f1371f") || userID.equals("61d55d50218d7490cc207dac") || userID.equals("61d55cb0218d7490cc207da1")
                                || userID.equals("61d5588c218d7490cc207d90") || userID.equals("663cfe346c1a0ac2cf8454e5")
                                || userID.equals("663cfe756c1a0ac2cf8454e6")) {
                            openRegistrationPage();
                        } else {
                            _fragmentManager.switchTo(ProfileFragment.class, null);
                        }
                    }
                    setSelected(i, 0);
                    break;
                case 7:
                    if (userID.equals("66c4d55e4ec109087951b289") || userID.equals("6494d84ca2291f73092f0c6d") || userID.equals("61d3dc338c4f090018f1371f") ||
                            userID.equals("61d3dc338c4f090018f1371f") || userID.equals("61d55d50218d7490cc207dac") || userID.equals("61d55cb0218d7490cc207da1")
                            || userID.equals("61d5588c218d7490cc207d90") || userID.equals("663cfe346c1a0ac2cf8454e5")|| userID.equals("663cfe756c1a0ac2cf8454e6")) {
                        openRegistrationPage();
                    } else {
                        _fragmentManager.switchTo(ProfileFragment.class, null);

                    }
                    setSelected(i, 0);
                    break;
                default:
                    toggleNavigation();
                    break;
            }
        }
    }

    /**
     * Callback type stored by setOnImNotificationListener.
     */
    public interface OnImNotificationRecieved {
        void onImNotificationRecieved();
    }

    /**
     * Callback type behind messageCallback; it receives the message id and the notification id,
     * which is -1 when onNewIntent found none.
     */
    public interface OnMessageNotivRcv {
        void updateMessageList(String messageID, int notifID);
    }

    /**
     * Reports each resume and pause to AppController through its static activityResumed and
     * activityPaused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppController.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * onBackPressed calls this listener directly whenever MessageDetailsFragment is current, so
     * one must be registered before that screen is shown.
     */
    public void setOnMessageDetailBackPressedListener(OnMessageDetailBackPressedListener onMessageDetailBackPressedListener) {

        this.onMessageDetailBackPressedListener = onMessageDetailBackPressedListener;
    }

    private OnMessageDetailBackPressedListener onMessageDetailBackPressedListener;
    Toast toast = null;

    /**
     * Back handling routes on the current fragment's class name. If the exit is armed it finishes.
     * Otherwise it goes to a parent screen, or arms the exit on a top-level screen, and then in
     * the message layout restores or hides the app bar. A delayed task clears the armed flag 2000
     * ms after every press.
     */
    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "isDoubleBackPressedShow: " + isDoubleBackPressedShow);
        if (isDoubleBackPressedShow) {
            finish();
            return;
        } else {
            isRedirecting = false;
            // With no fragments attached nothing is routed; only the toast check and the delayed
            // reset below run.
            if (_fragmentManager.getFragmentManager().getFragments().size() > 0) {
                isHideToolbar = false;
                Bundle args = new Bundle();
                switch (_fragmentManager.getCurrentFragment()) {
                    // These three fall through into the open-group case unless appDisplay is
                    // "link". Example: "message" reaches NewHomeFragment with no args, "link"
                    // reaches NewHomeFragment with is_display_messaging, and any other value
                    // reaches UnionLinksV2Fragment with the provider bar shown.
                    case "com.selvevo.mobile.fragments.WaveListFragment":
                    case "com.selvevo.mobile.fragments.videocast.VideoCastFragment":
                    case "com.selvevo.mobile.fragments.MessageFragment":
                        if (appDisplay.equals("link")) {
                            args.putBoolean("is_display_messaging", true);
                            _fragmentManager.switchTo(NewHomeFragment.class, args);
                            break;
                        }
                        // otherwise handled like the open group page
                    case "com.selvevo.mobile.fragments.open_group.OpenGroupFragment":
                        if (appDisplay.equals("message")) {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        } else {
                            llPlainToolbar.setVisibility(View.GONE);
                            llSwitchProvider.setVisibility(View.VISIBLE);
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        }
                        break;
                    case "com.selvevo.mobile.fragments.MessageDetailsFragment":
                        onMessageDetailBackPressedListener.onMessageDetailBackPressed();
                        break;
                    // Secondary screens return to the layout's home: UnionLinksV2Fragment for
                    // "link", with the plain toolbar hidden, and NewHomeFragment otherwise.
                    case "com.selvevo.mobile.fragments.messages.MyChatFragment":
                    case "com.selvevo.mobile.fragments.ProfileFragment":
                    case "com.selvevo.mobile.fragments.memberbenefits.MemberBenefitsFragments":
                    case "com.selvevo.mobile.promotions.PromotionsFragment":
                    case "com.selvevo.mobile.fragments.channels_group.ChannelsGroupFragment":
                        if (appDisplay.equals("link")) {
                            llPlainToolbar.setVisibility(View.GONE);
                            llSwitchProvider.setVisibility(View.VISIBLE);
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        } else {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        }
                        break;
                    // Top-level screens arm the exit instead of navigating: UnionLinksV2Fragment
                    // in "link" and NewHomeFragment in "message". The toast below then asks for a
                    // second press.
                    case "com.selvevo.mobile.fragments.unionlinks.v2.UnionLinksV2Fragment":
                        if (appDisplay.equals("link")) {
                            isDoubleBackPressedShow = true;
                        } else {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        }
                        break;
                    // Outside "message", NewHomeFragment is not the root, so back locks the
                    // drawer, switches to the bottom-bar layout and returns to
                    // UnionLinksV2Fragment.
                    case "com.selvevo.mobile.fragments.home.NewHomeFragment":
                        isNewHomeFrag = false;
                        if (appDisplay.equals("message")) {
                            isDoubleBackPressedShow = true;
                        } else {
                            hideLinksInDrawer();
                            llPlainToolbar.setVisibility(View.GONE);
                            llSwitchProvider.setVisibility(View.VISIBLE);
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        }
                        break;
                    // Leaving playback depends on isFromFeed. From the feed it returns to
                    // NewHomeFragment, with is_display_messaging outside "message"; otherwise it
                    // returns to WaveListFragment.
                    case "com.selvevo.mobile.fragments.PlayWaveFragment":
                        isVocastPlayerActive = false;
                        if (PlayWaveFragment.isFromFeed) {
                            if (appDisplay.equals("message")) {
                                _fragmentManager.switchTo(NewHomeFragment.class, args);
                            } else {
                                args.putBoolean("is_display_messaging", true);
                                _fragmentManager.switchTo(NewHomeFragment.class, args);
                            }
                        } else {
                            _fragmentManager.switchTo(WaveListFragment.class, null);
                        }
                        break;
                    // Unlisted screens toggle the drawer unless isHideToolbar is set.
                    default:
                        if (!isHideToolbar)
                            toggleNavigation();
                        break;
                }

                // Only the message layout adjusts the chrome after routing. The drawer lock is set
                // to unlocked after either branch, including after disableDrawerHideToolbar.
                if (appDisplay.equals("message")) {
                    if (!isHideToolbar) {
                        drawerLayout.closeDrawer(Gravity.START);
                        appBarLayout.setVisibility(View.VISIBLE);
                    } else disableDrawerHideToolbar();

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

            }
        }
        // Shown only on the press that armed the exit; the finishing press returned earlier.
        if (isDoubleBackPressedShow) {

            toast = Toast.makeText(MainActivity.this, "Tap again to exit", Toast.LENGTH_SHORT);
            toast.show();
        }
        // Every press that reaches here schedules a reset. Example: back on the home screen at 0
        // ms arms the exit, and a second back at 1500 ms finishes. A second back at 2500 ms
        // instead finds the flag cleared and arms it again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            isDoubleBackPressedShow = false;
        }, 2000);
    }

    public interface OnMessageDetailBackPressedListener {
        void onMessageDetailBackPressed();
    }

    /**
     * Counterpart to the closed locks set by hideLinksInDrawer and disableDrawerHideToolbar.
     */
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Last translation used by the TranslateAnimation branch, so each frame animates from where
     * the previous one ended.
     */
    private float _lastTranslate = 0.0f;

    /**
     * Syncing again after restore lets the toggle's indicator match a drawer that was restored
     * open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Filled only by onServiceConnected and stays null until a connection delivers a binder.
     */
    private VoboAidlInterface binder = null;
    private Intent serviceIntent;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the IBinder in the AIDL proxy, or returns the local object when the
        // service runs in the same process.
        binder = VoboAidlInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Dispatches on view id. Audio, message and connect follow the drawer rows' rule: they open
     * their own screen in "message" or with the plain toolbar visible, and otherwise open
     * NewHomeFragment in messaging mode.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_open_groups:
                _fragmentManager.switchTo(OpenGroupFragment.class, null);
                break;
            // Tapping the plain toolbar returns to UnionLinksV2Fragment and swaps the plain
            // toolbar for the provider bar. In "link" it also switches to the bottom-bar layout
            // with the drawer locked.
            case R.id.ll_plain_toolbar:
                isNewHomeFrag = false;
                if (appDisplay.equals("link")) {
                    hideLinksInDrawer();
                }
                llPlainToolbar.setVisibility(View.GONE);
                llSwitchProvider.setVisibility(View.VISIBLE);
                _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                 break;
            // Passes the saved provider list from the database to ChannelsGroupFragment.
            // getCurrentContentProvider may replace this button's listener with a Home action,
            // which reinstalls this handler after it runs.
            case R.id.btn_switch_provider:
                isRedirecting = true;
                ArrayList<String> saved_providers = ((AppController) MainActivity.getInstance().getApplication()).getDbAccess().getSavedProviders();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("saved_providers", saved_providers);
                _fragmentManager.switchTo(ChannelsGroupFragment.class, bundle);
                break;
            case R.id.iv_connect:
                if (appDisplay.equals("message") || llPlainToolbar.getVisibility() == View.VISIBLE) {
                    _fragmentManager.switchTo(VideoCastFragment.class, null);
                } else {
                    showToolbar();
                    Bundle args = new Bundle();
                    args.putBoolean("is_display_messaging", true);
                    _fragmentManager.switchTo(NewHomeFragment.class, args);
                }
                break;
            case R.id.iv_account:
                if (userID.equals("66c4d55e4ec109087951b289") || userID.equals("6494d84ca2291f73092f0c6d") || userID.equals("61d3dc338c4f090018f1371f") ||
                        userID.equals("61d3dc338c4f090018f1371f") || userID.equals("61d55d50218d7490cc207dac") || userID.equals("61d55cb0218d7490cc207da1")
                        || userID.equals("61d5588c218d7490cc207d90") || userID.equals("663cfe346c1a0ac2cf8454e5")|| userID.equals("663cfe756c1a0ac2cf8454e6")) {
                    openRegistrationPage();
                } else {
                    _fragmentManager.switchTo(ProfileFragment.class, null);
                }
                break;

            case R.id.iv_channels:
                _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                break;

            case R.id.iv_gear:
                _fragmentManager.switchTo(MemberBenefitsFragments.class, null);
                break;
               
            case R.id.iv_phone:
                _fragmentManager.switchTo(MyChatFragment.class, null);
                break;

            case R.id.rl_audio:
                if (appDisplay.equals("message") || llPlainToolbar.getVisibility() == View.VISIBLE) {
                    _fragmentManager.switchTo(WaveListFragment.class,  null);
                } else {
                    showToolbar();
                    Bundle args = new Bundle();
                    args.putBoolean("is_display_messaging", true);
                    _fragmentManager.switchTo(NewHomeFragment.class, args);
                }
                break;

            case R.id.rl_message:
                if (appDisplay.equals("message") || llPlainToolbar.getVisibility() == View.VISIBLE) {
                    _fragmentManager.switchTo(MessageFragment.class, null);
                } else {
                    showToolbar();
                    Bundle args = new Bundle();
                    args.putBoolean("is_display_messaging", true);
                    _fragmentManager.switchTo(NewHomeFragment.class, args);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Posts the drawer close to the current thread's looper, so it runs after the click handler
     * and the fragment switch have returned.
     */
    private void setSelected(int position, int screen) {

        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(drawerListView);
            }

        });
    }

    /**
     * openNavigation hides the app bar before opening. closeNavigation restores it through
     * showToolbar before closing. toggleNavigation picks one by whether the START drawer is open.
     */
    public void openNavigation() {
        hideToolbar(true);
        drawerLayout.openDrawer(drawerListView);
    }

    public void closeNavigation() {
        showToolbar();
        drawerLayout.closeDrawer(drawerListView);
    }

    public void toggleNavigation() {
        Log.d(TAG, "toggleNavigation: ");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeNavigation();
        } else {
            openNavigation();
        }
    }
    /**
     * Tries a direct link first: if DeepLinkParser finds a user id, registration opens at once and
     * Firebase is not asked. Otherwise Firebase Dynamic Links resolves the intent asynchronously,
     * and its uid query parameter leads to registration. Every outcome with no id calls
     * Commons.hideProgressDialog. Both listeners are bound to this activity, so they are dropped
     * when it stops.
     */
    private void handleDeepLink(Intent intent) {
        Log.d(TAG, "Handling potential deep link");
        
        // First try using our custom DeepLinkParser
        DeepLinkParser parser = new DeepLinkParser(intent);
        String userId = parser.parseUserId();
        
        if (userId != null) {
            Log.d(TAG, "Found user ID from deep link: " + userId);
            redirectToRegistration(userId);
            return;
        }
        
        // If the custom parser didn't find an ID, try Firebase Dynamic Links
        Log.d(TAG, "No direct deep link, checking Firebase Dynamic Links");
        
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this, pendingDynamicLinkData -> {
                // Example: a resolved link carrying uid=abc calls redirectToRegistration("abc"),
                // while a link without uid only hides the progress dialog.
                if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    Log.d(TAG, "Found Firebase Dynamic Link: " + deepLink);
                    
                    // Extract the ID parameter
                    String idFromDynamicLink = deepLink.getQueryParameter("uid");
                    Log.d(TAG, "User ID from Firebase Dynamic Link: " + idFromDynamicLink);
                    
                    if (idFromDynamicLink != null) {
                        redirectToRegistration(idFromDynamicLink);
                    } else {
                        Commons.hideProgressDialog();
                    }
                } else {
                    Log.d(TAG, "No Firebase Dynamic Link found");
                    Commons.hideProgressDialog();
                }
            })
            .addOnFailureListener(this, e -> {
                Log.e(TAG, "Failed to get Firebase Dynamic Link: " + e.getMessage(), e);
                Commons.hideProgressDialog();
            });
    }
    /**
     * setIntent keeps getIntent current. handleDeepLink looks for a direct link and then for a
     * Firebase Dynamic Link, so each intent reaches redirectToRegistration at most once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Set the new intent as the activity's intent
        setIntent(intent);
        
        // Handle direct deep links and Firebase Dynamic Links
        handleDeepLink(intent);

        // A registration return only shows the layout's home screen; the notification extras below
        // are not read in this case.
        if (intent.hasExtra("is_register")) {
            Log.d(TAG, "onNewIntent: is_register = " + appDisplay);
            if (appDisplay.equals("message")) {
                _fragmentManager.switchTo(NewHomeFragment.class, null);
            } else {
                Log.d(TAG, "onNewIntent: displaying UnionLinksV2Fragment");
                _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
            }

        } else {
            Bundle bundle = new Bundle();

            // Notification extras are read up front; each missing boolean defaults to false and
            // each missing string to null.
            boolean isAppStarted = AppController.getInstance().isAppStarted;
            boolean openVideoFragment = intent.getBooleanExtra("com.selvevo.mobile.OPEN_VIDEO", false);

            String videoData = intent.getStringExtra("com.selvevo.mobile.VIDEO_DATA_URL");
            boolean openMessageFragment = intent.getBooleanExtra("com.selvevo.mobile.OPEN_MESSAGE", false);
            String messageID = intent.getStringExtra("com.selvevo.mobile.MESSAGE_ID");
            boolean openVocastFragment = intent.getBooleanExtra("com.selvevo.mobile.OPEN_VOCAST", false);
            boolean openDiscount = intent.getBooleanExtra("com.selvevo.mobile.OPEN_DISCOUNT", false);
            boolean openAward = intent.getBooleanExtra("com.selvevo.mobile.OPEN_AWARD", false);
            String vocastUrl = intent.getStringExtra("com.selvevo.mobile.DATA_URL");
            // -1 means no notification to cancel.
            int notificationId = intent.getIntExtra("notification_id", -1);
            boolean openVocastChat = intent.getBooleanExtra("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE", false);
            boolean imIsGroup = intent.getBooleanExtra("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP", false);
            String imGroupData = intent.getStringExtra("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA");
            String imUserData = intent.getStringExtra("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA");

            Log.d(TAG, "onNewIntent: isAppStarted = " + isAppStarted);
            // APP IS NOT STARTED
            if (!isAppStarted) {
                // The common extras are copied on every path; each branch then adds its
                // redirection bundle through putExtras.
                Intent splashIntent = new Intent(this, SplashActivity.class);

                splashIntent.putExtra("com.selvevo.mobile.OPEN_MESSAGE", openMessageFragment);
                splashIntent.putExtra("com.selvevo.mobile.MESSAGE_ID", messageID);
                splashIntent.putExtra("com.selvevo.mobile.OPEN_VOCAST", openVocastFragment);

                splashIntent.putExtra("com.selvevo.mobile.DATA_URL", vocastUrl);
                splashIntent.putExtra("com.selvevo.mobile.VIDEO_DATA_URL", videoData);
                splashIntent.putExtra("com.selvevo.mobile.OPEN_VIDEO", openVideoFragment);
                splashIntent.putExtra("notification_id", notificationId);

                if (openVocastFragment) {
                    bundle.putString("redirection", "vocast");
                    splashIntent.putExtras(bundle);
                    startActivity(splashIntent);
                    finish();
                } else if (openMessageFragment) {
                    bundle.putString("redirection", "message");
                    splashIntent.putExtras(bundle);
                    startActivity(splashIntent);
                    finish();
                } else if (openDiscount || openAward) {
                    bundle.putString("redirection", "browser");

                    splashIntent.putExtra("com.selvevo.mobile.OPEN_DISCOUNT", openDiscount);
                    splashIntent.putExtra("com.selvevo.mobile.OPEN_AWARD", openAward);
                    splashIntent.putExtra("url", intent.getStringExtra("url"));
                    splashIntent.putExtras(bundle);
                    startActivity(splashIntent);
                    finish();
                } else if (openVideoFragment) {
                    bundle.putString("redirection", "video");
                    splashIntent.putExtras(bundle);
                    startActivity(splashIntent);
                    finish();
                } else if (openVocastChat) {
                    bundle.putString("redirection", "chat");
                    splashIntent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE", openVocastChat);
                    splashIntent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP", imIsGroup);
                    splashIntent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA", imGroupData);
                    splashIntent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA", imUserData);
                    splashIntent.putExtras(bundle);
                    startActivity(splashIntent);
                    finish();
                }
            } else {
                // Once the app has started, an explicit redirection other than "browser" wins. An
                // empty value is filled from the flags in the order audio, message, video. A value
                // matching none of the four cases only wakes the screen. "browser" goes to the
                // else branch, where the discount and award flags open the url.
                Bundle savedExtras = intent.getExtras();
                if (savedExtras != null && savedExtras.containsKey("redirection") && !savedExtras.getString("redirection").equals("browser")) {
                    String redirection = savedExtras.getString("redirection");
                    if (redirection == null || redirection.isEmpty()) {
                        if (openVocastFragment) {
                            redirection = "vocast";
                        } else if (openMessageFragment) {
                            redirection = "message";
                        } else if (openVideoFragment) {
                            redirection = "video";
                        }
                    }
                    Log.d(TAG, "onNewIntent: appDisplay has redirection = " + appDisplay);
                    Log.d(TAG, "onNewIntent: redirection = " + redirection);
                    if (redirection != null && !redirection.isEmpty()) {
                        Commons.turnOnScreen(this);
                        switch (redirection) {
                            case "vocast":
                                savedExtras.putString("com.selvevo.mobile.DATA_URL", vocastUrl);
                                savedExtras.putBoolean("com.selvevo.mobile.VOCAST_FROM_NOTIFICATION", true);
                                savedExtras.putString("com.selvevo.mobile.MESSAGE_ID", messageID);
                                _fragmentManager.switchTo(WaveListFragment.class, savedExtras);
                                break;
                            case "video":
                                savedExtras.putString("com.selvevo.mobile.VIDEO_DATA_URL", vocastUrl);
                                savedExtras.putBoolean("com.selvevo.mobile.VIDEO_FROM_NOTIFICATION", true);
                                savedExtras.putString("com.selvevo.mobile.MESSAGE_ID", messageID);
                                _fragmentManager.switchTo(VideoCastFragment.class, savedExtras);
                                break;
                            case "message":
                                savedExtras.putString("com.selvevo.mobile.MESSAGE_ID", messageID);
                                savedExtras.putBoolean("com.selvevo.mobile.MESSAGE_FROM_NOTIFICATION", true);
                                // When messageCallback is set and the id is non-empty, the list is
                                // refreshed before the message screen opens.
                                if (messageCallback != null && messageID != null && !messageID.isEmpty()) {
                                    messageCallback.updateMessageList(messageID, notificationId);
                                }
                                _fragmentManager.switchTo(MessageFragment.class, savedExtras);
                                break;
                            case "chat":
                                savedExtras.putBoolean("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE", openVocastChat);
                                savedExtras.putBoolean("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP", imIsGroup);
                                savedExtras.putString("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA", imGroupData);
                                savedExtras.putString("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA", imUserData);
                                _fragmentManager.switchTo(MyChatFragment.class, savedExtras);
                                break;
                        }
                    } else {
                        Commons.turnOnScreen(this);
                        if (appDisplay.equals("message")) {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        } else {
                            Log.d(TAG, "onNewIntent: Displaying unionLinksV2Fragment");
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        }
                    }
                } else {
                    Bundle args = new Bundle();
                    Log.d(TAG, "openVocastFragment: " + openVocastFragment);
                    Log.d(TAG, "openMessageFragment: " + openMessageFragment);
                    Log.d(TAG, "openDiscount: " + openDiscount);
                    Log.d(TAG, "openAward: " + openAward);
                    Log.d(TAG, "openVideoFragment: " + openVideoFragment);
                    if (openVocastFragment) {

                        args.putString("com.selvevo.mobile.DATA_URL", vocastUrl);
                        args.putBoolean("com.selvevo.mobile.VOCAST_FROM_NOTIFICATION", true);
                        args.putString("com.selvevo.mobile.MESSAGE_ID", messageID);

                        _fragmentManager.switchTo(WaveListFragment.class, args);
                    } else if (openMessageFragment) {
                        args.putString("com.selvevo.mobile.MESSAGE_ID", messageID);
                        args.putBoolean("com.selvevo.mobile.MESSAGE_FROM_NOTIFICATION", true);
                        if (messageCallback != null && messageID != null && !messageID.isEmpty()) {
                            messageCallback.updateMessageList(messageID, notificationId);
                        }
                        _fragmentManager.switchTo(MessageFragment.class, args);
                    } else if (openDiscount || openAward) {
                        if (appDisplay.equals("message")) {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        } else {
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        }
                        // The home screen is switched first, then the url opens in an outside
                        // activity through ACTION_VIEW; a null or empty url leaves only the home
                        // screen.
                        String url = intent.getStringExtra("url");
                        if (url != null && !url.isEmpty()) {
                            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(openLink);
                        }
                    } else if (openVideoFragment) {
                        args.putString("com.selvevo.mobile.VIDEO_DATA_URL", vocastUrl);
                        args.putBoolean("com.selvevo.mobile.VIDEO_FROM_NOTIFICATION", true);
                        args.putString("com.selvevo.mobile.MESSAGE_ID", messageID);
                        _fragmentManager.switchTo(VideoCastFragment.class, args);
                    } else if (openVocastChat) {
                        args.putBoolean("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE", openVocastChat);
                        args.putBoolean("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP", imIsGroup);
                        args.putString("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA", imGroupData);
                        args.putString("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA", imUserData);
                        _fragmentManager.switchTo(MyChatFragment.class, args);
                    } else {
                        Log.d(TAG, "onNewIntent: appDisplay = " + appDisplay);
                        if (appDisplay.equals("message")) {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        } else {
                            Log.d(TAG, "onNewIntent: displaying UnionLinksV2Fragment");
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the app bar in every case; passing false also hides the provider bar. openNavigation
     * and the opening drawer slide pass true, so the provider bar keeps its state.
     */
    public void hideToolbar(boolean hideToolbar) {
        if(!hideToolbar) hideSwitchProvider();
        appBarLayout.setVisibility(View.GONE);
    }

    /**
     * Full-screen mode: hides the provider bar, bottom bar and app bar, and locks the drawer
     * closed.
     */
    public void disableDrawerHideToolbar() {
        hideSwitchProvider();
        clBottomNav.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Sets isNewHomeFrag, so a later showToolbar in the link layout keeps the drawer unlocked and
     * the provider bar shown.
     */
    public void displayMessageMenuOnly() {
        ivPhone.setVisibility(View.GONE);
        ivGear.setVisibility(View.GONE);
        rlAccount.setVisibility(View.GONE);
        ivChannels.setVisibility(View.GONE);
        showLinksInDrawer();
        isNewHomeFrag = true;
    }

    /**
     * Resets the toggle so the navigation button shows the arrow and opens the drawer. It then
     * restores the chrome by app_display, read afresh from preferences rather than from the
     * appDisplay field; a missing app_display is treated like "message". Each call also starts a
     * member benefits request whose result decides the gear and bottom account icons.
     */
    public void showToolbar() {
        final PrefManager prefManager = new PrefManager(this);
        Log.d(TAG, "showToolbar()");
        drawerToggle.setHomeAsUpIndicator(R.mipmap.arrow_right_white);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));

        if (prefManager.contains("app_display")) {
            String app_display = prefManager.getString("app_display");
            if (app_display.equals("message")) {
                ivPhone.setVisibility(View.VISIBLE);
                rlAccount.setVisibility(View.VISIBLE);
                ivChannels.setVisibility(View.VISIBLE);
                showLinksInDrawer();

                appBarLayout.setVisibility(View.VISIBLE);
                showSwitchProvider();
            } else {
                // In the link layout, the links and provider bar show only after
                // displayMessageMenuOnly has set isNewHomeFrag; otherwise the bottom-bar layout
                // with a locked drawer stays.
                if (isNewHomeFrag) {
                    showSwitchProvider();
                    showLinksInDrawer();
                } else hideLinksInDrawer();
            }
        } else {
            ivPhone.setVisibility(View.VISIBLE);
            rlAccount.setVisibility(View.VISIBLE);
            ivChannels.setVisibility(View.VISIBLE);
            showLinksInDrawer();

            appBarLayout.setVisibility(View.VISIBLE);
            showSwitchProvider();
        }

        new MemberBenefitsPresenter(this, new MemberBenefitsPresenter.OnMemberBenefitsResponseListener() {
            @Override
            public void onSuccessResponse(List<MemberBenefit> memberBenefit, String failedMessage) {
                // An empty list shows both the gear and the bottom account icon. A non-empty list
                // shows the gear in "message", the bottom account icon in other layouts, and both
                // when app_display is absent. A failure hides only the gear.
                boolean isListNotEmpty = memberBenefit.size() > 0;
                if (!isListNotEmpty) {
                    ivGear.setVisibility(View.VISIBLE);
                    ivBtmAccount.setVisibility(View.VISIBLE);
                } else {
                    if (prefManager.contains("app_display")) {
                        String app_display = prefManager.getString("app_display");
                        if (app_display.equals("message")) {
                            if (isListNotEmpty) {
                                ivGear.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (isListNotEmpty) {
                                ivBtmAccount.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (isListNotEmpty) {
                            ivGear.setVisibility(View.VISIBLE);
                            ivBtmAccount.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailedResponse(String failedMessage) {
                ivGear.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chooses the startup layout. "message" or a missing app_display unlocks the drawer with the
     * app bar shown; any other value shows the bottom bar with the drawer locked.
     */
    private void initDrawerVisibility() {
        final PrefManager prefManager = new PrefManager(this);
        Log.d(TAG, "initDrawerVisibility()");
        if (prefManager.contains("app_display")) {
            String app_display = prefManager.getString("app_display");
            if (app_display.equals("message")) {
                showLinksInDrawer();
            } else {
                hideLinksInDrawer();
            }
        } else showLinksInDrawer();
    }

    /**
     * hideLinksInDrawer and showLinksInDrawer set the same three views, so whichever runs last
     * decides the layout.
     */
    private void hideLinksInDrawer() {
        appBarLayout.setVisibility(View.GONE);
        clBottomNav.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void showLinksInDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        appBarLayout.setVisibility(View.VISIBLE);
        clBottomNav.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every badge from saved preference counters, then reinstalls
     * contentProviderMessageListener. The total badge adds the audio, message and video counts;
     * the chat count is shown separately.
     */
    public void setBadgeCounter() {
       int saveChatMsgCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_CHAT_MSG_CNTR");
        Log.d("updateChatCounter chatMSG count", String.valueOf(saveChatMsgCounter));
        // A positive chat count shows in both the bottom-bar and the top chat counters. In "link"
        // while NewHomeFragment is current, both are hidden regardless of the count.
        if (saveChatMsgCounter > 0) {
            tvChatMsgCount.setVisibility(View.VISIBLE);
            tvChatMsgCount.setText(String.valueOf(saveChatMsgCounter));
            tvChatMessageBadgeCounter.setVisibility(View.VISIBLE);
            tvChatMessageBadgeCounter.setText(String.valueOf(saveChatMsgCounter));
        }
        else  {
            tvChatMsgCount.setVisibility(View.GONE);
            tvChatMessageBadgeCounter.setVisibility(View.GONE);
        }
        Log.d("updateChatCounter chatMSG count", appDisplay);
        if (appDisplay.equals("link")){
            if (_fragmentManager != null) {
                if (Objects.equals(_fragmentManager.getCurrentFragment(), "com.selvevo.mobile.fragments.home.NewHomeFragment")) {
                    tvChatMsgCount.setVisibility(View.GONE);
                    tvChatMessageBadgeCounter.setVisibility(View.GONE);
                }
            }
        }
        int totalAudioCount = 0;
        int getVocastCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_VOCAST_COUNTER");
        Log.d(TAG, "audioCount: " + getVocastCounter);
        totalAudioCount += getVocastCounter;

        if (getVocastCounter <= 0) {
            tvAudioBadgeCounter.setVisibility(View.GONE);
        } else {
            tvAudioBadgeCounter.setVisibility(View.VISIBLE);
            tvAudioBadgeCounter.setText(String.valueOf(getVocastCounter));
        }

        // Example: audio 2, message 3 and video 0 give a total of 5, with the video badge hidden.
        int totalMsgCount = totalAudioCount;
        int getMsgCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_MSG_COUNTER");
        Log.d(TAG, "messageCount: " + getMsgCounter);
        totalMsgCount += getMsgCounter;

        if (getMsgCounter <= 0) {
            tvMessageBadgeCounter.setVisibility(View.GONE);
        } else {
            tvMessageBadgeCounter.setVisibility(View.VISIBLE);
            tvMessageBadgeCounter.setText(String.valueOf(getMsgCounter));
        }

        // SAVED VIDEO MESSAGES
        int getVideoMsgCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.save_video_counter");
        Log.d(TAG, "videoCount: " + getVideoMsgCounter);
        totalMsgCount += getVideoMsgCounter;
        if (getVideoMsgCounter <= 0) {
            tvVideoBadgeCounter.setVisibility(View.GONE);
        } else {
            tvVideoBadgeCounter.setVisibility(View.VISIBLE);
            tvVideoBadgeCounter.setText(String.valueOf(getVideoMsgCounter));
        }

        Log.d(TAG, "totalMsgCount: " + totalMsgCount);
        if (totalMsgCount > 0) {
            tvTotalMsgCounter.setVisibility(View.VISIBLE);
            tvTotalMsgCounter.setText(String.valueOf(totalMsgCount));
        } else {
            tvTotalMsgCounter.setVisibility(View.GONE);
        }

        // SAVED AWARDS
        int getSavedAwardsCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_AWARDS");

        // SAVED DISCOUNT
        int getSavedDiscountCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_DISCOUNTS");

        // Unread awards and unread discounts are each the saved total minus the database's read
        // count, and the two are summed. Example: awards 4 with 1 read and discounts 2 with 2 read
        // show 3. When both saved totals are 0, the badge hides without querying the database.
        if (getSavedAwardsCounter > 0 || getSavedDiscountCounter > 0) {
            int unreadAWard = getSavedAwardsCounter - AppController.getInstance().getDbAccess().getReadAwardCount();
            int unreadDiscounts = getSavedDiscountCounter - AppController.getInstance().getDbAccess().getReadDiscountCount();
            int unreadCount = unreadAWard + unreadDiscounts;
            if (unreadCount > 0) {
                tvAwardsDiscountBadgeCounter.setVisibility(View.VISIBLE);
                tvAwardsDiscountBadgeCounter.setText(String.valueOf(unreadCount));
            } else {
                tvAwardsDiscountBadgeCounter.setVisibility(View.GONE);
            }
        } else {
            tvAwardsDiscountBadgeCounter.setVisibility(View.GONE);
        }

        // Flags are tested in the order chat, video, tcVobo, then plain message, so a notice
        // flagged as both chat and video updates only the chat counter.
        contentProviderMessageListener = (tcVobo, isVideoUpdate, tcp, message_id, displayUrl, notifId, isChat) -> {
            Log.d("contentProviderMessageListener", String.valueOf(tcp));

            if(isChat){
                updateChatCounter(tcp);
            } else if(isVideoUpdate){
                updateVideoCounter(tcp, displayUrl, message_id);
            }else if(tcVobo){
                updateVocastCounter(tcp, displayUrl, message_id);
            } else {
                updateMessageCounter(tcp, message_id, notifId);
            }

        };
    }

    /**
     * Returns early if called before onCreate has found the badge. Unlike setBadgeCounter, it adds
     * the two saved totals without subtracting read counts, so awards 4 and discounts 2 show 6.
     * The drawer adapter is refreshed after the badge is set.
     */
    public void updateDiscountCounter() {
        if (tvAwardsDiscountBadgeCounter == null) return;

        // SAVED AWARDS
        int getSavedAwardsCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_AWARDS");

        // SAVED DISCOUNT
        int getSavedDiscountCounter = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_DISCOUNTS");

        if (getSavedAwardsCounter > 0 || getSavedDiscountCounter > 0) {
            int unreadCount = getSavedAwardsCounter + getSavedDiscountCounter;
            if (unreadCount > 0) {
                tvAwardsDiscountBadgeCounter.setVisibility(View.VISIBLE);
                tvAwardsDiscountBadgeCounter.setText(String.valueOf(unreadCount));
            } else {
                tvAwardsDiscountBadgeCounter.setVisibility(View.GONE);
            }
        } else {
            tvAwardsDiscountBadgeCounter.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With a message id, a registered messageCallback refreshes the list. Without a callback, the
     * screen wakes and the notification is cancelled unless its id is -1. The badge is then set
     * from tcp, but the closing setBadgeCounter reapplies its visibility from the saved message
     * counter.
     */
    public void updateMessageCounter(int tcp, String messageID, int notifId) {
        if (messageID != null) {
            if (messageCallback != null) {
                messageCallback.updateMessageList(messageID, notifId);
            } else {
                Commons.turnOnScreen(this);

                Bundle bundle = new Bundle();
                bundle.putString("com.selvevo.mobile.MESSAGE_ID", messageID);
                bundle.putBoolean("com.selvevo.mobile.MESSAGE_FROM_NOTIFICATION", true);
                if (notifId != -1) {
                    NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNM.cancel(notifId);
                }
            }
        }

        if (tcp <= 0) {
            tvMessageBadgeCounter.setVisibility(View.GONE);
        } else {
            tvMessageBadgeCounter.setVisibility(View.VISIBLE);
        }

        tvMessageBadgeCounter.setText(String.valueOf(tcp));
        adapter.notifyDataSetChanged();

        setBadgeCounter();
    }

    /**
     * Sets the bottom-bar chat count from tcp; setBadgeCounter then reapplies both chat counters'
     * visibility from the saved chat counter.
     */
    public void updateChatCounter(int tcp){
        if (tcp <= 0) {
            tvChatMsgCount.setVisibility(View.GONE);
        } else {
            tvChatMsgCount.setVisibility(View.VISIBLE);
        }

        tvChatMsgCount.setText(String.valueOf(tcp));

        setBadgeCounter();
    }


    /**
     * A non-empty url notifies onVocastNotifReceived and wakes the screen. The video badge then
     * follows tcp until setBadgeCounter reapplies visibility from the saved video counter.
     */
    public void updateVideoCounter(int tcp, String vocastUrl, String messageId) {
        if (vocastUrl != null && !vocastUrl.isEmpty()) {
            if (onVocastNotifReceived != null) {
                onVocastNotifReceived.onVocastReceived();
            }
            Commons.turnOnScreen(this);

            Bundle args = new Bundle();
            args.putString("com.selvevo.mobile.VIDEO_DATA_URL", vocastUrl);
            args.putBoolean("com.selvevo.mobile.VIDEO_FROM_NOTIFICATION", true);
            args.putString("com.selvevo.mobile.MESSAGE_ID", messageId);
        }

        if (tcp <= 0) {
            tvVideoBadgeCounter.setVisibility(View.GONE);
        } else {
            tvVideoBadgeCounter.setVisibility(View.VISIBLE);
        }

        tvVideoBadgeCounter.setText(String.valueOf(tcp));
        adapter.notifyDataSetChanged();

        setBadgeCounter();
    }


    /**
     * Same flow as updateVideoCounter for the audio badge, which setBadgeCounter then reapplies
     * from the saved audio counter.
     */
    public void updateVocastCounter(int tcp, String vocastUrl, String messageId) {
        if (vocastUrl != null && !vocastUrl.isEmpty()) {
            if (onVocastNotifReceived != null) {
                onVocastNotifReceived.onVocastReceived();
            }
            Commons.turnOnScreen(this);

            Bundle args = new Bundle();
            args.putString("com.selvevo.mobile.DATA_URL", vocastUrl);
            args.putBoolean("com.selvevo.mobile.VOCAST_FROM_NOTIFICATION", true);
            args.putString("com.selvevo.mobile.MESSAGE_ID", messageId);
        }

        if (tcp <= 0) {
            tvAudioBadgeCounter.setVisibility(View.GONE);
        } else {
            tvAudioBadgeCounter.setVisibility(View.VISIBLE);
        }

        tvAudioBadgeCounter.setText(String.valueOf(tcp));
        adapter.notifyDataSetChanged();

        setBadgeCounter();
    }

    public void hideSwitchProvider(){
        Log.d(TAG, "hideSwitchProvider: ");
        llSwitchProvider.setVisibility(View.GONE);
    }

    /**
     * The provider bar and the plain toolbar share a slot, so the provider bar appears only while
     * the plain toolbar is gone.
     */
    public void showSwitchProvider(){
        Log.d(TAG, "showSwitchProvider()");
        if (llPlainToolbar.getVisibility() == View.GONE) {
            Log.d(TAG, "show switch provider toolbar");
            llSwitchProvider.setVisibility(View.VISIBLE);
        }
    }

    public interface OnVocastNotifReceived {
        void onVocastReceived();
    }

    /**
     * The stored callback is called on every successful provider load in
     * getBackgroundSettingPresenter, so it has to be set before getCurrentContentProvider runs.
     */
    public void setCurrentContentProvider(GetCurrentContentProviderListener cpCallback) {
        this.updateCpCallback = cpCallback;
    }

    public interface GetCurrentContentProviderListener {
        void onGetContentProvider(ContentProvider contentProvider);
    }

    /**
     * Opens CpDetailActivity in feeds mode, passing the provider itself and using its client name
     * as the title.
     */
    private void openMoreDetails(ContentProvider contentProvider) {
        Bundle args = new Bundle();
        args.putSerializable("content_provider", contentProvider);
        args.putBoolean("feeds", true);
        args.putString("com.selvevo.mobile.CPLIST_TITLE", contentProvider.getClientName());
        Intent intent = new Intent(this, CpDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Loads the provider segments and applies the selected provider. On success the progress
     * dialog shown here is hidden by getBackgroundSettingPresenter; on failure or an empty
     * provider it is hidden here. reFetchData restarts the load with sendToPrev false. A
     * session_expired failure refreshes the token through getNewToken, whose success calls this
     * method again.
     */
    public void getCurrentContentProvider(boolean sendToPrev) {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        ArrayList<ChannelType> segmentList = new ArrayList<>();
        new ChannelsPresenter(this).getSegmentedChannels(false, segmentList, new ChannelsPresenter.OnSecondaryChannelsListener() {
            @Override
            public void onSuccessGetSecondaryChannels(boolean reFetchData, boolean isOpenGroup, ContentProvider firstProvider, ContentProvider selectedProvider, List<ChannelType> channelTypes,
                                                      List<ContentProvider> groupChannels, List<ContentProvider> channelList) {

                if (reFetchData) {
                    getCurrentContentProvider(false);
                } else {
                    if (selectedProvider != null) {

                        /**
                         * ENABLE or DISABLE in app messaging when updating current content provider in Preferences
                         * */
                        AppController.getInstance().getPrefManager().save("in_app_messaging", String.valueOf(selectedProvider.isInAppMessagingFlag()));
                        // Both flags are stored as "true" or "false" strings, the form
                        // updateToolbarColor compares against.
                        AppController.getInstance().getPrefManager().save("app_default_for_users_allow_messaging", String.valueOf(selectedProvider.isInAppMessagingFlag()));
                        AppController.getInstance().getPrefManager().save("offerClickToCall", String.valueOf(selectedProvider.isOfferClickToCall()));

                        getBackgroundSettingPresenter(selectedProvider, sendToPrev);
                        // With the app header suppressed, tapping the toolbar logo opens the
                        // provider's detail page.
                        if (selectedProvider.getSuppressAppHeader()) {
                            ivToolbarLogo.setOnClickListener(v -> {
                                openMoreDetails(selectedProvider);
                            });
                        }
                        // The switch button shows when any of the three lists has entries or the
                        // selected provider differs from the first. Example: three empty lists and
                        // matching ids hide it.
                        if (channelTypes.size() > 0 || groupChannels.size() > 0 || channelList.size() > 0 || !firstProvider.getId().equals(selectedProvider.getId())) {
                            llSwitchProviderBtn.setVisibility(View.VISIBLE);

                            new PrefManager(MainActivity.this).getString("com.selvevo.F_PROVIDER_PREF");
                            // When a provider other than the first is selected, the button becomes
                            // Home. A tap saves the first provider as current, opens
                            // NewHomeFragment, fetches header settings to restore the button
                            // label, and puts the activity's onClick back as its listener.
                            if (!Objects.equals(firstProvider.getId(), selectedProvider.getId())) {

                                llSwitchProviderBtn.setText("Home");
                                llSwitchProviderBtn.setOnClickListener(view -> {
                                    String id = firstProvider.getId();
                                    String clientName = firstProvider.getClientName();
                                    String _id = firstProvider.get_id();
                                    AppController.getInstance().getPrefManager().save("com.selvevo.F_PROVIDER_PREF", id);
                                    AppController.getInstance().getPrefManager().save("com.selvevo.F_PROVIDER_PREF_NAME", clientName);
                                    AppController.getInstance().getPrefManager().save("temp_id", _id);

                                    Bundle args = new Bundle();
                                    _fragmentManager.switchTo(NewHomeFragment.class, args, false);

                                    new BackgroundHeaderPresenter(MainActivity.this, new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
                                        @Override
                                        public void OnSuccessGetBackgroundImage(String url, String badgeUrl, String rgbCode, FeatureLink logo, String appDisplay, String logoUrl) {
                                            String openChannels = DrawerListMenu.getTitleKey(8);
                                            Log.d("Dev", String.valueOf(DrawerListMenu.menuTitles));
                                            Log.d("Dev", openChannels);
                                            if (openChannels.length() > 0) {
                                                llSwitchProviderBtn.setText(openChannels);
                                            } else llSwitchProviderBtn.setText("Channels");
                                        }

                                        @Override
                                        public void onFailedGetBackgroundImage(String failedMessage, boolean disabled, boolean isLogout) {
                                            Log.d(TAG, failedMessage);
                                            llSwitchProviderBtn.setText("Channels");
                                        }
                                    });
                                    llSwitchProviderBtn.setOnClickListener(MainActivity.this);


                                });
                            }
                        } else llSwitchProviderBtn.setVisibility(View.GONE);

                        // The open groups button follows the isOpenGroup flag from the same
                        // response.
                        if (isOpenGroup) {
                            llOpenGroups.setVisibility(View.VISIBLE);
                        } else llOpenGroups.setVisibility(View.GONE);
                    } else {
                        Commons.hideProgressDialog();
                        showMsgDialog("Empty content provider.");
                    }
                }
            }

            @Override
            public void onFailedGetSecondaryChannels(String failedMessage) {
                Commons.hideProgressDialog();
                if (failedMessage.equals("session_expired")) {
                    getNewToken();
                } else {
                    showMsgDialog(failedMessage);
                }
            }
        });
    }

    /**
     * On success, on the UI thread, it stores the layout and badge, converts the rgb code to a hex
     * color and recolors the views. It then optionally routes to the layout's home, reports the
     * provider to updateCpCallback and loads the logo. On failure the activity finishes: after the
     * dialog's button when the account is disabled, at once otherwise.
     */
    private void getBackgroundSettingPresenter(ContentProvider contentProvider, boolean sendToPreviousPage) {
        new BackgroundHeaderPresenter(this, new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String url, String badgeUrl, String rgbCode, FeatureLink logo, String appDisplay, String logoUrl) {
                MainActivity.getInstance().runOnUiThread(() -> {
                    Commons.hideProgressDialog();

                    featureLink = logo;
                    // app_display is saved to both preferences and the field, so showToolbar,
                    // which reads preferences, sees the new layout.
                    new PrefManager(MainActivity.this).save("app_display", appDisplay);
                    MainActivity.this.appDisplay = appDisplay;
                    MainActivity.this.badgeUrl = badgeUrl;


                    // Example: "rgb(26,43,60)" gives "26,43,60", then 26, 43 and 60, then
                    // "#1a2b3c". Parts go to Integer.parseInt untrimmed, so a space after a comma,
                    // fewer than three parts, or no parentheses at all throw
                    // NumberFormatException. Components above 255 would give more than six hex
                    // digits.
                    String[] rgbArrays = getRgbCodeInsideParethesis(rgbCode).split(",");

                    int r = Integer.parseInt(rgbArrays[0]);
                    int g = Integer.parseInt(rgbArrays[1]);
                    int b = Integer.parseInt(rgbArrays[2]);

                    toolbarHexColor = String.format("#%02x%02x%02x", r, g, b);

                    updateToolbarColor();

                    // sendToPreviousPage true leaves the current screen in place; false shows the
                    // chrome and opens the layout's home screen.
                    if (!sendToPreviousPage) {
                        showToolbar();
                        if (appDisplay.equals("message")) {
                            _fragmentManager.switchTo(NewHomeFragment.class, null);
                        } else {
                            hideLinksInDrawer();
                            _fragmentManager.switchTo(UnionLinksV2Fragment.class, null);
                        }
                    }

                    updateCpCallback.onGetContentProvider(contentProvider);

                    Log.d(TAG, "Update toolbarlogo: " + logoUrl);
                    updateToolbarLogo(logoUrl);
                });
            }

            @Override
            public void onFailedGetBackgroundImage(String failedMessage, boolean disabled, boolean isLogout) {

                MainActivity.getInstance().runOnUiThread(() -> {
                    Commons.hideProgressDialog();

                    if (disabled) {
                        Commons.getMessageDialog(MainActivity.this, "Alert", failedMessage, (dialogInterface, i) -> finish()).show();
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Picasso loads the logo asynchronously with the splash mockup as placeholder; a null or empty
     * url keeps the current logo.
     */
    private void updateToolbarLogo(String logoUrl) {
        if (logoUrl != null && !logoUrl.isEmpty()) {
            Picasso.get().load(logoUrl)
                    .placeholder(R.drawable.vobo_splash_mockup)
                    .into(ivToolbarLogo);
        }
    }

    /**
     * Returns the text inside the first pair of parentheses, or an empty string when there is
     * none. The loop stops after one match, so "a(1,2,3)(4,5,6)" gives "1,2,3".
     */
    private String getRgbCodeInsideParethesis(String string) {
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
        Matcher matcher = pattern.matcher(string);
        String stringBetweenParenthesis = "";
        while (matcher.find()) {
            stringBetweenParenthesis = matcher.group(1);
            break;
        }
        return stringBetweenParenthesis;
    }

    /**
     * A successful token refresh retries getCurrentContentProvider(false). A logout failure clears
     * the database and preferences and opens RegisterActivity after the dialog; any other failure
     * finishes after the dialog. A required update goes to showUpdateAppDialog.
     */
    private void getNewToken() {
        new RequestTokenPresenter(this, new RequestTokenPresenter.OnGetAuthTokenListener() {
            @Override
            public void onSuccessGetToken() {
                getCurrentContentProvider(false);
            }

            @Override
            public void onFailedGetToken(String failedMessage, boolean disabled, boolean isLogout) {

                if (isLogout) {
                    Commons.getMessageDialog(MainActivity.this, "Alert", failedMessage, (dialogInterface, i) -> {
                        AppController.getInstance().getDbAccess().clearData();
                        new PrefManager(MainActivity.this).clearPref();
                        startActivity(new Intent(MainActivity.this, RegisterActivity.class));
                        finish();
                    }).show();
                } else {
                    Commons.getMessageDialog(MainActivity.this, "Alert", failedMessage, (dialogInterface, i) -> {
                        finish();
                    }).show();
                }

            }

            @Override
            public void onUpdateApp(String msg, String updateUrl) {
                showUpdateAppDialog(msg, updateUrl);
            }
        });
    }

    /**
     * Either dialog finishes the activity from its button; with a url, the store page opens first.
     */
    public void showUpdateAppDialog(String msg, String appUrl) {
        if (appUrl != null && !appUrl.isEmpty()) {
            Commons.getMessageDialog(this, "Alert", msg, (dialogInterface, i) -> {
                Commons.goToPlayStoreGetLatestVersion(MainActivity.this, appUrl);
                finish();
            }).show();
        } else {
            Commons.getMessageDialog(this, "Alert", "App link to playstore is not yet added.", (dialogInterface, i) -> finish()).show();
        }
    }

    /**
     * Starts RegisterActivity directly with the user id. Unlike openRegistrationPage it does not
     * use registrationLauncher, so no icon change follows, and this activity stays open.
     */
    public void redirectToRegistration(String userId) {
        Log.d(TAG, "Redirecting to registration with user ID: " + userId);
        Intent toRegistration = new Intent(this, RegisterActivity.class);
        toRegistration.putExtra("userID", userId);
        startActivity(toRegistration);
    }

    /**
     * Alert with an empty button handler, using getInstance as the context.
     */
    public void showMsgDialog(String msg) {
        Commons.displayAlertDialog(MainActivity.getInstance(), "Alert", msg, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Hides the five section badges; the total counter and the bottom-bar chat count keep their
     * state.
     */
    public void hideCounters() {
        tvAudioBadgeCounter.setVisibility(View.GONE);
        tvMessageBadgeCounter.setVisibility(View.GONE);
        tvChatMessageBadgeCounter.setVisibility(View.GONE);
        tvAwardsDiscountBadgeCounter.setVisibility(View.GONE);
        tvVideoBadgeCounter.setVisibility(View.GONE);
    }

    /**
     * Called only for configuration changes the activity is declared to handle itself. The toggle
     * is notified first. Landscape adds full screen, portrait clears it, and any other orientation
     * leaves the window flags alone.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        final int orientation = newConfig.orientation;
        drawerToggle.onConfigurationChanged(newConfig);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Syncs the locally saved required profile fields with the server profile and shows the
     * profile marker while any remain. With fields present, saved names missing from the profile
     * are removed and fields with empty values are saved; with none, all saved names are removed.
     * Example: saved {B} and a profile field A with no value leave saved {A} and show the marker.
     * A failed fetch changes nothing.
     */
    public void checkIfHasAddedNewCRF() {

        new UserProfilePresenter(this).getProfile(new UserProfilePresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(UserInfo userInfo) {
                List<ProfileCustomFieldBody> customFields = userInfo.getCustomFields();
                boolean is_deleted = false;

                if (customFields != null && customFields.size() > 0) {
                    is_deleted = false;

                    checkIfCfExisted(is_deleted, customFields);

                    for (ProfileCustomFieldBody customField : customFields) {
                        if (customField.getValues().isEmpty()) {

                            Log.d("main_act", "Saving New CRF Field = " + customField.getFieldName() + " // is required = " + customField.isRequired());
                            AppController.getInstance().getDbAccess().saveCrfFields(customField.getFieldName(), customField.isRequired());

                        }
                    }
                } else {
                    is_deleted = true;
                    checkIfCfExisted(is_deleted, customFields);
                }

                List<String> savedCrfList = AppController.getInstance().getDbAccess().getAllCrfField();
                Log.d("main_act", "CRF Field counts = " + savedCrfList.size());

                if (savedCrfList.size() > 0) {
                    highLightProfileButton();
                } else {
                    removeHighLightProfileButton();
                }
            }

            @Override
            public void onFailedGetProfile(String errorMessage) {

            }
        });
    }

    /**
     * When is_deleted is true, customFields is not read, so it may be null. Otherwise each saved
     * name is kept only if some profile field has the same name.
     */
    private void checkIfCfExisted(boolean is_deleted, List<ProfileCustomFieldBody> customFields) {

        List<String> savedCrfList = AppController.getInstance().getDbAccess().getAllCrfField();

        for (String saveCrfFieldName : savedCrfList) {

            if (is_deleted) {
                AppController.getInstance().getDbAccess().deleteCrfField(saveCrfFieldName);
            } else {
                boolean deleteThisField = true;
                for (ProfileCustomFieldBody profileCustomFieldBody : customFields) {
                    if (saveCrfFieldName.equals(profileCustomFieldBody.getFieldName())) {
                        deleteThisField = false;
                        break;
                    }
                }

                if (deleteThisField) {
                    Log.d("main_act", "REMOVING = " + saveCrfFieldName);
                    AppController.getInstance().getDbAccess().deleteCrfField(saveCrfFieldName);
                }
            }
        }
    }

    /**
     * Saves the marker state under is_show_profile_highlight and shows both the top and bottom
     * indicators; the remove variant below does the reverse.
     */
    private void highLightProfileButton() {
        Log.d("main_act", "SHOW INDICATOR");
        AppController.getInstance().getPrefManager().save("is_show_profile_highlight", true);
        tvProfileHighLight.setVisibility(View.VISIBLE);
        btm_tv_profile_highlight.setVisibility(View.VISIBLE);
    }

    private void removeHighLightProfileButton() {
        Log.d("main_act", "HIDE INDICATOR");
        AppController.getInstance().getPrefManager().save("is_show_profile_highlight", false);
        tvProfileHighLight.setVisibility(View.GONE);
        btm_tv_profile_highlight.setVisibility(View.GONE);
    }

    /**
     * Goes through registrationLauncher, so a RESULT_OK return changes the app icon as that
     * callback defines.
     */
    public void openRegistrationPage() {
        Intent toRegistration = new Intent(this, RegisterActivity.class);
        registrationLauncher.launch(toRegistration);
    }

    /**
     * Shows the prompt as the dialog title, with an empty message and a no-op button.
     */
    public void openRegisterReccommendAlert() {
        Commons.displayAlertDialog(this, "Please tap on the profile icon to register.", "", true, (dialogInterface, i) -> {
        });
    }



}
