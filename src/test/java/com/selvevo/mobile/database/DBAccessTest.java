/*
 * Checks DBAccess against the app's own database through the Robolectric application. It covers
 * saved providers, the recent message list, custom field answers and custom registration fields
 * with their required and viewed flags, and each test starts from a cleared database.
 */
package com.selvevo.mobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAccessTest {

    /**
     * Taken from AppController, so the tests use the same DBAccess the app uses.
     */
    private final DBAccess db = ((AppController) RuntimeEnvironment.getApplication()).getDbAccess();

    @Before
    public void emptyDatabase() {
        // the app keeps its open database in a static helper across tests
        db.clearData();
    }

    @Test
    public void savedProvidersAreKeptOnceAndCleared() {
        // A first save returns a positive result and a repeat returns -1; getSavedProviders lists
        // providers in the order saved.
        assertTrue(db.savedProviders("cp1") > 0);
        assertEquals(-1, db.savedProviders("cp1"));
        db.savedProviders("cp2");
        assertEquals(Arrays.asList("cp1", "cp2"), db.getSavedProviders());
        db.clearSavedProvider();
        assertTrue(db.getSavedProviders().isEmpty());
    }

    @Test
    public void aRecentMessageFromASavedProviderThatIsAlsoAnAdminsIsListedOnce() {
        // The message's creator, cp1, is both a saved provider and marked admin, the two ways it
        // could enter the recent list.
        db.savedProviders("cp1");
        Message msg = new Message();
        msg.setCreatedBy("cp1");
        msg.set_ID("m1");
        msg.setIsAdmin(1);
        db.storeRecentMsg(msg);
        List<Message> recent = db.getRecentMessage("user1", false, false);
        assertEquals(1, recent.size());
        assertEquals("cp1", recent.get(0).getCreatedBy());
    }

    @Test
    public void customFieldAnswersComeBackSplitOnCommas() {
        // Stored as one comma-joined string and returned split into a list of values.
        db.saveCustomFieldAnswers("Colour", "red,blue");
        List<ProfileCustomFieldBody> answers = db.getCustomFieldAnswer();
        assertEquals(1, answers.size());
        assertEquals("Colour", answers.get(0).getFieldName());
        assertEquals(Arrays.asList("red", "blue"), answers.get(0).getValues());
    }

    @Test
    public void customRegistrationFieldsTrackRequiredAndViewed() {
        db.saveCrfFields("Local", false);
        db.saveCrfFields("Trade", true);
        // Only unviewed fields saved as not required are listed. Once both are viewed,
        // getAllCrfField lists only the required Trade, and resaving Local as required appends it
        // after Trade.
        assertEquals(Collections.singletonList("Local"), db.getNotRequiredCrfField());
        db.setCrfFieldToViewed("Local");
        db.setCrfFieldToViewed("Trade");
        assertTrue(db.getNotRequiredCrfField().isEmpty());
        assertEquals(Collections.singletonList("Trade"), db.getAllCrfField());
        // the same field saved with another required flag replaces the old row, unviewed again
        db.saveCrfFields("Local", true);
        assertEquals(Arrays.asList("Trade", "Local"), db.getAllCrfField());
    }
}
