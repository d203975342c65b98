/*
 * Runs the launch screen. It shows a splash logo picked from a stored alias, then prepares a
 * provider and an auth token through a chain of presenter callbacks, and finally hands off to
 * MainActivity along with any notification extras. On first launch the chain starts by saving the
 * first registration channel and requesting a token. On later launches it starts one second after
 * creation by fetching the background header data. Both paths meet in setProviderToDefault, which
 * may look up or switch the active provider before startActivity gets a token and calls
 * redirectToMainAct; failures end in a toast or dialog that finishes the activity, or in a return
 * to registration.
 */
package com.selvevo.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.presenter.GetCurrentCpPresenter;
import com.selvevo.mobile.presenter.RequestTokenPresenter;
import com.selvevo.mobile.utility.AppIconNameChanger;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callbacks write state here that later steps read: featureLink and badgeUrl are read by
 * redirectToMainAct, and isAlreadyGetToken is read by startActivity.
 */
public class SplashActivity extends AppCompatActivity {
    private final static String TAG = "SplashActivity";

    /**
     * Set only by a successful header fetch and forwarded to MainActivity as feature_link. It
     * stays null when that fetch fails without an invalid token and isGetData is false, because
     * the flow then continues anyway; badgeUrl behaves the same way.
     */
    private FeatureLink featureLink;
    private String badgeUrl;
    /**
     * Holds the launch extras only when they contain a redirection key. redirectToMainAct copies
     * the notification keys only when this is non-null.
     */
    Bundle notifBundle = null;

    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    PrefManager pref;

    /**
     * Set true only after a token is fetched in the header-failure path, so startActivity goes
     * straight to MainActivity instead of requesting a second token.
     */
    boolean isAlreadyGetToken = false;
    boolean isFirstTime = false;
    /**
     * Read once in onCreate. setProviderToDefault uses it to skip the current-provider lookup on
     * first launch, because initUndefinedUser stores default_user_id from the first channel.
     */
    boolean isFirstTimeLaunch;

    private ConstraintLayout clPrimaryChannelLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // pref must exist before resetAppIcon, which reads the stored alias through it.
        pref = new PrefManager(this);

        //reset app icon
        resetAppIcon(false);

