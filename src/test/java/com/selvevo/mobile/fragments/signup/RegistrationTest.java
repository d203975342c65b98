/*
 * Robolectric tests that walk the sign-up flow. A guest MainActivity opens RegisterActivity for a
 * result, and RegisterActivity's view_content_page container moves through the form, PIN entry,
 * the keep-or-create choice, the channel list, the access code and the custom fields. The helpers
 * act as the user: openForm and guestHome reach the form, signUp fills and submits it,
 * verifyEmailPin requests a fresh PIN and enters it, and shown polls until the expected fragment
 * has a view. Before each test, standard output is teed into backendLog, and it is restored
 * afterwards, so pinFor can read the PINs the BackendServer prints. Tests that need different
 * backend data call useSeed before launching anything.
 */
package com.selvevo.mobile.fragments.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hbb20.CountryCodePicker;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.SplashActivity;
import com.selvevo.mobile.TermsAndConditionActivity;
import com.selvevo.mobile.fragments.signup.signupv2.CustomRegistrationFieldFragment;
import com.selvevo.mobile.fragments.signup.signupv2.EnterAccessCodeFragment;
import com.selvevo.mobile.fragments.signup.signupv2.EnterOtpFragment;
import com.selvevo.mobile.fragments.signup.signupv2.KeepOrCreateAccountFragment;
import com.selvevo.mobile.fragments.signup.signupv2.SelectCpFragment;
import com.selvevo.mobile.fragments.signup.signupv2.SignupFragmentV2;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;

