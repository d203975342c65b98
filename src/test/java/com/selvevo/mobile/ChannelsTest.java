/*
 * Robolectric tests that drive the channel screens by tapping real views, then check the result on
 * screen, in the prefs read through ProfileTest.pref() and in what the backend replacement returns
 * to GETs. The helpers openChannels, row, shows, switchTo, prompt, findText and get are static,
 * and ProfileTest and OpenGroupsTest import them. Each helper takes the AppRun rule so it can step
 * the app and wait on it. Each test launches through ProfileTest.launchAs, opens a screen, acts,
 * and then passes the expected screen state to app.waitFor before it asserts.
 */
package com.selvevo.mobile;

import static com.selvevo.mobile.ProfileTest.busy;
import static com.selvevo.mobile.ProfileTest.dialog;
import static com.selvevo.mobile.ProfileTest.find;
import static com.selvevo.mobile.ProfileTest.pref;
import static com.selvevo.mobile.ProfileTest.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.fragments.channels_group.ChannelsGroupFragment;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.unionlinks.v2.UnionLinksV2Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * The id the app runs as after a first start with no registered user; ProfileTest's deletion
     * test checks that the prefs hold it after a fresh launch, and the follow and group checks
     * query the backend under it.
     */
    static final String GUEST = "61d5588c218d7490cc207d90";

    /**
     * The per-test harness; the static helpers take it as a parameter so other test classes can
     * pass in their own rule.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * JUnit runs this after every test, failed ones included, so a later test never gets a root
     * cached for an earlier test's folder.
     */
    @After
    public void forgetFileProviderRoots() {
        // the share goes through FileProvider, which keeps its roots in a static cache; each test has its own data folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Taps the Channels button and waits for the channel lists. */
    static void openChannels(AppRun app, MainActivity main) {
        // On the home screen this button opens the channel lists; after a switch the same button
        // reads "Home" and leads back to the primary channel, as the access code test checks.
        main.findViewById(R.id.btn_switch_provider).performClick();
        // The channel lists must be visible as well as the fragment being on top, so callers can
        // look up rows as soon as this returns.
        app.waitFor("the channels", () -> StartTest.firstScreen(app) instanceof ChannelsGroupFragment
                && find(app, R.id.scroll_channel).getVisibility() == View.VISIBLE);
    }

    /** The row of a list whose title (channel, group or type name) is the given text. */
    static View row(AppRun app, int list, String title) {
        // Steps the app once so the list reflects the last action before its children are read.
        app.step();
        RecyclerView rv = find(app, list);
        // Only attached children are searched, so a row that is scrolled away or inside a
        // collapsed type is not found and null comes back; the grouping test relies on this to
        // show "Safety Committee" is hidden until "Committees" is opened.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Channel rows and type or group rows use different title views; an id a row lacks
            // gives null and the loop tries the other one.
            for (int id : new int[]{R.id.tv_file_title, R.id.tv_channel_name}) {
                TextView tv = row.findViewById(id);
                // The whole title must match exactly, so "Local" would not find "Local 100".
                if (tv != null && tv.getText().toString().equals(title)) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when the row is null or lacks the id, so pass only a row that
     * row() has found.
     */
    static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens a channel type in the expandable list and taps the channel's picture. */
    static void switchTo(AppRun app, String type, String channel) {
        // Clicking the type row expands it, and that is what puts the channel's row into the list
        // for the second lookup; the tap must land on rl_image, the picture, for the access code
        // prompt to follow.
        row(app, R.id.rv_channels, type).performClick();
        row(app, R.id.rv_channels, channel).findViewById(R.id.rl_image).performClick();
    }

    /** Waits for the access code prompt. */
    static Dialog prompt(AppRun app) {
        // The latest dialog counts only while it is showing and holds an EditText, so an earlier
        // message dialog that is still the latest does not end the wait.
        app.waitFor("the access code prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the access code prompt and presses OK. */
    static void enterCode(AppRun app, Dialog prompt, String code) {
        // Expects the prompt that prompt() returned, which is known to hold an EditText; press
        // clicks OK and then steps the app once.
        findEditText(prompt.getWindow().getDecorView()).setText(code);
        press(app, prompt, DialogInterface.BUTTON_POSITIVE);
    }

    static EditText findEditText(View v) {
        // With a null text findText matches only EditText views, so the cast holds; the result is
        // null if the tree has no EditText.
        return (EditText) findText(v, null);
    }

    /** The first view in a tree showing the text, or the first EditText when text is null. */
    static TextView findText(View v, String text) {
        // A null text makes the view's type the whole test; otherwise the full displayed text must
        // equal the given text.
        if (v instanceof TextView && (text == null ? v instanceof EditText : ((TextView) v).getText().toString().equals(text))) {
            return (TextView) v;
        }
        // Searches depth-first in child order, so the first match in tree order wins; for a view
        // that is not a ViewGroup the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the backend replacement answers to a GET, to see its state. */
    static String get(AppRun app, String path) throws Exception {
        // The path is appended to baseUrl() as it is, e.g. "api/user/channels/" + GUEST, and the
        // body is decoded as UTF-8; try-with-resources closes the stream even when the read
        // throws.
        try (InputStream in = new URL(app.backend.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void channelsAreGroupedFollowedSearchedAndLeft() throws Exception {
        // A null user id makes launchAs return the first start, so this test runs as GUEST.
        MainActivity main = ProfileTest.launchAs(app, null);
        openChannels(app, main);
        assertEquals("Local 100", ProfileTest.text(app, R.id.tv_primary_title));
        // Safety Committee sits under the Committees type and has no row until that type row is
        // clicked open.
        assertNull(row(app, R.id.rv_channels, "Safety Committee"));
        row(app, R.id.rv_channels, "Committees").performClick();
        // iv_checked marks a channel the user follows and iv_plus one they do not, so after Clubs
        // is opened Retirees Club shows as not followed.
        assertTrue(shows(row(app, R.id.rv_channels, "Safety Committee"), R.id.iv_checked));
        row(app, R.id.rv_channels, "Clubs").performClick();
        assertTrue(shows(row(app, R.id.rv_channels, "Retirees Club"), R.id.iv_plus));
        // Channels with no type are listed in rv_no_type_id_channels, apart from the expandable
        // type list.
        View apprentice = row(app, R.id.rv_no_type_id_channels, "Apprentice Program");
        assertTrue(shows(apprentice, R.id.iv_plus));

        apprentice.findViewById(R.id.iv_plus).performClick();
        // The wait also needs no progress dialog, so the follow request has finished before the
        // backend is queried below.
        app.waitFor("the channel to be followed", () -> shows(row(app, R.id.rv_no_type_id_channels, "Apprentice Program"), R.id.iv_checked) && !busy());
        // The channel's id is searched for in the raw body of the guest's channel list; following
        // adds it and unfollowing removes it.
        assertTrue(get(app, "api/user/channels/" + GUEST).contains("62a1f0c0e4b0a1b2c3d4e604"));
        row(app, R.id.rv_no_type_id_channels, "Apprentice Program").findViewById(R.id.iv_checked).performClick();
        app.waitFor("the channel to be unfollowed", () -> shows(row(app, R.id.rv_no_type_id_channels, "Apprentice Program"), R.id.iv_plus) && !busy());
        assertFalse(get(app, "api/user/channels/" + GUEST).contains("62a1f0c0e4b0a1b2c3d4e604"));

        find(app, R.id.iv_search).performClick();
        app.waitFor("the search list", () -> find(app, R.id.rv_search_channel).getVisibility() == View.VISIBLE);
        ((EditText) find(app, R.id.et_search)).setText("ret");
        app.step();
        // Counting the adapter's items, not the attached rows, checks that exactly one channel
        // passed the filter.
        assertEquals(1, ((RecyclerView) find(app, R.id.rv_search_channel)).getAdapter().getItemCount());
        assertNotNull(row(app, R.id.rv_search_channel, "Retirees Club"));
        find(app, R.id.iv_back_search).performClick();
        app.waitFor("the channel lists again", () -> find(app, R.id.scroll_channel).getVisibility() == View.VISIBLE);

        // ll_back leaves the channel screen, and settled then requires the home fragment with a
        // loaded channel.
        find(app, R.id.ll_back).performClick();
        ProfileTest.settled(app);
    }

    @Test
    public void switchingToAChannelAsksForItsAccessCode() {
        MainActivity main = ProfileTest.launchAs(app, null);
        openChannels(app, main);
        switchTo(app, "Clubs", "Retirees Club");
        // "1111" is refused, and a "Please try again" dialog has to be dismissed before the screen
        // can be used again.
        enterCode(app, prompt(app), "1111");
        press(app, dialog(app, "Please try again"), DialogInterface.BUTTON_POSITIVE);
        // temp_id holds this id after the refused code and a different one after the accepted code
        // below.
        assertEquals("62a1f0c0e4b0a1b2c3d4e501", pref().getString("temp_id"));

        // The Clubs type is still expanded, so the channel's row can be tapped again without
        // switchTo.
        row(app, R.id.rv_channels, "Retirees Club").findViewById(R.id.rl_image).performClick();
        // "2468" is accepted, and the links screen opens under the channel's name.
        enterCode(app, prompt(app), "2468");
        app.waitFor("the channel's links", () -> StartTest.firstScreen(app) instanceof UnionLinksV2Fragment
                && ProfileTest.text(app, R.id.tv_cp_name).equals("Retirees Club"));
        assertEquals("62a1f0c0e4b0a1b2c3d4e503", pref().getString("temp_id"));
        // The accepted switch stores ids under both temp_id and the F_PROVIDER_PREF key.
        assertEquals("62a1f0c0e4b0a1b2c3d4e603", pref().getString("com.selvevo.F_PROVIDER_PREF"));

        // "Home", shown over the links, goes back to the primary channel; a code check that loses the network must not end the app
        TextView home = main.findViewById(R.id.btn_switch_provider);
        // The button is checked only once it is shown, because it is not tapped until it reads
        // "Home".
        app.waitFor("the Home button", home::isShown);
        assertEquals("Home", home.getText().toString());
        home.performClick();
        ProfileTest.settled(app);
        assertEquals("Local 100", ProfileTest.text(app, R.id.tv_cp_name));
        openChannels(app, main);
        switchTo(app, "Clubs", "Retirees Club");
        Dialog prompt = prompt(app);
        // The block stops the backend before the code is sent, then steps the app twenty times;
        // the assertion expects crashesDuring to return an empty list for all of it.
        assertEquals(Collections.emptyList(), AppRun.crashesDuring(() -> {
            app.backend.stop();
            enterCode(app, prompt, "2468");
            for (int i = 0; i < 20; i++) {
                app.step();
            }
        }));
        // After the failed check the channel lists are still the first screen.
        assertTrue(StartTest.firstScreen(app) instanceof ChannelsGroupFragment);
    }

    /**
     * The switch screen shows its code entry as a fragment tagged "pin_code" with its own field
     * and submit button instead of an AlertDialog; requireView throws if that fragment has no view
     * yet, and the app is stepped once after submit.
     */
    static void enterCode(AppRun app, SwitchPrimaryChannelActivity switching, String code) {
        app.waitFor("the access code dialog", () -> switching.getSupportFragmentManager().findFragmentByTag("pin_code") != null);
        View dialog = switching.getSupportFragmentManager().findFragmentByTag("pin_code").requireView();
        ((EditText) dialog.findViewById(R.id.et_access_code)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
        app.step();
    }

    @Test
    public void sevenTapsOnTheVersionLetThePrimaryChannelBeSwitched() throws Exception {
        // Runs as the registered user SAM, whose primary channel the backend records.
        MainActivity main = ProfileTest.launchAs(app, ProfileTest.SAM);
        ProfileTest.openProfile(app, () -> main.findViewById(R.id.iv_account).performClick());
        // Six taps on the version must leave the change-channel entry hidden; the seventh tap
        // reveals it.
        for (int i = 0; i < 6; i++) {
            find(app, R.id.btn_app_version).performClick();
        }
        assertNotEquals(View.VISIBLE, find(app, R.id.tv_change_channel).getVisibility());
        find(app, R.id.btn_app_version).performClick();
        find(app, R.id.tv_change_channel).performClick();
        // The switch screen first lists two channels; the filter below narrows this to one.
        app.waitFor("the channel list", () -> app.current() instanceof SwitchPrimaryChannelActivity
                && ((RecyclerView) app.current().findViewById(R.id.rv_content_provider)).getChildCount() == 2);
        SwitchPrimaryChannelActivity switching = (SwitchPrimaryChannelActivity) app.current();
        ((EditText) switching.findViewById(R.id.et_search)).setText("ret");
        app.step();
        RecyclerView list = switching.findViewById(R.id.rv_content_provider);
        assertEquals(1, list.getChildCount());
        assertEquals("Retirees Club", ((TextView) list.getChildAt(0).findViewById(R.id.tv_cp_name)).getText().toString());

        // The tap must land on ll_cp_name, the name area of the row, to bring up the code entry.
        list.getChildAt(0).findViewById(R.id.ll_cp_name).performClick();
        enterCode(app, switching, "1111");
        // A refused code shows the access_code_error toast and keeps the switch screen open for
        // another try.
        assertEquals(switching.getString(R.string.access_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(switching.isFinishing());
        list.getChildAt(0).findViewById(R.id.ll_cp_name).performClick();
        enterCode(app, switching, "2468");
        // An accepted code finishes the switch screen, and both the _id pref and the primary id in
        // the backend's record change.
        app.waitFor("the switch to finish", switching::isFinishing);
        assertEquals("62a1f0c0e4b0a1b2c3d4e503", pref().getString("_id"));
        assertTrue(get(app, "api/user/channels/" + ProfileTest.SAM).contains("\"primary\":\"62a1f0c0e4b0a1b2c3d4e603\""));

        // the system hands the result back to the profile, which restarts the app on the new channel
        shadowOf(main).receiveResult(switching.getIntent(), shadowOf(switching).getResultCode(), shadowOf(switching).getResultIntent());
        // Accepting the restart dialog finishes the old MainActivity, and a new one opens on the
        // switched channel.
        press(app, dialog(app, "App will restart."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        app.waitFor("the restart on the new channel", () -> app.current() instanceof MainActivity && app.current() != main
                && StartTest.firstScreen(app) instanceof UnionLinksV2Fragment && ProfileTest.text(app, R.id.tv_cp_name).equals("Retirees Club"));
        // Afterwards exactly one launcher entry resolves for the package, and it is the
        // default_logo alias.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(main.getPackageName());
        List<ResolveInfo> entries = main.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, entries.size());
        assertEquals("com.unionactive.unionreach.default_logo", entries.get(0).activityInfo.name);
        // only declared aliases are switched: Android refuses a component its manifest lacks
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, main.getPackageManager().getComponentEnabledSetting(
                new ComponentName(main.getPackageName(), "com.unionactive.unionreach.com.unionactive.unionreach.default_logo")));
    }

    @Test
    public void channelDetailsShowTheChannelAndShareItsInvitation() throws Exception {
        MainActivity main = ProfileTest.launchAs(app, null);
        // Tapping the channel picture on the home screen opens CpDetailActivity.
        find(app, R.id.iv_cp_image).performClick();
        app.waitFor("the channel details", () -> app.current() instanceof CpDetailActivity);
        CpDetailActivity details = (CpDetailActivity) app.current();
        assertEquals("Local 100", ((TextView) details.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The description is loaded into the WebView as data, so the check reads the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webViewDescription)).getLastLoadDataWithBaseURL().data
                .contains("News and services for the members of Local 100."));
        // The progress bar is gone once the image has loaded, and only then is the ImageView's
        // drawable checked.
        app.waitFor("the channel image", () -> details.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) details.findViewById(R.id.iv_cp_image)).getDrawable());

        // The shadow application records each started activity, and each getNextStartedActivity
        // call takes the next one from that record.
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        // Each of the two social icons starts a view of the channel's page on that service.
        details.findViewById(R.id.iv_facebook).performClick();
        assertEquals(Uri.parse("https://facebook.example/local100"), system.getNextStartedActivity().getData());
        details.findViewById(R.id.iv_instagram).performClick();
        assertEquals(Uri.parse("https://instagram.example/local100"), system.getNextStartedActivity().getData());

        assertEquals("Scan to join Local 100", ((TextView) details.findViewById(R.id.qrCodeText)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.imageCode)).getDrawable());
        details.findViewById(R.id.btnInviteUsers).performClick();
        // The started intent wraps the share in EXTRA_INTENT, as a chooser does, so the
        // ACTION_SEND intent is taken from that extra.
        Intent share = system.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Please install Local 100 here https://admin.example/invite/local100-invite or via this QRCode",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The QR image is shared as a FileProvider uri under the app's authority and backed by a
        // non-empty file in the cache folder; this is the share that forgetFileProviderRoots
        // cleans up after.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.unionactive.unionreach.provider", image.getAuthority());
        assertTrue(new File(details.getCacheDir(), image.getLastPathSegment()).length() > 0);

        details.findViewById(R.id.ll_back).performClick();
        // Back on the details screen finishes the activity instead of opening another screen.
        assertTrue(details.isFinishing());
        openChannels(app, main);
        // tv_primary_click_details on the channel screen opens a second details activity, this
        // time for the primary channel.
        find(app, R.id.tv_primary_click_details).performClick();
        app.waitFor("the primary channel's details", () -> app.current() instanceof CpDetailActivity && app.current() != details);
    }
}
