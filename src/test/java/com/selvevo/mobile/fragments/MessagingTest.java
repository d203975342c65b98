/*
 * Drives the app under Robolectric through the AppRun rule and its backend replacement, from
 * launch to the home feed and on to the text message, voice message and video screens, checking
 * row titles, badge counters, what each tap opens and which swiped rows get removed. launchToFeed
 * must run first, because its wait is what sets main, and screen, view and badge all read that
 * field. After any navigation the fragment and its list are looked up again, since the earlier
 * view is gone. Some tests change the server's in-memory state by reflection before launch or
 * while a screen is open.
 */
package com.selvevo.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.videocast.VideoCastFragment;
import com.selvevo.mobile.fragments.videocast.VideoPlayerActivity;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** Home feed, text messages, voice messages and videos, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Supplies launching, stepping, polling waits, pushes, the current activity and the backend,
     * which every test and helper here uses.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Key of the account in the backend's users map whose status setAccountStatus rewrites.
     */
    private static final String GUEST = "61d5588c218d7490cc207d90";

    /**
     * Null until the wait in launchToFeed assigns it, so screen() and the helpers built on it fail
     * if called earlier.
     */
    private MainActivity main;

    /**
     * Returns whatever fragment fills the content container right now, so after a screen change
     * the caller must ask again rather than keep the old result.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentpage);
    }

    /**
     * The result is cast to whatever type the caller expects, so a wrong type throws at the call
     * site, and it throws a NullPointerException if the fragment has no view yet.
     */
    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * A hidden counter reads as "", so a test can assert that a badge has gone, as voiceMessages
     * does once the audio is read.
     */
    private String badge(int id) {
        TextView t = main.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Launches the app and waits for the home feed of the first screen. */
    private RecyclerView launchToFeed() {
        // the voice messages' audio, which the player loads when it opens
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.backend.baseUrl() + "files/update.wav"),
                new ShadowMediaPlayer.MediaInfo(60_000, 200));
        // Starts with a null intent, as a plain launch from the launcher would.
        app.launch(null);
        // The assignment inside the predicate sets main on each poll, and the instanceof before it
        // keeps the cast from failing while another activity is still in front.
        app.waitFor("the first screen", () -> app.current() instanceof MainActivity
                && (main = (MainActivity) app.current()) != null && screen() instanceof NewHomeFragment && screen().getView() != null);
        // Looked up only once the home fragment's view exists; before that, view() would
        // dereference a null view.
        RecyclerView rv = view(R.id.rv_cp_list);
        // The feed arrives from the backend after the fragment is drawn, so an empty adapter just
        // means not loaded yet.
        app.waitFor("the feed", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Waits until the screen shows a fragment of the given class. */
    private void waitForScreen(Class<?> type) {
        // A fragment is found in the container before its view is made, so the wait also needs the
        // view to be non-null before view() can be used.
        app.waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
    }

    /** The titles of a list's rows (section headers included), in adapter order. */
    private List<String> rows(RecyclerView rv) {
        // Each position is laid out in turn through row(), so every row is bound even when the
        // list is longer than one screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            // Three row layouts keep their title under different ids: the section header, the
            // voice message title and the content message title. The first one found is used, and
            // a row with none of them throws a NullPointerException.
            TextView title = row.findViewById(R.id.section_text);
            title = title != null ? title : row.findViewById(R.id.tv_wave_title);
            title = title != null ? title : row.findViewById(R.id.tv_content_message_title);
            out.add(title.getText().toString());
        }
        return out;
    }

    private View row(RecyclerView rv, int pos) {
        // The holder for an off-screen position only exists after scrolling to it and laying out
        // again.
        rv.scrollToPosition(pos);
        // A forced measure at 480 by 800 px makes the list bind pos now rather than on some later
        // frame. swipeLeft's x coordinates assume this 480 px width.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Still throws a NullPointerException if the layout did not bind a holder for pos.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Touches a view at a fraction of its width, as a finger does. */
    private void touch(View v, float x) {
        // Both events share one down time, which ties them into a single gesture.
        long t = SystemClock.uptimeMillis();
        // The x coordinate is a fraction of the width and y is the middle of the height. With x
        // 0.8 on a view 500 px wide, both events land at 400 px.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() / 2f, 0));
        // The release comes 50 ms after the press, at the same spot, so it reads as a tap rather
        // than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() / 2f, 0));
    }

    private void tap(RecyclerView rv, int pos) {
        // A click without touch events reaches the row's click listener directly.
        row(rv, pos).performClick();
        // Lets the work posted by the click run before the caller looks at the result.
        app.step();
    }

    /** Swipes a row to the left with the finger, off the screen's edge, as a user deletes it. */
    private void swipeLeft(RecyclerView rv, int pos) {
        // Lays the row out first, so its top and height are real.
        View item = row(rv, pos);
        // y stays at the row's vertical middle for the whole gesture, so every move is purely
        // horizontal.
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the list rather than the row, so the list's own touch handling sees the gesture.
        // It starts at 460, near the right edge of the 480 px layout.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 460, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 50 px each, 10 ms apart. At i = 10, x is 460 − 500 = −40, left of the
            // screen.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 460 - i * 50, y, 0));
        }
        // The release at −40 at 110 ms ends the drag past the left edge.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, -40, y, 0));
        app.step();
    }

    @Test
    public void homeFeed() {
        RecyclerView rv = launchToFeed();
        // The channel name comes from the backend's fixture data.
        assertEquals("Local 100", ((TextView) view(R.id.tv_cp_name)).getText().toString());
        // These titles are the feed's five rows in adapter order.
        assertEquals(List.of("Contract summary", "Contract vote on Friday", "President's update", "Safety training", "Welcome to Local 100"),
                rows(rv));
        // These are the unread counts for text, voice and video at launch.
        assertEquals("3", badge(R.id.tv_message_badge_counter));
        assertEquals("1", badge(R.id.tv_audio_badge_counter));
        assertEquals("1", badge(R.id.tv_video_badge_counter));

        // feature link and channel image
        view(R.id.tv_click_details).performClick();
        // peek leaves the intent queued, so the app.step below can still open it.
        Intent web = shadowOf(main).peekNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link comes from the feature's file on the backend.
        assertTrue(web.getStringExtra("url").endsWith("files/contract.pdf"));
        app.step();
        assertTrue(app.current() instanceof WebViewActivity);
        // Finishing the opened activity brings the test back to main before the next tap.
        app.current().finish();
        view(R.id.iv_cp_image).performClick();
        app.step();
        assertTrue(app.current() instanceof CpDetailActivity);
        app.current().finish();
        // Lets main come back to the front before the feed is tapped.
        app.step();

        // a text message opens its details and is marked read
        tap(rv, 1);
        waitForScreen(MessageDetailsFragment.class);
        // Opening one of the three unread text messages brings the count from 3 down to 2.
        app.waitFor("the message badge to drop", () -> "2".equals(badge(R.id.tv_message_badge_counter)));
        view(R.id.ll_back_btn).performClick();
        waitForScreen(NewHomeFragment.class);
        // Going back builds a new home view, so the earlier list object no longer shows the feed.
        RecyclerView feed = view(R.id.rv_cp_list);
        app.waitFor("the feed again", () -> feed.getAdapter().getItemCount() == 5);

        // a voice message opens the player
        tap(feed, 2);
        waitForScreen(PlayWaveFragment.class);
        assertEquals("President's update", ((TextView) view(R.id.tv_audio_title)).getText().toString());
        main.onBackPressed();
        waitForScreen(NewHomeFragment.class);
        RecyclerView feed2 = view(R.id.rv_cp_list);
        app.waitFor("the feed again", () -> feed2.getAdapter().getItemCount() == 5);

        // a video opens the player with the video
        tap(feed2, 3);
        app.waitFor("the video player", () -> app.current() instanceof VideoPlayerActivity);
        // The player receives the whole Message as a Parcelable extra.
        Message video = app.current().getIntent().getParcelableExtra("video_data");
        assertEquals("Safety training", video.getTitle());
        app.current().finish();
        app.step();

        // only a read message can be swiped away
        swipeLeft(feed2, 4);
        // Row 1, "Contract vote on Friday", was read above, so this swipe removes it.
        swipeLeft(feed2, 1);
        app.waitFor("the read message to go", () -> !rows(feed2).contains("Contract vote on Friday"));
        // Only the read row is gone, and the others keep their order.
        assertEquals(List.of("Contract summary", "President's update", "Safety training", "Welcome to Local 100"), rows(feed2));
    }

    /** A field of the backend replacement's in-memory state: how a test changes what the server holds. */
    private Object backend(String name) throws Exception {
        // Reaches the server's private state object by reflection. Renaming that field or the one
        // asked for throws NoSuchFieldException.
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Field field = state.getType().getDeclaredField(name);
        field.setAccessible(true);
        // Returns the live object, not a copy, so a change to it reaches the server's later
        // replies.
        return field.get(state.get(app.backend));
    }

    private void setAccountStatus(String status) throws Exception {
        // Looks up the GUEST user stored in the backend's users map.
        Object user = ((Map<?, ?>) backend("users")).get(GUEST);
        Field field = user.getClass().getDeclaredField("status");
        field.setAccessible(true);
        // Sets the status on that stored user object directly.
        field.set(user, status);
    }

    /** Puts a message into the backend replacement, as a sender would. */
    @SuppressWarnings("unchecked")
    private void addMessage(String id, String json) throws Exception {
        // Single quotes become double quotes, so the JSON can be written inside a Java string
        // without escapes. A value containing an apostrophe would break. The class is the
        // backend's nested State$Msg, loaded by name.
        Object message = new Gson().fromJson(json.replace('\'', '"'), Class.forName("stubs.backend.State$Msg"));
        ((Map<String, Object>) backend("messages")).put(id, message);
    }

    /** Opens a text message from the feed, lets the account change meanwhile, and goes back to the feed. */
    private AlertDialog backToFeedAs(RecyclerView rv, String status) throws Exception {
        // Row 1 is a text message, which opens its details screen.
        tap(rv, 1);
        waitForScreen(MessageDetailsFragment.class);
        // The status changes while the details screen is showing, so the check runs on the way
        // back to the feed.
        setAccountStatus(status);
        main.onBackPressed();
        // The dialog is found through ShadowDialog and may appear a few steps after the back
        // press, so the test waits for it to be showing.
        app.waitFor("the account dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeFeedRenewsAnExpiredSessionAndClosesASuspendedAccount() throws Exception {
        RecyclerView rv = launchToFeed();
        // The PrefManager is built on main, so it reads the same stored preferences as the app.
        PrefManager pref = new PrefManager(main);
        // Replaces the stored token with a value the backend will not accept.
        pref.save(PrefManager.TOKEN, "expired-token");
        // A Regular push makes the app reload, which is what sends a request with the stale token.
        app.push(Map.of("notificationType", "Regular", "messageTitle", "News", "body", "Hello"));
        // Passes only once the stored token has changed and the feed shows all five rows again.
        app.waitFor("a new token and the feed", () -> !"expired-token".equals(pref.getString(PrefManager.TOKEN))
                && rv.getAdapter().getItemCount() == 5);

        AlertDialog dialog = backToFeedAs(rv, "suspended");
        // The text is read from the standard message view of the AlertDialog.
        assertEquals("This account is suspended. Please contact your union.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.step();
        // Confirming the dialog finishes main.
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFeedWipesADeletedAccount() throws Exception {
        AlertDialog dialog = backToFeedAs(launchToFeed(), "deleted");
        // The positive button on the "deleted" dialog starts registration and clears the stored
        // user.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper until the work queued by the click has run.
        shadowOf(Looper.getMainLooper()).idle();
        // taken here: the registration screens are another job's
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The stored user id reads back empty once the account is wiped.
        assertEquals("", new PrefManager(main).getString("com.selvevo.USER_ID_PREF"));
    }

    private void openMessage(RecyclerView list, String title) {
        // indexOf returns −1 for a title that is not listed, and row() then fails.
        tap(list, rows(list).indexOf(title));
        waitForScreen(MessageDetailsFragment.class);
    }

    private RecyclerView backToMessages() {
        // The back button on the details screen returns to the message list.
        view(R.id.ll_back_btn).performClick();
        waitForScreen(MessageFragment.class);
        // The list view is new after going back, so it is looked up again and the test waits for
        // its rows.
        RecyclerView list = view(R.id.rv_message_list);
        app.waitFor("the messages", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void textMessages() throws Exception {
        // The page this message points to, served by the backend replacement.
        String page = app.backend.baseUrl() + "invite/local100-invite";
        // Added before launch, so the first load of the list includes a message with an empty body
        // and only a page link.
        addMessage("6500000000000000000000a9", "{'_id': '6500000000000000000000a9', 'channel': '62a1f0c0e4b0a1b2c3d4e602', 'kind': 'pushcast',"
                + " 'title': 'Safety manual', 'message': '', 'html_file': '" + page + "', 'dateCreated': '2024-05-06 09:00:00'}");
        launchToFeed();
        // The message tab on main's own layout opens the list of text messages.
        main.findViewById(R.id.rl_message).performClick();
        waitForScreen(MessageFragment.class);
        RecyclerView list = view(R.id.rv_message_list);
        app.waitFor("the messages", () -> list.getAdapter().getItemCount() > 0);
        // "Local 100" and "Safety Committee" are section headers, each followed by the messages
        // under it.
        assertEquals(List.of("Local 100", "Contract summary", "Contract vote on Friday", "Welcome to Local 100",
                "Safety Committee", "Safety manual", "Heat safety reminder"), rows(list));
        assertEquals("3", badge(R.id.tv_message_badge_counter));

        // HTML body, marked read, read receipt
        openMessage(list, "Welcome to Local 100");
        WebView web = view(R.id.wv_message);
        // The HTML body is loaded with loadDataWithBaseURL, so its data is checked rather than a
        // URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Welcome! Please confirm you have read this message."));
        app.waitFor("the message badge to drop", () -> "2".equals(badge(R.id.tv_message_badge_counter)));
        CheckBox readBox = view(R.id.cb_is_read);
        assertEquals(View.VISIBLE, readBox.getVisibility());
        readBox.performClick();
        // The checkbox is disabled once the server has accepted the read receipt.
        app.waitFor("the read response", () -> !readBox.isEnabled());
        RecyclerView list2 = backToMessages();
        openMessage(list2, "Welcome to Local 100");
        // Reopening the message shows the receipt as checked, so the state survives a new screen.
        assertTrue(((CheckBox) view(R.id.cb_is_read)).isChecked());

        // yes/no feedback with a comment
        openMessage(backToMessages(), "Contract vote on Friday");
        assertEquals(View.VISIBLE, view(R.id.ll_feedback).getVisibility());
        // Selecting "yes" and sending the comment go out in one feedback request.
        view(R.id.ll_yes).performClick();
        ((EditText) view(R.id.et_feedback)).setText("I will be there");
        view(R.id.btn_submit_feedback_comment).performClick();
        app.waitFor("the feedback to be sent", () -> "Feedback Sent.".equals(ShadowToast.getTextOfLatestToast()));
        openMessage(backToMessages(), "Contract vote on Friday");
        // Reopening the message shows the comment and the yes choice it was saved with.
        assertEquals("I will be there", ((EditText) view(R.id.et_feedback)).getText().toString());
        assertTrue(((CheckBox) view(R.id.cb_yes)).isChecked());

        // a PDF is downloaded and shown
        openMessage(backToMessages(), "Contract summary");
        app.waitFor("the PDF view", () -> view(R.id.pdf_viewer).getVisibility() == View.VISIBLE);
        // The download goes to this folder under the app's cache dir.
        File pdf = new File(main.getCacheDir(), "vobour_offline_files/contract.pdf");
        // ISO_8859_1 maps each byte to one char, so reading binary PDF bytes cannot fail to
        // decode, and the header check sees the raw bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // an empty body is fetched and its page opened
        openMessage(backToMessages(), "Safety manual");
        WebView pageView = view(R.id.wv_message);
        // Passes once the WebView's last loaded URL is the message's page.
        app.waitFor("the page", () -> page.equals(shadowOf(pageView).getLastLoadedUrl()));

        // only a read message can be swiped away
        RecyclerView list3 = backToMessages();
        // Titles are looked up again before each swipe, since a removal shifts the positions.
        // "Heat safety reminder" is unread, so it stays.
        swipeLeft(list3, rows(list3).indexOf("Heat safety reminder"));
        // "Welcome to Local 100" was read above, so this swipe removes it.
        swipeLeft(list3, rows(list3).indexOf("Welcome to Local 100"));
        app.waitFor("the read message to go", () -> !rows(list3).contains("Welcome to Local 100"));
        assertTrue(rows(list3).contains("Heat safety reminder"));
    }

    /** Taps a drawer entry, checking its label. */
    private void drawer(int position, String label) {
        ListView drawer = main.findViewById(R.id.listview_drawer);
        // Makes a fresh entry view from the adapter, so the label can be checked without the
        // drawer being open or laid out.
        View entry = drawer.getAdapter().getView(position, null, drawer);
        assertEquals(label, ((TextView) entry.findViewById(R.id.list_item_navigation_drawer_media_title)).getText().toString());
        // Sends the click through the ListView's item-click path, with that entry's position and
        // id.
        drawer.performItemClick(entry, position, drawer.getAdapter().getItemId(position));
        app.step();
    }

    private RecyclerView waveList() {
        // Waits for the voice message fragment's view and then for the list's rows.
        waitForScreen(WaveListFragment.class);
        RecyclerView list = view(R.id.rv_wave_list);
        app.waitFor("the voice messages", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void voiceMessages() {
        launchToFeed();
        // Entry 1 of the drawer opens the voice messages.
        drawer(1, "AudioCast");
        RecyclerView list = waveList();
        // "Local 100" and "Safety Committee" are section headers, and the other two are voice
        // messages.
        assertEquals(List.of("Local 100", "President's update", "Safety Committee", "Ladder safety"), rows(list));
        assertEquals("1", badge(R.id.tv_audio_badge_counter));
        // Row 3, "Ladder safety", is unread, so this swipe leaves it in place. A later assertion
        // shows it still listed.
        swipeLeft(list, 3);

        // opening it plays it and marks it read; pause, play, stop
        tap(list, 1);
        waitForScreen(PlayWaveFragment.class);
        assertEquals("President's update", ((TextView) view(R.id.tv_audio_title)).getText().toString());
        // With the only unread voice message opened, the audio counter is hidden and reads "".
        app.waitFor("the audio badge to go", () -> "".equals(badge(R.id.tv_audio_badge_counter)));
        SeekBar seek = view(R.id.seek_bar);
        // mediaPlayer is a static field of PlayWaveFragment. Progress above zero shows that the
        // seek bar follows playback.
        app.waitFor("playback", () -> PlayWaveFragment.mediaPlayer.isPlaying() && seek.getProgress() > 0);
        // The maximum equals the 60,000 ms duration registered for the audio in launchToFeed.
        assertEquals(60_000, seek.getMax());
        view(R.id.iv_pause_btn).performClick();
        assertFalse(PlayWaveFragment.mediaPlayer.isPlaying());
        view(R.id.iv_play_btn).performClick();
        assertTrue(PlayWaveFragment.mediaPlayer.isPlaying());
        view(R.id.iv_stop_btn).performClick();
        assertFalse(PlayWaveFragment.mediaPlayer.isPlaying());
        // Stop rewinds, so progress returns to zero.
        assertEquals(0, seek.getProgress());

        // auto-play goes on with the next one
        view(R.id.sw_auto_play).performClick();
        view(R.id.iv_play_btn).performClick();
        app.waitFor("playback", () -> PlayWaveFragment.mediaPlayer.isPlaying());
        // A tap at 80% of the bar's width seeks to about that much of the 60,000 ms track.
        touch(seek, 0.8f);
        app.step();
        // The position is checked against only 40,000 ms, since the bar's padding makes the exact
        // value inexact.
        assertTrue(PlayWaveFragment.mediaPlayer.getCurrentPosition() > 40_000);
        // Once the track ends, auto-play loads "Ladder safety". The wait rechecks for null because
        // mediaPlayer is replaced for the next track.
        app.waitFor("the next voice message", () -> "Ladder safety".equals(((TextView) view(R.id.tv_audio_title)).getText().toString())
                && PlayWaveFragment.mediaPlayer != null && PlayWaveFragment.mediaPlayer.isPlaying());

        // back on the list only the read ones can be swiped away; the switch is remembered
        main.onBackPressed();
        RecyclerView list2 = waveList();
        // Row 1, "President's update", was read above, so this swipe removes it.
        swipeLeft(list2, 1);
        app.waitFor("the read voice message to go", () -> rows(list2).equals(List.of("Local 100", "Safety Committee", "Ladder safety")));
        tap(list2, 2);
        waitForScreen(PlayWaveFragment.class);
        // The switch is still on in a new player screen, so its state is kept between screens.
        assertTrue(((SwitchCompat) view(R.id.sw_auto_play)).isChecked());
        main.onBackPressed();

        // a voice push reloads the open list once, without doubling it
        RecyclerView list3 = waveList();
        // An array so the anonymous observer can set a flag that the lambda below can read.
        boolean[] reloaded = {false};
        // Registered before the push, so only a change caused by the push sets the flag.
        list3.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        app.push(Map.of("notificationType", "Vocast", "messageTitle", "Update", "messageId", "6500000000000000000000b1",
                "url", app.backend.baseUrl() + "files/update.wav"));
        app.waitFor("the list to reload", () -> reloaded[0]);
        // Each remaining row appears once, so a reload that appended rather than replaced would
        // fail this equality.
        assertEquals(List.of("Safety Committee", "Ladder safety"), rows(list3));
    }

    @Test
    public void theDrawerHeaderClosesTheDrawer() {
        launchToFeed();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without its animation.
        drawer.openDrawer(GravityCompat.START, false);
        ListView items = main.findViewById(R.id.listview_drawer);
        // Item 0 can be clicked only after the list inside the drawer has been laid out and shown.
        app.waitFor("the drawer", () -> items.getChildAt(0) != null && items.getChildAt(0).isShown());
        // Position 0 is the drawer's header entry.
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        // each step draws a frame of the drawer's slide, as the screen would
        app.waitFor("the drawer to close", () -> {
            drawer.computeScroll();
            // Passes once the drawer reports itself closed.
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void videos() {
        launchToFeed();
        // The iv_connect button on main opens the video list.
        main.findViewById(R.id.iv_connect).performClick();
        waitForScreen(VideoCastFragment.class);
        RecyclerView list = view(R.id.rv_video);
        app.waitFor("the videos", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Local 100", "Safety training"), rows(list));
        // The video is still unread, so this swipe leaves it, as the row check after the player
        // shows.
        swipeLeft(list, 1);

        // opening one plays it and marks it read
        tap(list, 1);
        app.waitFor("the video player", () -> app.current() instanceof VideoPlayerActivity);
        Activity player = app.current();
        assertEquals("Safety training", ((TextView) player.findViewById(R.id.tv_file_title)).getText().toString());
        // The player plays the video's file from the backend.
        assertEquals(app.backend.baseUrl() + "files/training.mp4",
                shadowOf((VideoView) player.findViewById(R.id.view_video)).getVideoURIString());
        // Its own back button closes the player and returns to main.
        player.findViewById(R.id.iv_back).performClick();
        app.waitFor("the list again", () -> app.current() == main);
        assertEquals(List.of("Local 100", "Safety training"), rows(list));
        // A hidden bullet marks the row as read. The check is polled because the list refreshes
        // after main comes back to the front.
        app.waitFor("the video to show as read", () -> row(list, 1).findViewById(R.id.tv_bullet).getVisibility() == View.GONE);

        // now read, it can be swiped away
        swipeLeft(list, 1);
        // Only the "Local 100" header remains once the read video is swiped away.
        app.waitFor("the read video to go", () -> list.getAdapter().getItemCount() == 1);
    }
}
