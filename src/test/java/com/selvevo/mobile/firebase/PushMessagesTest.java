/*
 * Hands push data to VoboFirebaseMessagingService as Firebase does, on a worker thread, and checks
 * what follows. The checks cover counters in PrefManager, notifications on one channel, award and
 * sponsor pages started directly while the app is in front, and where each notification's tap
 * leads, from the background and on a cold start. newProcess resets static state before each test,
 * and launchToHomeFeed and toBackground move the app in front of and behind other apps, judged
 * through AppController's visibility flags. deliver, posted, started and tapIntent read the
 * results back from Robolectric's shadows.
 */
package com.selvevo.mobile.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.selvevo.mobile.AdMessageActivity;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.AwardActivity;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.SplashActivity;
import com.selvevo.mobile.fragments.MessageDetailsFragment;
import com.selvevo.mobile.fragments.PlayWaveFragment;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.fragments.messages.MyChatFragment;
import com.selvevo.mobile.fragments.videocast.VideoPlayerActivity;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.model.Vocast;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Push messages as Firebase hands them to VoboFirebaseMessagingService, with the app in front and behind. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * The channel id each posted notification is expected to carry.
     */
    private static final String CHANNEL = "vobo_channel_vobour";

    @Rule
    public final AppRun app = new AppRun();

    private final Application context = RuntimeEnvironment.getApplication();
    private final PrefManager pref = new PrefManager(context);

    /**
     * Robolectric gives each test a new application but keeps the app's static fields: each test
     * starts as a new process would, with no screen's hooks left and nothing in front.
     */
    @Before
    public void newProcess() {
        MainActivity.onVocastNotifReceived = null;
        MainActivity.setOnImNotificationListener(null);
        // Clears the visibility flags for the main, award and ad screens, so nothing counts as in
        // front until a test launches a screen.
        AppController.activityPaused();
        AppController.activityAwardPaused();
        AppController.activityAdPaused();
    }

    /**
     * Delivers a push on a worker thread as Firebase does, while the main thread is busy: what the
     * service posts to the main thread runs only at the next step.
     */
    private void deliver(String... keysAndValues) throws InterruptedException {
        // Arguments are taken as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // setupService creates the service and runs its onCreate before any message arrives.
        VoboFirebaseMessagingService service = Robolectric.setupService(VoboFirebaseMessagingService.class);
        // Only a data payload is set, with no notification payload.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
        // The main looper is not advanced during delivery, so work the service posts to the main
        // thread waits for the next step. The join is capped at 30 seconds, and the assertion
        // fails a handler that is still running.
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        delivery.join(30_000);
        assertFalse("the push is still being handled", delivery.isAlive());
    }

    private Notification posted(String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so notifications without a title
            // never match. The first match in the shadow's list is returned.
            if (title.equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    /** The newest activity intent with that action; those started after it are passed over. */
    private Intent started(String action) {
        // Each intent read is removed from the shadow's record, so intents passed over here are
        // gone for later checks; the end of the record ends with an AssertionError.
        for (Intent i; (i = shadowOf(context).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }

    private static Intent tapIntent(Notification n) {
        // The shadow hands back the intent the PendingIntent was made with, so a test can start it
        // as the tap would.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Fragment screen() {
        Activity activity = app.current();
        return activity instanceof MainActivity
                ? ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.contentpage) : null;
    }

    /** Launcher to the home feed, with its first load done. */
    private MainActivity launchToHomeFeed() {
        app.launch(null);
        // The spinner being gone and a positive message counter together mark the first feed load
        // as done.
        app.waitFor("the home feed", () -> screen() instanceof NewHomeFragment
                && screen().getView().findViewById(R.id.pb_loading_cp_content).getVisibility() == View.GONE
                && pref.getInt(PrefManager.KEY_SAVED_MSG_CNTR) > 0);
        return (MainActivity) app.current();
    }

    /** Home, then the user leaves the app: every activity is paused and stopped. */
    private void toBackground() {
        // Each live activity is paused and then stopped; finished or destroyed ones are skipped,
        // since their lifecycle can no longer move there.
        for (ActivityController<? extends Activity> controller : app.controllers) {
            Activity activity = controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop();
            }
        }
        assertFalse(AppController.isActivityVisible());
    }

    @Test
    public void pushesInFrontCountCallTheOpenScreensAndPostNotifications() throws Exception {
        MainActivity main = launchToHomeFeed();
        assertTrue(AppController.isActivityVisible());
        String files = app.backend.baseUrl() + "files/";

        // Each is counted at once; the home feed's listener then refetches the feed, whose
        // unread counts from the server replace the local ones.
        String[][] counted = {{"Regular", PrefManager.KEY_SAVED_MSG_CNTR}, {"Message Sequence", PrefManager.KEY_SAVED_MSG_CNTR},
                {"Vocast", PrefManager.KEY_SAVED_VOCAST_COUNTER}, {"Vidcast", PrefManager.KEY_SAVED_VIDEO_COUNTER}};
        // For each type the counter rises by one at once, the notification is checked, and then
        // the wait requires the counter to return to its old value. For example, 3 becomes 4 on
        // delivery and then 3 again after the refetch.
        for (String[] c : counted) {
            int before = pref.getInt(c[1]);
            deliver("notificationType", c[0], "messageTitle", c[0], "body", "<b>Hall</b> at 6", "url", files + "update.wav",
                    "image", files + "photo-picnic-1.png");
            assertEquals(c[0], before + 1, pref.getInt(c[1]));
            Notification n = posted(c[0]);
            assertEquals(CHANNEL, n.getChannelId());
            // The picture comes from the image url; its 64-pixel width shows the image was fetched
            // and attached.
            assertEquals(64, ((Bitmap) n.extras.get(Notification.EXTRA_PICTURE)).getWidth());
            View loading = screen().getView().findViewById(R.id.pb_loading_cp_content);
            // The loading view is read once before the wait; the feed's spinner must be gone and
            // the counter restored for the wait to end.
            app.waitFor(c[0] + " refetched", () -> loading.getVisibility() == View.GONE && pref.getInt(c[1]) == before);
        }

        // Discounts and awards add up on the awards badge; no image gives the text style, tags stripped.
        deliver("notificationType", "Discount", "messageTitle", "Boots", "body", "<b>10%</b> off", "messageId", "6500000000000000000000e1");
        deliver("notificationType", "AwardNotification", "messageTitle", "Award", "messageId", "6500000000000000000000d1");
        assertEquals(2, pref.getInt(PrefManager.KEY_SAVED_DISCOUNTS));
        assertEquals(2, pref.getInt(PrefManager.KEY_SAVED_AWARDS));
        // The bold tags around 10% are removed from the big text, and with no image url the
        // notification has no picture.
        assertEquals("10% off", posted("Boots").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(posted("Boots").extras.get(Notification.EXTRA_PICTURE));
        // One step runs the update the service posted to the main thread; the badge then shows 4,
        // the two counters of 2 added together.
        app.step();
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_awards_badge_counter)).getText().toString());

        // A chat push takes the unread count from the server (none for the guest) over a stale one.
        pref.save(PrefManager.KEY_SAVED_CHAT_MSG_CNTR, 5);
        deliver("notificationType", "ChatMessage", "messageTitle", "Dana", "isGroupMessage", "false",
                "userUserID", "64f1a2b3c4d5e6f708192a01", "userRole", "null", "userFullName", "Dana Reyes");
        assertEquals(0, pref.getInt(PrefManager.KEY_SAVED_CHAT_MSG_CNTR));
        assertEquals(CHANNEL, posted("Dana").getChannelId());

        // A message with no type and no body still posts one that opens the messages.
        deliver("messageTitle", "Notice");
        // Even with only a title, the tap intent carries the open-message extra.
        assertTrue(tapIntent(posted("Notice")).getBooleanExtra("com.selvevo.mobile.OPEN_MESSAGE", false));
    }

    @Test
    public void tappingANotificationOpensWhatItNames() throws Exception {
        launchToHomeFeed();
        // Each case first sends the app behind, so the tap arrives at a paused app rather than a
        // visible one.
        toBackground();

        // A text message: counted, and its tap opens that message.
        int messages = pref.getInt(PrefManager.KEY_SAVED_MSG_CNTR);
        deliver("notificationType", "Regular", "messageTitle", "Vote", "messageId", "6500000000000000000000a2");
        assertEquals(messages + 1, pref.getInt(PrefManager.KEY_SAVED_MSG_CNTR));
        // Starting the tap intent must show MessageDetailsFragment with the message that has the
        // pushed id in its arguments.
        app.start(tapIntent(posted("Vote")));
        app.waitFor("the message", () -> screen() instanceof MessageDetailsFragment);
        Message message = screen().getArguments().getParcelable("message");
        assertEquals("6500000000000000000000a2", message.getMessageID());

        toBackground();
        deliver("notificationType", "Vocast", "messageTitle", "Update", "messageId", "6500000000000000000000b1",
                "url", app.backend.baseUrl() + "files/update.wav");
        app.start(tapIntent(posted("Update")));
        app.waitFor("the voice message", () -> screen() instanceof PlayWaveFragment);
        // A voice message opens PlayWaveFragment with the pushed message id in its Vocast
        // argument.
        Vocast vocast = screen().getArguments().getParcelable("vobo_wave_file_details");
        assertEquals("6500000000000000000000b1", vocast.getMessageID());

        toBackground();
        deliver("notificationType", "Vidcast", "messageTitle", "Training", "messageId", "6500000000000000000000c1",
                "url", app.backend.baseUrl() + "files/training.mp4");
        app.start(tapIntent(posted("Training")));
        app.waitFor("the video player", () -> app.current() instanceof VideoPlayerActivity);
        // A video message opens VideoPlayerActivity instead, with the Vocast in the video_data
        // extra.
        Vocast video = app.current().getIntent().getParcelableExtra("video_data");
        assertEquals("6500000000000000000000c1", video.getMessageID());

        toBackground();
        deliver("notificationType", "ChatMessage", "messageTitle", "Dana", "isGroupMessage", "false",
                "userUserID", "64f1a2b3c4d5e6f708192a01", "userRole", "null", "userFullName", "Dana Reyes");
        app.start(tapIntent(posted("Dana")));
        app.waitFor("Group Talk", () -> screen() instanceof MyChatFragment);

        // A discount: the home screen, then its page in the browser.
        toBackground();
        String page = app.backend.baseUrl() + "files/contract.pdf";
        deliver("notificationType", "Discount", "messageTitle", "Boots", "messageId", "6500000000000000000000e1", "url", page);
        app.start(tapIntent(posted("Boots")));
        // The discount tap starts a browser view of the pushed url, and the app then shows home.
        assertEquals(page, started(Intent.ACTION_VIEW).getDataString());
        app.waitFor("home", () -> screen() instanceof NewHomeFragment);
    }

    @Test
    public void aColdStartFromANotificationGoesThroughTheSplash() throws Exception {
        // Nothing is launched first, so the tap meets a process with no activity running.
        deliver("notificationType", "Message Sequence", "messageTitle", "Vote", "messageId", "6500000000000000000000a2");
        Intent tap = tapIntent(posted("Vote"));
        int notificationId = tap.getIntExtra("notification_id", -1);

        app.start(tap);
        app.waitFor("the message", () -> screen() instanceof MessageDetailsFragment);
        // SplashActivity must be among the activities created on the way to the message.
        assertTrue(app.controllers.stream().anyMatch(c -> c.get() instanceof SplashActivity));
        assertEquals("6500000000000000000000a2", ((Message) screen().getArguments().getParcelable("message")).getMessageID());
        // The notification id in the tap intent must reach the activity that shows the message.
        assertEquals(notificationId, app.current().getIntent().getIntExtra("notification_id", -1));
    }

    @Test
    public void awardAndSponsorPagesOpenWithTheirButtons() throws Exception {
        launchToHomeFeed();
        // CALL_PHONE is granted so the register button can start a call rather than stop at the
        // permission.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        String page = app.backend.baseUrl() + "files/contract.pdf";

        // A daily award in front opens its page at once and hands the number to the dialer.
        deliver("notificationType", "DailyAward", "messageTitle", "Win", "url", page, "phone", "5551234");
        // The dial intent is read first and the award page second, and nothing else may have been
        // started.
        Intent dial = shadowOf(context).getNextStartedActivity();
        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertNull(shadowOf(context).getNextStartedActivity());
        assertNotNull(posted("Win"));

        Activity award = app.start(open);
        assertEquals("Contest Entry Registration", ((TextView) award.findViewById(R.id.tv_notif_title)).getText().toString());
        assertEquals(page, shadowOf((WebView) award.findViewById(R.id.wv_notif_news)).getLastLoadedUrl());
        award.findViewById(R.id.view_register).performClick();
        // The register button starts a call to the pushed number.
        assertEquals("tel:5551234", started(Intent.ACTION_CALL).getDataString());

        // While the award page is in front, a sponsor message's notification still starts a new task.
        deliver("notificationType", "Ad", "messageTitle", "Sponsor", "url", page);
        Intent sponsorTap = tapIntent(posted("Sponsor"));
        // The sponsor tap intent must carry FLAG_ACTIVITY_NEW_TASK even with the award page in
        // front.
        assertTrue((sponsorTap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // In front, the sponsor page is also started directly, as the award page was.
        Intent sponsorOpened = shadowOf(context).getNextStartedActivity();
        assertEquals(AdMessageActivity.class.getName(), sponsorOpened.getComponent().getClassName());
        Activity sponsor = app.start(sponsorTap);
        assertEquals("Sponsor Message", ((TextView) sponsor.findViewById(R.id.tv_notif_title)).getText().toString());
        assertEquals(page, shadowOf((WebView) sponsor.findViewById(R.id.wv_notif_news)).getLastLoadedUrl());
        // The sponsor page hides the register button that the award page shows.
        assertEquals(View.GONE, sponsor.findViewById(R.id.view_register).getVisibility());
        sponsor.findViewById(R.id.iv_back_btn).performClick();
        assertTrue(sponsor.isFinishing());

        // Behind, a daily award only posts its notification; a page without a number says so.
        toBackground();
        deliver("notificationType", "DailyAward", "messageTitle", "Draw");
        // Behind, the daily award starts nothing directly and only posts its notification.
        assertNull(shadowOf(context).getNextStartedActivity());
        Activity noNumber = app.start(tapIntent(posted("Draw")));
        // With no url pushed, the page loads this fixed address.
        assertEquals("http://www.company.example", shadowOf((WebView) noNumber.findViewById(R.id.wv_notif_news)).getLastLoadedUrl());
        noNumber.findViewById(R.id.view_register).performClick();
        // With no phone pushed, register shows a toast instead of calling.
        assertEquals("No Contact Number Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewTokenIsStoredSentWhenAUserIsKnownAndTopicsSubscribed() throws Exception {
        VoboFirebaseMessagingService service = Robolectric.setupService(VoboFirebaseMessagingService.class);
        // Before any user exists the token is only stored; the sent flag stays absent.
        service.onNewToken("token-before-any-user");
        assertEquals("token-before-any-user", pref.getString("DEVICE_TOKEN"));
        assertFalse(pref.contains("com.selvevo.CHANNEL_ID_PREF"));

        launchToHomeFeed();
        service.onNewToken("token-for-the-guest");
        assertEquals("token-for-the-guest", pref.getString("DEVICE_TOKEN"));
        // Once the guest is known, a new token is sent, and the flag turns true when the backend
        // accepts it.
        app.waitFor("the backend to take the token", () -> pref.getBoolean("com.selvevo.CHANNEL_ID_PREF"));
        // Firebase queues the subscriptions until it can reach its servers.
        app.waitFor("the topics", () -> context.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").startsWith("S!vobo-android,S!admin-android,"));
    }
}