/** Registration from MainActivity's profile taps through RegisterActivity's sign-up steps. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Id of the guest session. The first test checks that it is stored after launch and replaced
     * once a real registration completes.
     */
    static final String GUEST = "61d5588c218d7490cc207d90";
    /**
     * Channel id that the first test replaces in the seed text before the app starts.
     */
    static final String RETIREES = "62a1f0c0e4b0a1b2c3d4e503";
    /**
     * Prefix of the launcher alias components whose enabled state is checked after the restart.
     */
    static final String PKG = "com.unionactive.unionreach.";

    @Rule
    public final AppRun app = new AppRun();

    /** What the backend prints, where it logs each sign-up PIN. */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    /**
     * The original System.out, kept so output still reaches the console and so restoreStdout can
     * put it back.
     */
    private PrintStream stdout;

    @Before
    public void captureBackendLog() {
        // Must be saved before setOut, because the tee below writes through this reference.
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            // Each chunk goes to both the console and backendLog. The method is synchronized so
            // writes from different threads don't interleave inside backendLog.
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                backendLog.write(b, off, len);
            }

            @Override
            public synchronized void write(int b) {
                // Single bytes are sent through the array form, so both sinks receive exactly the
                // same bytes.
                write(new byte[]{(byte) b}, 0, 1);
            }
        }, true));
    }

    @After
    public void restoreStdout() {
        // Without this, later tests would keep writing into this test's captured log.
        System.setOut(stdout);
    }

    @Test
    public void guestTapsOpenRegistrationAndARegisteredUserRestartsTheApp() throws IOException {
        // The channel picked below carries an id that has its own launcher alias.
        useSeed(seed -> seed.replace(RETIREES, "628d10134207e100188afe16"));
        MainActivity main = guestHome();
        assertEquals(GUEST, prefs().getString("com.selvevo.USER_ID_PREF"));

        // Three guest entry points are tried in turn: the gear icon, drawer item 7 and the account
        // icon. Each must start RegisterActivity for a result; the first two are finished unused.
        main.findViewById(R.id.iv_btm_gear).performClick();
        registrationFrom(main).finish();
        ListView drawer = main.findViewById(R.id.listview_drawer);
        drawer.performItemClick(null, 7, 7);
        registrationFrom(main).finish();
        main.findViewById(R.id.iv_account).performClick();
        RegisterActivity register = registrationFrom(main);

        // verifyEmailPin returns null when the screen after the PIN is not the channel list, so a
        // different flow would fail in pick with a NullPointerException.
        SelectCpFragment channels = verifyEmailPin(signUp(form(), "Pat", "Lee", "pat.lee@example.com"), "pat.lee@example.com");
        pick(channels, "Retirees Club");
        click(channels, R.id.tv_submit);
        EnterAccessCodeFragment code = shown(EnterAccessCodeFragment.class);
        type(code, R.id.et_access_code, "2468");
        click(code, R.id.tv_submit);
        // Registration completes after the access code is checked, so isFinishing is polled rather
        // than asserted at once.
        app.waitFor("registration to finish", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Robolectric does not return activity results on its own. Handing the result to
        // MainActivity here is what lets the restart below happen.
        deliverResult(main, register);
        app.waitFor("the restart through SplashActivity", () -> main.isFinishing() && app.current() instanceof MainActivity);
        // One SplashActivity from guestHome's launch and one from the restart.
        assertEquals("the launch and one restart", 2, app.controllers.stream().filter(c -> c.get() instanceof SplashActivity).count());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // After joining the channel whose id replaced RETIREES, its launcher alias is enabled and
        // the default alias is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(main.getPackageName(), PKG + "ibew_local")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(main.getPackageName(), PKG + "default_logo")));
        // The guest id must have been replaced by the newly registered user's id.
        assertFalse(GUEST.equals(prefs().getString("com.selvevo.USER_ID_PREF")));
        assertEquals("Pat", prefs().getString("com.selvevo.FIRST_NAME"));
        assertEquals("Oregon", prefs().getString("com.selvevo.STATE_CODE_PREF"));
    }

    @Test
    public void signupFormRefusesEmptyOrInvalidFieldsAndRegisters() {
        SignupFragmentV2 form = openForm();
        // Each tap is expected to raise one complaint, in this order: terms first (as a dialog),
        // then first name, last name and phone (as EditText errors).
        click(form, R.id.tv_sign_me_up);
        assertEquals("You must read and agree to the terms and condition.", dialogMessage());
        ((CheckBox) form.getView().findViewById(R.id.cb_terms_condition)).setChecked(true);
        click(form, R.id.tv_sign_me_up);
        assertEquals("First name cannot be blank!", error(form, R.id.et_first_name));
        type(form, R.id.et_first_name, "Robin");
        click(form, R.id.tv_sign_me_up);
        assertEquals("Last name cannot be blank!", error(form, R.id.et_last_name));
        type(form, R.id.et_last_name, "Gale");
        // An incomplete number is refused with an error on the phone field.
        type(form, R.id.et_phone_number, "503 555");
        click(form, R.id.tv_sign_me_up);
        assertEquals("Invalid phone number.", error(form, R.id.et_phone_number));

        // Another country: free-text state and postcode instead of the US state list.
        CountryCodePicker picker = form.getView().findViewById(R.id.ccp);
        picker.setCountryForNameCode("GB");
        assertEquals(View.GONE, form.getView().findViewById(R.id.spinner_state).getVisibility());
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.et_state).getVisibility());
        type(form, R.id.et_phone_number, "020 7946 0018");
        type(form, R.id.et_state, "Devon");
        type(form, R.id.et_zip, "EX1 1AA");
        // The surrounding spaces must be trimmed, because pinFor is then searched with the bare
        // address.
        type(form, R.id.et_email_address, " robin.gale@example.com ");
        click(form, R.id.tv_sign_me_up);
        shown(EnterOtpFragment.class);
        assertNotNull("the backend registered the sign-up", pinFor("robin.gale@example.com"));
        UserInfo user = RegisterActivity.getInstance().userInfo;
        // The national number 020 7946 0018 is stored in international form: the leading 0 is
        // dropped and +44 is prefixed.
        assertEquals("+44 20 7946 0018", user.getPhone());
        assertEquals("GB", user.getCountry());
        assertEquals("Devon", user.getState());
        assertEquals("EX1 1AA", user.getZip());

        // back on the form, the kept country still asks for a free-text state, which keeps its value
        RegisterActivity.getInstance().onBackPressed();
        SignupFragmentV2 again = form();
        assertFalse(again.getView().findViewById(R.id.spinner_state).isShown());
        EditText state = again.getView().findViewById(R.id.et_state);
        assertTrue(state.isShown());
        assertEquals("Devon", state.getText().toString());
        // Resubmitting must keep the free-text state and not take a value from the hidden spinner.
        click(again, R.id.tv_sign_me_up);
        shown(EnterOtpFragment.class);
        assertEquals("Devon", RegisterActivity.getInstance().userInfo.getState());
    }

    @Test
    public void termsPdfIsDownloadedAndShownAndOkAccepts() {
        SignupFragmentV2 form = openForm();
        TextView terms = form.getView().findViewById(R.id.tv_terms_and_condition);
        assertEquals("I have read and accept the Terms and Condition", terms.getText().toString());
        terms.performClick();
        app.waitFor("the terms screen", () -> app.current() instanceof TermsAndConditionActivity);
        Activity screen = app.current();
        // The cache file the terms screen is expected to download the EULA into.
        File pdf = new File(screen.getCacheDir(), "vobour_offline_files/eula.pdf");
        // The progress bar turning GONE marks the end of the download.
        app.waitFor("the PDF", () -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(pdf.length() > 0);
        // The PDF view's private file field is read by reflection to confirm it shows exactly the
        // downloaded file.
        assertEquals(pdf, ReflectionHelpers.getField(screen.findViewById(R.id.pdf_viewer), "file"));

        screen.findViewById(R.id.tv_okay).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void pinByEmailAndCodeBySmsAreCheckedAndTheSmsButtonLocksForAMinute() {
        EnterOtpFragment otp = signUp(openForm(), "Kim", "Ray", "kim.ray@example.com");
        click(otp, R.id.tv_submit);
        assertEquals("Cannot be blank.", error(otp, R.id.et_otp));
        click(otp, R.id.tv_request_pin);
        app.waitFor("a new PIN", () -> "Please check your email.".equals(dialogMessage()));
        // Seven zeros can never match a six-digit PIN, so this submission is always refused.
        type(otp, R.id.et_otp, "0000000");
        click(otp, R.id.tv_submit);
        app.waitFor("the PIN to be refused", () -> "The PIN is not correct.".equals(dialogMessage()));

        TextView sms = otp.getView().findViewById(R.id.tv_request_sms);
        sms.performClick();
        app.waitFor("the SMS", () -> "One-Time-Password sent to your mobile.".equals(dialogMessage()));
        // The regex keeps the six digits that follow ": " and precede a space in the first
        // PhoneAuthProvider log message; that is the code that was sent.
        String code = ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg.replaceAll(".*: (\\d{6}) .*", "$1");
        assertFalse(sms.isEnabled());
        assertTrue(sms.getText().toString().startsWith("Text me a PIN ("));
        // Picks a code that differs from the real one, so this submission is always wrong.
        type(otp, R.id.et_otp, code.equals("123456") ? "654321" : "123456");
        click(otp, R.id.tv_submit);
        app.waitFor("the code to be refused", () -> "Invalid verification code.".equals(dialogMessage()));
        // Advancing the main looper by 60 seconds ends the countdown. The button is then enabled
        // again and its label drops the "(...)" suffix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(sms.isEnabled());
        assertEquals("Text me a PIN", sms.getText().toString());

        type(otp, R.id.et_otp, code);
        click(otp, R.id.tv_submit);
        shown(SelectCpFragment.class);
    }

    @Test
    public void anExistingAccountIsKeptOrANewOneCreated() {
        String dana = "dana.miller@example.com";
        verifyEmailPin(signUp(openForm(), "Dana", "Miller", dana), dana);
        // For an email that already has an account, the PIN leads to the keep-or-create screen;
        // creating a new account moves on to the channel list.
        click(shown(KeepOrCreateAccountFragment.class), R.id.btn_create_new);
        shown(SelectCpFragment.class);

        RegisterActivity register = (RegisterActivity) app.current();
        // Back from the channel list returns to the form, which is resubmitted to reach the
        // keep-or-create choice a second time.
        register.onBackPressed();
        click(form(), R.id.tv_sign_me_up);
        verifyEmailPin(shown(EnterOtpFragment.class), dana);
        // Keeping the account finishes registration with the existing user's id, last name,
        // provider and _id stored in preferences.
        click(shown(KeepOrCreateAccountFragment.class), R.id.btn_keep);
        app.waitFor("registration to finish", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("64f1a2b3c4d5e6f708192a01", prefs().getString("com.selvevo.USER_ID_PREF"));
        assertEquals("Miller", prefs().getString("com.selvevo.LAST_NAME"));
        assertEquals("62a1f0c0e4b0a1b2c3d4e601", prefs().getString("com.selvevo.F_PROVIDER_PREF"));
        assertEquals("62a1f0c0e4b0a1b2c3d4e501", prefs().getString("_id"));
    }

    @Test
    public void channelListSearchRefreshAndCustomFieldsFinishRegistration() throws IOException {
        SelectCpFragment channels = verifyEmailPin(signUp(openForm(), "Lou", "Park", "lou.park@example.com"), "lou.park@example.com");
        RecyclerView list = channels.getView().findViewById(R.id.rv_content_provider);
        // The seed offers two channels to this user.
        app.waitFor("the channel list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        click(channels, R.id.tv_submit);
        assertEquals("Please select your content provider", dialogMessage());
        type(channels, R.id.et_search, "RET");
        assertEquals(1, list.getAdapter().getItemCount());
        SwipeRefreshLayout refresh = channels.getView().findViewById(R.id.swipe_refresh);
        // The swipe is simulated: the listener is read by reflection from the private mListener
        // field and called directly. The list returning to two rows shows that a refresh drops the
        // search filter.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        app.waitFor("the refreshed list", () -> !refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());

        pick(channels, "Apprentice Program");
        click(channels, R.id.tv_submit);
        CustomRegistrationFieldFragment fields = shown(CustomRegistrationFieldFragment.class);
        RegisterActivity register = (RegisterActivity) app.current();
        // Back from the custom fields returns to the channel list, which must reload and keep the
        // earlier choice so submit works without picking again.
        register.onBackPressed();
        // the list loads again behind a modal progress dialog, and with it the kept choice
        SelectCpFragment channelsAgain = shown(SelectCpFragment.class);
        RecyclerView again = channelsAgain.getView().findViewById(R.id.rv_content_provider);
        app.waitFor("the channel list again", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
        click(channelsAgain, R.id.tv_submit);
        fields = shown(CustomRegistrationFieldFragment.class);
        click(fields, R.id.btn_submit);
        assertEquals("Trade is required.", dialogMessage());
        LinearLayout questions = fields.getView().findViewById(R.id.ll_custom_field);
        // Each question row holds the answer list at child 0 and the title at child 1; tapping the
        // title opens the list.
        RelativeLayout trade = (RelativeLayout) questions.getChildAt(0);
        TextView title = (TextView) trade.getChildAt(1);
        RecyclerView answers = (RecyclerView) trade.getChildAt(0);
        title.performClick();
        // A RecyclerView creates view holders only after measure and layout, so the list is laid
        // out at 1080x1920 before holder 1 is looked up.
        answers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        answers.layout(0, 0, 1080, 1920);
        answers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_answer).performClick();
        assertEquals("Plumber", title.getText().toString());
        click(fields, R.id.btn_submit);

        app.waitFor("registration to finish", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("Apprentice Program", prefs().getString("com.selvevo.F_PROVIDER_PREF_NAME"));
        String user = prefs().getString("com.selvevo.USER_ID_PREF");
        // The saved custom answer and the forced channel are read back from the BackendServer over
        // HTTP, not from the app.
        assertTrue(backendGet("api/user/" + user + "/" + user).contains("\"field\":\"Trade\",\"fieldName\":\"Trade\",\"value\":[\"Plumber\"]"));
        assertTrue("the forced channel is followed", backendGet("api/user/channels/" + user).contains("62a1f0c0e4b0a1b2c3d4e602"));
        // The chosen channel's colour is stored for the toolbar.
        assertEquals("#783c8c", prefs().getString("toolbar_hex_color"));
    }

    @Test
    public void aSingleChannelIsPickedByItselfAndAWrongAccessCodeIsRefused() throws IOException {
        // Removing allowRegistration from one channel's text in the seed leaves a single choice,
        // which the app is expected to select without showing the list.
        useSeed(seed -> seed.replace("\"appDisplay\": \"message\", \"allowRegistration\": true", "\"appDisplay\": \"message\""));
        EnterOtpFragment otp = signUp(openForm(), "Ash", "Noor", "ash.noor@example.com");
        // The return value is ignored because here the screen after the PIN is the access code,
        // not the channel list.
        verifyEmailPin(otp, "ash.noor@example.com");
        EnterAccessCodeFragment code = shown(EnterAccessCodeFragment.class);
        assertEquals("Retirees Club", RegisterActivity.getInstance().userInfo.getSelectedCp().getClientName());
        click(code, R.id.tv_submit);
        assertEquals("Cannot be blank.", error(code, R.id.et_access_code));
        type(code, R.id.et_access_code, "1357");
        click(code, R.id.tv_submit);
        assertEquals("The access code you entered is incorrect. Please try again.", dialogMessage());
        // A wrong code leaves the access code screen visible so the user can try again.
        assertTrue(code.isVisible());
    }

    // ---- helpers: the program's screens as a user reaches them ----

    static PrefManager prefs() {
        // Reads what the app stored through a new PrefManager on the application context.
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    /** Restarts the backend replacement on a copy of the seed changed by the test. */
    void useSeed(UnaryOperator<String> edit) throws IOException {
        // The edited seed sits in a temporary directory next to a symlink to the shared files
        // directory. Then the running server is stopped and a new one is started on that seed.
        // Call this before launching the app.
        Path dir = Files.createTempDirectory("seed");
        Files.createSymbolicLink(dir.resolve("files"), Paths.get("stubs/backend/files").toAbsolutePath());
        Path seed = dir.resolve("seed.json");
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        Files.write(seed, edit.apply(text).getBytes(StandardCharsets.UTF_8));
        app.backend.stop();
        app.backend = BackendServer.start(0, seed);
        // The new server has its own base URL, so the property the app reads is updated to it.
        System.setProperty(AppController.BACKEND_BASE_URL, app.backend.baseUrl());
    }

    String backendGet(String path) throws IOException {
        // The whole response body is read as UTF-8, and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(app.backend.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Fragment screen(Activity activity, int container) {
        // Returns null for activities without a support fragment manager, so waitFor conditions
        // can call it on whatever activity is current.
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container) : null;
    }

    MainActivity guestHome() {
        app.launch(null);
        app.waitFor("the first screen", () -> screen(app.current(), R.id.contentpage) != null);
        return (MainActivity) app.current();
    }

    /** The RegisterActivity MainActivity's registration launcher started, with its caller set as the system sets it. */
    RegisterActivity registrationFrom(MainActivity main) {
        // Asserts that MainActivity used a for-result start, then sets the calling activity on the
        // shadow as a device would, since Robolectric leaves it unset.
        app.waitFor("RegisterActivity", () -> app.current() instanceof RegisterActivity);
        assertNotNull("started for a result", shadowOf(main).getNextStartedActivityForResult());
        shadowOf(app.current()).setCallingActivity(main.getComponentName());
        return (RegisterActivity) app.current();
    }

    /** As the system does: the finished RegisterActivity's result goes back to the launcher in MainActivity. */
    static void deliverResult(MainActivity main, RegisterActivity register) {
        ShadowActivity finished = shadowOf(register);
        // Passes on the result code and data that RegisterActivity set before finishing.
        shadowOf(main).receiveResult(register.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    <T extends Fragment> T shown(Class<T> type) {
        // Waits for both the right class and a created view, because click, type and error all go
        // through getView().
        app.waitFor(type.getSimpleName(), () -> type.isInstance(screen(app.current(), R.id.view_content_page))
                && screen(app.current(), R.id.view_content_page).getView() != null);
        return type.cast(screen(app.current(), R.id.view_content_page));
    }

    /** Opens registration as the guest from the profile icon and waits for the form. */
    SignupFragmentV2 openForm() {
        MainActivity main = guestHome();
        main.findViewById(R.id.iv_account).performClick();
        registrationFrom(main);
        return form();
    }

    static String error(Fragment f, int id) {
        // Null means the field currently shows no error.
        CharSequence error = ((EditText) f.getView().findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    SignupFragmentV2 form() {
        return shown(SignupFragmentV2.class);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /** The message of the newest dialog. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or it has no standard message view, so waitFor can
        // poll it safely.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Fills the sign-up form (phone 503 555 0142, Oregon, 97204), accepts the terms and submits it. */
    EnterOtpFragment signUp(SignupFragmentV2 form, String first, String last, String email) {
        type(form, R.id.et_first_name, first);
        type(form, R.id.et_last_name, last);
        type(form, R.id.et_phone_number, "503 555 0142");
        type(form, R.id.et_email_address, email);
        type(form, R.id.et_zip, "97204");
        Spinner state = form.getView().findViewById(R.id.spinner_state);
        // Selects Oregon by its position in the us_states array resource.
        state.setSelection(Arrays.asList(form.getResources().getStringArray(R.array.us_states)).indexOf("Oregon"));
        ((CheckBox) form.getView().findViewById(R.id.cb_terms_condition)).setChecked(true);
        click(form, R.id.tv_sign_me_up);
        return shown(EnterOtpFragment.class);
    }

    /** The newest PIN the backend logged for this email. */
    String pinFor(String email) {
        // Scans the whole captured log and keeps the last match, so a newer PIN wins over earlier
        // ones. The email is quoted so its dots match literally.
        Matcher m = Pattern.compile("OTP (\\d{6}) for sign-up \\w+ \\(" + Pattern.quote(email) + "\\)")
                .matcher(new String(backendLog.toByteArray(), StandardCharsets.UTF_8));
        String pin = null;
        while (m.find()) {
            pin = m.group(1);
        }
        return pin;
    }

    /** Requests a PIN by email, enters the one the backend sent and returns the channel list if it comes next. */
    SelectCpFragment verifyEmailPin(EnterOtpFragment otp, String email) {
        // The previous PIN is remembered so the wait can tell a newly sent PIN from an old one.
        String sent = pinFor(email);
        click(otp, R.id.tv_request_pin);
        app.waitFor("a new PIN", () -> !pinFor(email).equals(sent) && "Please check your email.".equals(dialogMessage()));
        type(otp, R.id.et_otp, pinFor(email));
        click(otp, R.id.tv_submit);
        // Waits until the PIN screen has been replaced. Any next screen other than the channel
        // list yields null.
        app.waitFor("the PIN to be checked", () -> !(screen(app.current(), R.id.view_content_page) instanceof EnterOtpFragment));
        Fragment next = screen(app.current(), R.id.view_content_page);
        return next instanceof SelectCpFragment ? (SelectCpFragment) next : null;
    }

    /** Taps the channel with this name in the sign-up channel list. */
    void pick(SelectCpFragment channels, String name) {
        RecyclerView list = channels.getView().findViewById(R.id.rv_content_provider);
        // Waits for at least one row, then lays the list out so findViewHolderForAdapterPosition
        // can return holders.
        app.waitFor("the channel list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.tv_cp_name)).getText().toString())) {
                row.findViewById(R.id.ll_cp_name).performClick();
                return;
            }
        }
        // Reached only when no row shows that name, which fails the test.
        throw new AssertionError("no channel " + name);
    }
}
