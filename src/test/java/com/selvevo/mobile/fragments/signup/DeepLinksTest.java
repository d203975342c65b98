/*
 * Robolectric tests that drive the app through the AppRun rule. Each test reaches the guest home
 * screen with guestHome. It then delivers an invitation in one of three ways: a browsable VIEW
 * intent, a plain-text clip on the clipboard, or a VIEW intent aimed directly at MainActivity.
 * Finally it checks which RegisterActivity launches and stored preferences follow. The started
 * helper filters every activity controller the rule has recorded by class, so its counts cover the
 * whole test, not just the last step. Preferences and fragment lookups reuse
 * RegistrationTest.prefs and RegistrationTest.screen.
 */
package com.selvevo.mobile.fragments.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.SplashActivity;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** Invitation links (app link, Dynamic Link, clipboard) lead to RegisterActivity for the invited user. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    /**
     * Invited user id carried in each uid query parameter. The assertions expect it back both as
     * RegisterActivity's userID extra and as the stored user id preference.
     */
    static final String ALEX = "64f1a2b3c4d5e6f708192a03";

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void appLinkRegistersTheInvitedUserOnceAndRestartsTheApp() {
        guestHome();
        // A browsable VIEW intent on the /app-links/ path. The next assertion expects the system
        // to resolve it to MainActivity.
        Activity linked = app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links-host.example/app-links/?uid=" + ALEX))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(linked instanceof MainActivity);
        // A restart looks like this here: the linked MainActivity is finishing while a newer
        // MainActivity already shows a fragment in contentpage.
        app.waitFor("the invited user's registration and the restart", () -> linked.isFinishing()
                && app.current() instanceof MainActivity && RegistrationTest.screen(app.current(), R.id.contentpage) != null);

        List<Activity> registrations = started(RegisterActivity.class);
        assertEquals(1, registrations.size());
        assertEquals(ALEX, registrations.get(0).getIntent().getStringExtra("userID"));
        assertTrue(registrations.get(0).isFinishing());
        // Two SplashActivity launches: one from guestHome and one from the restart that follows
        // registration.
        assertEquals(2, started(SplashActivity.class).size());
        PrefManager prefs = RegistrationTest.prefs();
        assertEquals(ALEX, prefs.getString("com.selvevo.USER_ID_PREF"));
        assertEquals("Kim", prefs.getString("com.selvevo.LAST_NAME"));
        assertEquals("62a1f0c0e4b0a1b2c3d4e601", prefs.getString("com.selvevo.F_PROVIDER_PREF"));
    }

    @Test
    public void clipboardLinkAndDynamicLinkOpenRegistrationForTheInvitedUser() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the app launches, so the test expects the app to read it at
        // startup with no further user action.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "intent://links-host.example/app-links/?uid=" + ALEX));
        guestHome();
        app.waitFor("the registration of the user on the clipboard", () -> ALEX.equals(RegistrationTest.prefs().getString("com.selvevo.USER_ID_PREF")));
        // After reading the invitation, the app is expected to overwrite the clip with empty text
        // so it is not used twice.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ALEX, started(RegisterActivity.class).get(0).getIntent().getStringExtra("userID"));

        // A Dynamic Link is read through the Dynamic Links stand-in; its path is not /app-links/.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links-host.example/?uid=" + ALEX))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
        // started counts every RegisterActivity of the test, so a count of 2 means the Dynamic
        // Link opened one more after the clipboard one.
        app.waitFor("a second registration", () -> started(RegisterActivity.class).size() == 2);
        assertEquals(ALEX, started(RegisterActivity.class).get(1).getIntent().getStringExtra("userID"));
        // The same id was already registered from the clipboard, so this attempt should end in a
        // refusal dialog. The null checks let the poll run before that dialog exists.
        app.waitFor("the used invitation to be refused", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "This invitation was already used.".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()));
    }

    void guestHome() {
        // Launches with no intent and waits until MainActivity's contentpage holds a fragment, the
        // state every link is delivered into.
        app.launch(null);
        app.waitFor("the first screen", () -> RegistrationTest.screen(app.current(), R.id.contentpage) != null);
    }

    List<Activity> started(Class<? extends Activity> type) {
        // The tests read index 0 as the earliest matching launch and index 1 as the next one.
        return app.controllers.stream().map(c -> (Activity) c.get()).filter(type::isInstance).collect(Collectors.toList());
    }
}
