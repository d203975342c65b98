/*
 * Robolectric tests drive the app's ChannelsPresenter and APIConnections through their real
 * callbacks and check the channel lists and the error string they produce. The AppRun rule is
 * created for each test and supplies waitFor, which registrationChannels uses to block until the
 * presenter has delivered a list. Failure callbacks raise an AssertionError carrying the message.
 * The expected names and access code depend on the data the backend serves.
 */
package com.selvevo.mobile.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's own network code reaches the backend replacement through the setting. */
@RunWith(RobolectricTestRunner.class)
public class BackendSettingTest {

    @Rule
    public final AppRun app = new AppRun();

    private List<ContentProvider> registrationChannels(boolean isFirstInstall) {
        // A list is used as a holder because the anonymous listener can only capture an
        // effectively final local; it stays empty until onSuccessGetChannels runs.
        List<List<ContentProvider>> result = new ArrayList<>();
        new ChannelsPresenter(RuntimeEnvironment.getApplication()).getChannelsForRegistration(isFirstInstall, true,
                new ChannelsPresenter.OnGetChannelsForRegistrationListener() {
                    @Override
                    public void onSuccessGetChannels(List<ContentProvider> contentProviderList) {
                        result.add(contentProviderList);
                    }

                    @Override
                    public void onFailedGetChannels(String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        // Polls until the success callback has added a list, so the result can arrive on another
        // thread or a later loop turn.
        app.waitFor("the channel list", () -> !result.isEmpty());
        // Only the first delivered list is returned, even if the listener were called again.
        return result.get(0);
    }

    @Test
    public void registrationChannelsComeFromTheSeedParsedAsTheAppParsesThem() {
        List<ContentProvider> open = registrationChannels(false);
        List<String> names = new ArrayList<>();
        for (ContentProvider channel : open) {
            names.add(channel.getClientName());
        }
        // open for registration, company default left out, sorted by name
        assertEquals(List.of("Apprentice Program", "Retirees Club"), names);
        // After sorting by name, index 1 is "Retirees Club", so this is that channel's access
        // code.
        assertEquals("2468", open.get(1).getAccessCode());
    }

    @Test
    public void firstInstallGetsOnlyTheCompanyDefaultChannel() {
        List<ContentProvider> first = registrationChannels(true);
        // On a first install the list is exactly the company default channel, which the open list
        // in the other test leaves out.
        assertEquals(1, first.size());
        assertEquals("Local 100", first.get(0).getClientName());
    }

    @Test
    public void aTokenTheServerDidNotIssueEndsInSessionExpired() {
        // Stores a token the server never issued, so the request goes out with it.
        AppController.getInstance().getPrefManager().save(PrefManager.TOKEN, "forged-token");
        List<String> errors = new ArrayList<>();
        APIConnections.checkPinnedUsersEnabled(RuntimeEnvironment.getApplication(), Collections.singletonList("u1"),
                new APIConnections.checkPinnedUsersEnabledCallback() {
                    @Override
                    public void onSuccess(List<String> disabled) {
                        throw new AssertionError("accepted a forged token");
                    }

                    @Override
                    public void onError(String error) {
                        errors.add(error);
                    }
                });
        // There is no waitFor here, so onError must already have run by the time
        // checkPinnedUsersEnabled returns.
        assertFalse(errors.isEmpty());
        assertEquals("session_expired", errors.get(0));
    }
}