        // Only launches that carry a redirection extra keep their extras for MainActivity.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("redirection")) {
            notifBundle = getIntent().getExtras();
        }

        isFirstTimeLaunch = AppController.getInstance().getPrefManager().isFirstTimeLaunch();
        Log.d(TAG,"IS FIRST TIME: "+ isFirstTimeLaunch );

        // First launch builds a default user and token before fetching header data. Later launches
        // wait one second, leaving the splash visible, and then fetch header data directly.
        if (isFirstTimeLaunch) {
            initUndefinedUser();
        } else {
            new Handler().postDelayed(this::getBackgroundImageAndColor, 1000);
        }
    }

    /**
     * With isReset true, it enables the default_logo launcher alias and disables the qa_primary
     * alias. With false, it enables default_logo only when no alias has been stored yet, and
     * records default_logo so later launches skip that step. It then picks the splash artwork that
     * matches the stored alias.
     */
    private void resetAppIcon(boolean isReset) {
        List<String> disableActivityAlias = new ArrayList<>();

        if (isReset) {
            Log.d(TAG, "reset activity alias");

            disableActivityAlias.add("com.unionactive.unionreach.qa_primary");

            new AppIconNameChanger.Builder(this)
                    .activeName("com.unionactive.unionreach.default_logo")
                    .disableNames(disableActivityAlias)
                    .packageName("com.unionactive.unionreach")
                    .build().setNow();
        } else {
            // The stored value is an alias suffix such as default_logo or qa_primary, matched
            // against the switch cases below.
            String prevActivityAlias = pref.getString("previous_package_name");

            Log.d(TAG, "prevActivityAlias: " + prevActivityAlias);

            if (prevActivityAlias == null || prevActivityAlias.isEmpty()) {
                Log.d(TAG, "activity alias is empty, setting activity alias to default");

                pref.save("previous_package_name", "default_logo");

                // disableActivityAlias is still empty on this path, so no alias gets disabled.
                new AppIconNameChanger.Builder(this)
                        .activeName("com.unionactive.unionreach.default_logo")
                        .disableNames(disableActivityAlias)
                        .packageName("com.unionactive.unionreach")
                        .build().setNow();

            }

            // The views are looked up here because only the non-reset branch uses them.
            clPrimaryChannelLogo = findViewById(R.id.cl_primary_channel);
            ImageView ivPrimaryChannelLogo = findViewById(R.id.iv_primary_channel_logo);

            // Show the splash logo that belongs to the stored channel alias
            switch (prevActivityAlias) {
                // Cases that call setBackground cover the whole container with full-screen
                // artwork. Cases that call setImageDrawable place a logo in the inner image view
                // instead. An alias with no matching case, including default_logo, leaves the
                // container as the layout inflated it.
                case "northwest_cloud_consulting":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.northwest_cloud_consulting_splash_logo, null));
                    break;

                case "cp_66f7bf1ac179197d650e7a28":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.club_cricket_conference_ccc_mobile_app_splash_screen, null));
                    break;

                case "qa_primary":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    ivPrimaryChannelLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.primary_channel_qa, null));
                    break;

                case "cp_65f9e58d697da6fb1389baad":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.the_preservation_room_splash_screen, null));
                    break;

                case "cp_678bd346cf06e112faa61971":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.polow_restaurant_splash_screen, null));
                    break;

                case "seaforth":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.seaforth_shipping_splash_screen, null));
                    break;

                case "ibew_local":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ibew_local_1347_splash_screen, null));
                    break;

                case "cp_67001ed87fcf23465e2d3991":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.teamsters_local_272_splash_screen, null));
                    break;

                case "holy_trinity":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.holy_trinity_cathedral_splash_screen, null));
                    break;

                case "vobo_digital_brochure":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.vobo_digital_brochure_splash_screen, null));
                    break;

                case "the_fathers_heart":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.the_fathers_heart_splash_screen, null));
                    break;

                case "cp_67aa885e8702b8b2c0a222ad":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.iaff_local_557_splash_screen, null));
                    break;

                case "cp_65721efeeddc81817d63938b":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ibew_local_1928_splash_screen, null));
                    break;

                case "cp_5cf53e1c01ab2c00230e7e98":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.nteu_chapter_303_splash_screen, null));
                    break;

                case "cp_67adff5af3662f9033fb0bed":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.reading_rugby_club_rrfc_splash_screen, null));
                    break;

                case "pumpkin_pass":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pumpkin_pass_splash_logo, null));
                    break;

                case "pumpkin_ridge_members":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pumpkin_ridge_members_splash_logo, null));
                    break;

                case "pumpkin_ridge":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.pumpkin_ridge_splash_logo, null));
                    break;

                case "wchs_boys_basketball":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    clPrimaryChannelLogo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.wchs_boys_basketball_splash_logo, null));
                    break;

                case "swwaclc":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    ivPrimaryChannelLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.swwaclc_splash_logo, null));
                    break;

                case "change_parent_support_network":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    // The solid color fills the container behind the logo shown in the inner image
                    // view.
                    clPrimaryChannelLogo.setBackgroundColor(Color.parseColor("#99bef5"));
                    ivPrimaryChannelLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.change_parent_support_network_p2p_splash_logo, null));
                    break;

                case "global_365_prayer":
                    clPrimaryChannelLogo.setVisibility(View.VISIBLE);
                    // Same pattern as above: a plain background color behind a logo in the inner
                    // image view.
                    clPrimaryChannelLogo.setBackgroundColor(Color.parseColor("#ffffff"));
                    ivPrimaryChannelLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.global_365_prayer_splash_logo, null));
                    break;
            }
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. For a user-resolvable error, it shows
     * the platform's resolution dialog tagged with PLAY_SERVICES_RESOLUTION_REQUEST; for any other
     * error, it finishes the activity. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GooglePlayServices", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Final step before MainActivity. It reuses a token already obtained during this launch, or
     * requests a new one and routes each outcome to navigation, an alert or the update prompt.
     */
    private void startActivity() {
        Log.d(TAG, "isAlreadyGetToken: "+ isAlreadyGetToken);

        if (isAlreadyGetToken) {
            redirectToMainAct();
        } else {
            new RequestTokenPresenter(this, new RequestTokenPresenter.OnGetAuthTokenListener() {
                @Override
                public void onSuccessGetToken() {
                    redirectToMainAct();
                }

                @Override
                public void onFailedGetToken(String str_message, boolean isUndefined, boolean isInvalidToken) {
                    // The callback arrives asynchronously, so no dialog is shown if the activity
                    // is already finishing.
                    if (!isFinishing()) {
                        Dialog alertDialog;

                        // An invalid token clears the local database and all preferences and
                        // restarts at RegisterActivity. Any other failure simply finishes the
                        // activity when the dialog button is pressed.
                        if (isInvalidToken) {
                            alertDialog = Commons.getMessageDialog(SplashActivity.this, "Alert", str_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AppController.getInstance().getDbAccess().clearData();
                                    PrefManager pref = new PrefManager(SplashActivity.this);
                                    pref.clearPref();

                                    startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                                    // Finishing after starting registration keeps the splash out
                                    // of the back stack.
                                    finish();
                                }
                            });
                        } else {
                            alertDialog = Commons.getMessageDialog(SplashActivity.this, "Alert", str_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                        }

                        alertDialog.show();
                    }
                }

                @Override
                public void onUpdateApp(String str_message, String str_link) {
                    showUpdateAppDialog(str_message,str_link);
                }
            });
        }
    }

    /**
     * Ensures a default provider id exists and is the active provider before continuing. If the id
     * is missing on a non-first launch, getCurrentCpPresenter fetches it, saves it and calls back
     * into this method. If it differs from F_PROVIDER_PREF, the default becomes active and
     * saveProvider continues the chain; if the two already match, startActivity runs directly.
     */
    private void setProviderToDefault() {
        String str_defaultProviderId = pref.getString("default_user_id");
        String str_pref_provider = pref.getString("com.selvevo.F_PROVIDER_PREF");
        // Example: a returning user with an empty default_user_id takes this branch. On first
        // launch this branch is skipped, since initUndefinedUser has stored default_user_id from
        // the first registration channel.
        if (!isFirstTimeLaunch &&  (str_defaultProviderId == null || str_defaultProviderId.isEmpty())) {
            getCurrentCpPresenter();
            Log.d(TAG,"CP ID IS EMPTY");
        } else {
            if (!str_defaultProviderId.equals(str_pref_provider)) {
                String str_defaultProviderName = pref.getString("DEFAULT_PROVIDER_NAME");
                String str_tempId = pref.getString("_id");

                // The current _id is copied to temp_id before the provider preferences are
                // overwritten with the default provider's id and name.
                pref.save("temp_id", str_tempId);
                pref.save("com.selvevo.F_PROVIDER_PREF", str_defaultProviderId);
                pref.save("com.selvevo.F_PROVIDER_PREF_NAME", str_defaultProviderName);
                saveProvider();
                Log.d(TAG, "SET DEFAULT");
            } else {
                Log.d(TAG, "JUST START");
                startActivity();
            }
        }
    }

    /**
     * On success, the fetched id is saved as default_user_id before setProviderToDefault runs
     * again. The second pass therefore moves on to the provider comparison when that id is
     * non-empty.
     */
    private void getCurrentCpPresenter() {
        new GetCurrentCpPresenter(this, new GetCurrentCpPresenter.OnGetCurrentCpPresenterListener() {
            @Override
            public void onSuccessGetCp(String str_id) {
                pref.save("default_user_id", str_id);
                setProviderToDefault();
            }

            @Override
            public void onFailedGetCp(String str_message) {
                Toast.makeText(SplashActivity.this, str_message, Toast.LENGTH_LONG).show();

                Handler handler = new Handler();
                // The two-second delay lets the long toast appear before the activity closes.
                handler.postDelayed(() -> SplashActivity.this.finish(), 2000);
            }
        });
    }

    /**
     * Runs the provider sync on a background thread, then continues to startActivity from
     * onPostExecute, which runs on the main thread.
     */
    private void saveProvider() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> insertProviderTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                startActivity();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Every provider saved in the local database is passed to updateCp.
                ArrayList<String> cp_list = AppController.getInstance().getDbAccess().getSavedProviders();

                // Both listeners are empty, so the sync result never changes the launch flow.
                // onPostExecute fires as soon as this method returns.
                APIConnections.updateCp(SplashActivity.this, cp_list, null, new APIConnections.OnUpdateCpListener() {
                    @Override
                    public void onSuccessUpdateCp() {

                    }

                    @Override
                    public void onFailedUpdateCp(String str_message) {

                    }
                });
                return null;
            }
        };
        insertProviderTask.execute();
    }

    /**
     * Fetches header data, converts the channel color into a hex string for the toolbar and
     * continues with setProviderToDefault. On failure, an invalid token triggers a token request.
     * Otherwise, isGetData true shows the error and finishes, while false continues without header
     * data.
     */
    private void getBackgroundImageAndColor() {
        new BackgroundHeaderPresenter(SplashActivity.this, new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String headerImage, String logoImage, String colorRgb, FeatureLink link, String appDisplay, String str_report_a_story) {

                // Example: colorRgb "rgb(12,34,56)" gives "12,34,56", which splits into 12, 34 and
                // 56.
                String str_rgb_code = getRgbCodeInsideParethesis(colorRgb);

                String[] arr_str_rgb_code = str_rgb_code.split(",");

                int R = Integer.parseInt(arr_str_rgb_code[0]);
                int G = Integer.parseInt(arr_str_rgb_code[1]);
                int B = Integer.parseInt(arr_str_rgb_code[2]);

                pref.save("app_display", appDisplay);
                badgeUrl = logoImage;
                featureLink = link;

                // %02x writes each channel as two lowercase hex digits, so 12, 34 and 56 become
                // "#0c2238".
                String str_toolbarHexColor = String.format("#%02x%02x%02x", R, G, B);
                pref.save("toolbar_hex_color", str_toolbarHexColor);
                setProviderToDefault();
            }

            @Override
            public void onFailedGetBackgroundImage(String str_error, boolean isGetData, boolean isInvalidToken) {
                // A new token is requested. On success, isAlreadyGetToken is set so that
                // startActivity later skips its own token request.
                if (isInvalidToken) {
                    new RequestTokenPresenter(SplashActivity.this,
                            new RequestTokenPresenter.OnGetAuthTokenListener() {
                                @Override
                                public void onSuccessGetToken() {
                                    isAlreadyGetToken = true;
                                    setProviderToDefault();
                                }

                                @Override
                                public void onFailedGetToken(String str_message, boolean isUndefined, boolean isInvalidToken) {
                                    if (!isFinishing()) {
                                        // If the token request also reports an invalid token,
                                        // setup restarts from initUndefinedUser, as on first
                                        // launch.
                                        if (isInvalidToken) {
                                            initUndefinedUser();

                                        } else {
                                            Commons.getMessageDialog(SplashActivity.this, "Alert", str_message, (dialogInterface, i) -> finish()).show();
                                        }
                                    }
                                }

                                @Override
                                public void onUpdateApp(String str_message, String str_link) {
                                    showUpdateAppDialog(str_message,str_link);
                                }
                            });
                } else {
                    if (isGetData) {
                        Commons.getMessageDialog(SplashActivity.this, "Alert", str_error, (dialogInterface, i) -> finish()).show();
                    } else {
                        // Header data is optional on this path: featureLink and badgeUrl stay
                        // null, and MainActivity receives null for them.
                        setProviderToDefault();
                    }

                }
            }
        });

    }

    /**
     * Returns the text between the first '(' and the next ')', or an empty string when there is no
     * such pair. For example, "a(1)b(2)" gives "1".
     */
    private String getRgbCodeInsideParethesis(String paramString) {
        Pattern pt = Pattern.compile("\\(([^)]+)\\)");
        Matcher m = pt.matcher(paramString);

        String rgbCode = "";
        if (m.find()) {
            rgbCode = m.group(1);
        }

        return rgbCode;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so it runs on every start of this screen.
        AppController.getInstance().isAppStarted = true;
    }

    /**
     * Each notification key is written even when absent from the launch, using false, null or -1,
     * so MainActivity always finds it. putExtras then adds every launch extra, overwriting
     * same-named keys with the launch values.
     */
    private void redirectToMainAct() {
        Log.d(TAG,"redirectToMainAct");
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if(notifBundle != null){
            Intent i = getIntent();
            boolean messageOpened = i.getBooleanExtra("com.selvevo.mobile.OPEN_MESSAGE",false);
            String vocastId = i.getStringExtra("com.selvevo.mobile.MESSAGE_ID");
            boolean vocastOpened = i.getBooleanExtra("com.selvevo.mobile.OPEN_VOCAST",false);
            String discountId = i.getStringExtra("com.selvevo.mobile.DISCOUNT_ID");
            boolean discountOpened = i.getBooleanExtra("com.selvevo.mobile.OPEN_DISCOUNT",false);
            String awardId = i.getStringExtra("com.selvevo.mobile.AWARD_ID");
            boolean awardOpened = i.getBooleanExtra("com.selvevo.mobile.OPEN_AWARD",false);
            String baseUrl = i.getStringExtra("com.selvevo.mobile.DATA_URL");
            int notificationId = i.getIntExtra("notification_id",-1);
            boolean openChat = i.getBooleanExtra("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE",false);
            boolean isGroup = i.getBooleanExtra("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP",false);
            String strGroup = i.getStringExtra("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA");
            String strUser = i.getStringExtra("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA");

            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_OPEN_CHAT_MESSAGE", openChat);
            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_IS_GROUP",isGroup);
            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_GROUP_DATA",strGroup);
            intent.putExtra("com.selvevo.mobile.CHAT_NOTIFICATION_USER_DATA",strUser);

            intent.putExtra("com.selvevo.mobile.OPEN_MESSAGE",messageOpened);
            intent.putExtra("com.selvevo.mobile.MESSAGE_ID", vocastId);
            intent.putExtra("com.selvevo.mobile.OPEN_VOCAST",vocastOpened);
            intent.putExtra("com.selvevo.mobile.DISCOUNT_ID",discountId);
            intent.putExtra("com.selvevo.mobile.OPEN_DISCOUNT",discountOpened);
            intent.putExtra("com.selvevo.mobile.AWARD_ID",awardId);
            intent.putExtra("com.selvevo.mobile.OPEN_AWARD",awardOpened);
            intent.putExtra("com.selvevo.mobile.DATA_URL",baseUrl);
            intent.putExtra("notification_id", notificationId);
            intent.putExtras(notifBundle);
        }

        // This is the only place in this class that clears the first-launch flag. A first launch
        // that ends in a dialog or toast therefore runs the first-launch setup again on the next
        // start.
        AppController.getInstance().getPrefManager().setFirstTimeLaunch(false);

        // These two extras are added after putExtras, so they replace any launch extras that use
        // the same keys.
        intent.putExtra("feature_link", featureLink);
        intent.putExtra("badge_url", badgeUrl);
        startActivity(intent);
        // Finishing removes the splash, so pressing Back from MainActivity does not return to it.
        finish();
    }

    /**
     * Every dialog button here finishes the activity; only a non-empty link also opens the store
     * listing first. Nothing is shown when the activity is already finishing.
     */
    private void showUpdateAppDialog(String str_message,String str_link){
        Dialog alertDialog;

        Log.d(TAG, "showUpdateAppDialog: ");
        if(!isFinishing()){
            if(str_link != null && !str_link.isEmpty()){
                alertDialog = Commons.getMessageDialog(SplashActivity.this, "Alert", str_message,
                        (dialogInterface, i) -> {
                            Commons.goToPlayStoreGetLatestVersion(SplashActivity.this,str_link);
                            finish();
                        });
            }else{
                alertDialog = Commons.getMessageDialog(SplashActivity.this, "Alert", "App link to playstore is not yet added.",
                        (dialogInterface, i) -> finish());
            }

            alertDialog.show();
        }
    }

    /**
     * First-launch setup. It saves a fixed user id, fetches the registration channels and stores
     * the first channel as the default provider before requesting a token. If the fetch fails, it
     * shows the message and finishes at once.
     */
    private void initUndefinedUser(){
        Log.d(TAG, "initUndefinedUser()");
        Log.d(TAG, "unionReach");
        // Written before the channel request starts, so the value is already stored when the
        // presenter runs.
        AppController.getInstance().getPrefManager().save("com.selvevo.USER_ID_PREF", "61d5588c218d7490cc207d90");

        ChannelsPresenter channelsPresenter = new ChannelsPresenter(this);
        channelsPresenter.getChannelsForRegistration(true,
                true, new ChannelsPresenter.OnGetChannelsForRegistrationListener() {
                    @Override
                    public void onSuccessGetChannels(List<ContentProvider> arrData) {
                        // A null list ends the flow here with no message. An empty list skips the
                        // provider preferences but still requests a token.
                        if (arrData != null) {
                            if (arrData.size() > 0) {
                                ContentProvider contentProvider = arrData.get(0);
                                // _id and temp_id receive the same value, while default_user_id
                                // comes from a different accessor on the same channel.
                                AppController.getInstance().getPrefManager().save("_id", contentProvider.get_id());
                                AppController.getInstance().getPrefManager().save("default_user_id", contentProvider.getId());
                                AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", contentProvider.getClientName());
                                AppController.getInstance().getPrefManager().save("temp_id", contentProvider.get_id());
                            }

                            requestTokenOnFirstInstall();
                        }
                    }

                    @Override
                    public void onFailedGetChannels(String message) {
                        Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    /**
     * Token step of first-launch setup. On success it fetches header data immediately, without the
     * one-second delay used on later launches, and then follows the same chain.
     */
    private void requestTokenOnFirstInstall(){
        new RequestTokenPresenter(this, new RequestTokenPresenter.OnGetAuthTokenListener() {
            @Override
            public void onSuccessGetToken() {
                if (!isFinishing()) {
                    getBackgroundImageAndColor();
                }
            }

            @Override
            public void onFailedGetToken(String message, boolean isUndefined, boolean isInvalidToken) {
                // Returns early when finishing, so no dialog is attached to a closing activity.
                if (isFinishing()) {
                    return;
                }

                Commons.getMessageDialog(SplashActivity.this, "Alert", message, (dialog, which) -> finish())
                        .show();
            }

            @Override
            public void onUpdateApp(String str_message,String str_link) {
                showUpdateAppDialog(str_message,str_link);
            }
        });
    }
}
