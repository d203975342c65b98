/*
 * Checks in one Robolectric test that the started application is AppController and that its
 * instance, database access, preferences and default Firebase app are all in place.
 */
package com.selvevo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void applicationStartsWithDatabasePreferencesAndFirebase() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // getInstance must return the object Robolectric created, so static callers share its
        // state.
        assertSame(app, AppController.getInstance());
        assertNotNull(app.getDbAccess());
        assertNotNull(app.getPrefManager());
        assertEquals("com.unionactive.unionreach", app.getPackageName());
        assertNotNull(FirebaseApp.getInstance());
    }
}
