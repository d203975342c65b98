/*
 * Checks that launching from the launcher leads through SplashActivity to MainActivity's first
 * fragment, both on a first install and again after that first screen's activity is finished. The
 * firstScreen probe reads whatever fragment sits in the contentpage container, and the other tests
 * and the start command reuse it in their waits.
 */
package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Returns null while the current activity is not a MainActivity, so a wait can poll this
     * before the main screen exists.
     */
    static Fragment firstScreen(AppRun app) {
        Activity activity = app.current();
        return activity instanceof MainActivity
                ? ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.contentpage) : null;
    }

    @Test
    public void freshInstallReachesTheFirstScreenAsGuest() {
        assertTrue(app.launch(null) instanceof SplashActivity);
        app.waitFor("the first screen", () -> firstScreen(app) != null);

        assertTrue(firstScreen(app) instanceof NewHomeFragment);
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        // The first launch must have cleared the first-launch flag and stored this id under
        // KEY_ID.
        assertFalse(pref.isFirstTimeLaunch());
        assertEquals("61d5588c218d7490cc207d90", pref.getString(PrefManager.KEY_ID));
    }

    @Test
    public void laterLaunchReachesTheFirstScreenAgain() {
        app.launch(null);
        app.waitFor("the first screen", () -> firstScreen(app) != null);
        Activity first = app.current();
        first.finish();

        assertTrue(app.launch(null) instanceof SplashActivity);
        // Requiring a different activity keeps the wait from ending at once on the finished first
        // activity, whose fragment would still satisfy firstScreen.
        app.waitFor("the first screen after a later launch", () -> app.current() != first && firstScreen(app) != null);
        assertTrue(firstScreen(app) instanceof NewHomeFragment);
    }
}
