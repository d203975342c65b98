/*
 * Robolectric tests of the profile screen, together with the shared helpers the other test classes
 * import: launchAs, settled, busy, pref, dialog, press, find and text. find and text look views up
 * in the fragment StartTest.firstScreen returns, so they act on whatever screen is on top at the
 * time of the call. The tests edit and save a profile, handle unsaved changes on back, enforce
 * required custom fields after a channel switch, and delete the account, checking each result in
 * the prefs and the backend.
 */
package com.selvevo.mobile;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;
import com.selvevo.mobile.fragments.ProfileFragment;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The registered user the backend holds a full profile for; launchAs stores this id in the
     * prefs before the second launch.
     */
    static final String SAM = "64f1a2b3c4d5e6f708192a02";

    @Rule
    public final AppRun app = new AppRun();

    /** Starts the program, then starts it again with a registered user's id in the prefs it reads. */
    static MainActivity launchAs(AppRun app, String userId) {
        // The first launch runs as the guest; finishing that activity and saving the id before
        // launching again makes the program start as the user.
        app.launch(null);
        MainActivity first = settled(app);
        if (userId == null) {
            return first;
        }
        first.finish();
        pref().save(PrefManager.KEY_ID, userId);
        app.launch(null);
        // The new activity must differ from first, or the wait could end on the finished guest
        // activity.
        app.waitFor("the first screen as the user", () -> app.current() != first && StartTest.firstScreen(app) != null);
        return settled(app);
    }

    /** Waits until MainActivity's first screen has its channel loaded. */
    static MainActivity settled(AppRun app) {
        // A non-empty channel name and no progress dialog showing mark a loaded home screen; the
        // cast below requires MainActivity to be the current activity.
        app.waitFor("the channel to load", () -> StartTest.firstScreen(app) instanceof NewHomeFragment
                && ((TextView) find(app, R.id.tv_cp_name)).length() > 0 && !busy());
        return (MainActivity) app.current();
    }

    static boolean busy() {
        // Only the latest dialog is checked, so a progress dialog with a newer dialog shown after
        // it does not count as busy.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    static PrefManager pref() {
        // Built over the test application on each call, so a test can read values the app stored
        // or save one before a launch.
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    /** Waits for a dialog showing the message and returns it. */
    static Dialog dialog(AppRun app, String message) {
        app.waitFor("a dialog saying " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // android.R.id.message is the AlertDialog's message view, and the match is a
            // substring, so callers pass only part of the message.
            TextView tv = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return tv != null && tv.getText().toString().contains(message);
        });
        return ShadowDialog.getLatestDialog();
    }

    static void press(AppRun app, Dialog d, int which) {
        ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        app.step();
    }

    static <T extends View> T find(AppRun app, int id) {
        // requireView throws if the top fragment has no view; an id missing from that view gives
        // null.
        return StartTest.firstScreen(app).requireView().findViewById(id);
    }

    static ProfileFragment openProfile(AppRun app, Runnable tap) {
        tap.run();
        // The profile counts as loaded once et_first_name has text, so this helper suits only
        // users who have a first name.
        app.waitFor("the profile to load", () -> StartTest.firstScreen(app) instanceof ProfileFragment
                && ((EditText) find(app, R.id.et_first_name)).length() > 0 && !busy());
        return (ProfileFragment) StartTest.firstScreen(app);
    }

    static String text(AppRun app, int id) {
        return ((TextView) find(app, id)).getText().toString();
    }

    static void type(AppRun app, int id, String text) {
        ((EditText) find(app, id)).setText(text);
    }

    /** The label of the n-th custom field shown (0-based). */
    static TextView customField(AppRun app, int n) {
        // Each custom field is a ViewGroup whose second child is the label; its first child is the
        // answers list that pickAnswer uses.
        return (TextView) ((ViewGroup) ((ViewGroup) find(app, R.id.ll_custom_field)).getChildAt(n)).getChildAt(1);
    }

    /** Opens a custom field's answers and taps one. */
    static void pickAnswer(AppRun app, TextView field, String answer) {
        field.performClick();
        RecyclerView answers = (RecyclerView) ((ViewGroup) field.getParent()).getChildAt(0);
        // The answers list is measured and laid out by hand at 1000 by 1000 pixels, so its rows
        // are there as children when the loop looks for them.
        answers.measure(1000, 1000);
        answers.layout(0, 0, 1000, 1000);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View row = answers.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_answer)).getText().toString().equals(answer)) {
                row.performClick();
                return;
            }
        }
        // Fails the test when no row shows the answer, instead of going on with nothing picked.
        fail("no answer " + answer);
    }

    @Test
    public void registeredUserEditsAndSavesTheProfile() {
        MainActivity main = launchAs(app, SAM);
        openProfile(app, () -> main.findViewById(R.id.iv_account).performClick());
        // Both custom fields must be shown before their labels are read by position.
        app.waitFor("the custom fields", () -> ((ViewGroup) find(app, R.id.ll_custom_field)).getChildCount() == 2);
        assertEquals("Ortiz", text(app, R.id.et_last_name));
        assertEquals("sam.ortiz@example.com", text(app, R.id.et_email_address));
        assertEquals("503-555-0102", text(app, R.id.et_phone_number));
        assertEquals("Oregon", ((Spinner) find(app, R.id.spinner_state)).getSelectedItem());
        assertEquals("97202", text(app, R.id.et_zip));
        assertEquals("Electrician", text(app, R.id.describeYourself));
        assertTrue(((CheckBox) find(app, R.id.shareWithOtherUsersCheck)).isChecked());
        assertFalse(((CheckBox) find(app, R.id.offerClickToCallCheck)).isChecked());
        // An answered field's label reads its name, ": " and the answer, while an unanswered one
        // shows only its name.
        assertEquals("Department: Operations", customField(app, 0).getText().toString());
        assertEquals("Interests", customField(app, 1).getText().toString());

        type(app, R.id.et_first_name, "Samuel");
        type(app, R.id.et_email_address, "samuel@example.org");
        ((CountryCodePicker) find(app, R.id.ccp)).setCountryForNameCode("CA");
        assertEquals(View.VISIBLE, find(app, R.id.et_state).getVisibility());
        type(app, R.id.et_phone_number, "604 555 0123");
        type(app, R.id.et_state, "British Columbia");
        type(app, R.id.et_zip, "V5K 0A1");
        find(app, R.id.shareWithOtherUsersCheck).performClick();
        find(app, R.id.offerClickToCallCheck).performClick();
        pickAnswer(app, customField(app, 1), "Training");
        assertEquals("Interests: Training", customField(app, 1).getText().toString());
        find(app, R.id.btn_save).performClick();

        dialog(app, "Successfully Saved.");
        settled(app);
        assertEquals("Samuel", pref().getString("com.selvevo.FIRST_NAME"));
        // The phone is saved with its country code and reformatted, so "604 555 0123" becomes "+1
        // 604-555-0123".
        assertEquals("+1 604-555-0123", pref().getString("com.selvevo.PHONE_PREF"));
        assertEquals("CA", pref().getString("com.selvevo.COUNTRY_PREF"));
        assertEquals("British Columbia", pref().getString("com.selvevo.STATE_CODE_PREF"));
        // The share box started ticked and was clicked once, so it is saved as the string "false".
        assertEquals("false", pref().getString("SHARE_WITH_OTHER_USERS"));

        // opened again from the drawer, the profile comes back from the backend as saved
        openProfile(app, () -> ((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, 7, 7));
        app.waitFor("the custom fields", () -> ((ViewGroup) find(app, R.id.ll_custom_field)).getChildCount() == 2);
        assertEquals("Samuel", text(app, R.id.et_first_name));
        assertEquals("samuel@example.org", text(app, R.id.et_email_address));
        assertEquals("CA", ((CountryCodePicker) find(app, R.id.ccp)).getSelectedCountryNameCode());
        assertEquals("British Columbia", text(app, R.id.et_state));
        assertEquals("V5K 0A1", text(app, R.id.et_zip));
        assertFalse(((CheckBox) find(app, R.id.shareWithOtherUsersCheck)).isChecked());
        assertTrue(((CheckBox) find(app, R.id.offerClickToCallCheck)).isChecked());
        assertEquals("Interests: Training", customField(app, 1).getText().toString());
    }

    @Test
    public void backAsksToSaveUnsavedChanges() {
        MainActivity main = launchAs(app, SAM);
        // In this test the profile is opened with the bottom gear.
        Runnable gear = () -> main.findViewById(R.id.iv_btm_gear).performClick();
        openProfile(app, gear);
        // Back with nothing changed leaves without a dialog, as the check of the latest dialog
        // shows.
        find(app, R.id.ll_back_btn).performClick();
        settled(app);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        openProfile(app, gear);
        type(app, R.id.et_first_name, "Sammy");
        find(app, R.id.ll_back_btn).performClick();
        // The negative button drops the change, so the reopened profile still shows "Sam".
        press(app, dialog(app, "would you like to save them?"), DialogInterface.BUTTON_NEGATIVE);
        settled(app);
        openProfile(app, gear);
        assertEquals("Sam", text(app, R.id.et_first_name));

        type(app, R.id.et_first_name, "Sammy");
        find(app, R.id.ll_back_btn).performClick();
        // The positive button saves before leaving, and the saved name reaches the prefs.
        press(app, dialog(app, "would you like to save them?"), DialogInterface.BUTTON_POSITIVE);
        dialog(app, "Successfully Saved.");
        assertEquals("Sammy", pref().getString("com.selvevo.FIRST_NAME"));
        // one step back to the home screen, not a second one that arms the exit
        assertTrue(StartTest.firstScreen(app) instanceof NewHomeFragment);
        assertNotEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requiredCustomFieldsAreEnforcedAndLockedOnesNotEditable() throws Exception {
        MainActivity main = launchAs(app, SAM);
        ChannelsTest.openChannels(app, main);
        // Safety Committee switches with no access code prompt, straight to its home screen.
        ChannelsTest.switchTo(app, "Committees", "Safety Committee");
        app.waitFor("the channel", () -> StartTest.firstScreen(app) instanceof NewHomeFragment
                && text(app, R.id.tv_cp_name).equals("Safety Committee") && !busy());
        // with no badge set, the channel's own picture shows
        ImageView picture = find(app, R.id.iv_cp_image);
        app.waitFor("the channel picture", () -> picture.isShown() && picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
        openProfile(app, () -> main.findViewById(R.id.iv_account).performClick());
        // the channel's fields: the pre-approved badge number stays hidden for a user without one
        app.waitFor("the custom fields", () -> ((ViewGroup) find(app, R.id.ll_custom_field)).getChildCount() == 2);
        // Shift can be edited, while Crew is locked and its label disabled.
        TextView shift = customField(app, 0), crew = customField(app, 1);
        assertEquals("Shift", shift.getText().toString());
        assertTrue(shift.isEnabled());
        assertEquals("Crew", crew.getText().toString());
        assertFalse(crew.isEnabled());

        find(app, R.id.btn_save).performClick();
        // Saving with Shift empty shows "Shift is required." and keeps the profile screen open.
        press(app, dialog(app, "Shift is required."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(StartTest.firstScreen(app) instanceof ProfileFragment);
        pickAnswer(app, shift, "Night");
        find(app, R.id.btn_save).performClick();
        dialog(app, "Successfully Saved.");
        // The backend's user record holds the picked answer as a JSON array.
        assertTrue(ChannelsTest.get(app, "api/user/" + SAM + "/x").contains("[\"Night\"]"));
    }

    @Test
    public void deletingTheAccountAsksFirstThenWipesIt() throws Exception {
        MainActivity main = launchAs(app, SAM);
        openProfile(app, () -> main.findViewById(R.id.iv_account).performClick());
        find(app, R.id.btnDeleteUser).performClick();
        // Declining keeps the account, and the backend still answers success for the user.
        press(app, dialog(app, "Are you sure you want to delete your account?"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ChannelsTest.get(app, "api/user/" + SAM + "/x").contains("\"success\":true"));

        find(app, R.id.btnDeleteUser).performClick();
        press(app, dialog(app, "Are you sure you want to delete your account?"), DialogInterface.BUTTON_POSITIVE);
        // Accepting deletes the account, and dismissing the confirmation finishes MainActivity.
        press(app, dialog(app, "Account Deleted."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Deletion leaves an empty stored id, and the backend no longer finds the user.
        assertEquals("", pref().getString(PrefManager.KEY_ID));
        assertTrue(ChannelsTest.get(app, "api/user/" + SAM + "/x").contains("User not found."));
        // the next start is a first start again, as a guest who is asked to register
        app.launch(null);
        settled(app);
        assertEquals(ChannelsTest.GUEST, pref().getString(PrefManager.KEY_ID));
        // Every shown dialog is searched, not only the latest, for the hint to register.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && ChannelsTest.findText(d.getWindow().getDecorView(), "Please tap on the profile icon to register.") != null));
    }
}
