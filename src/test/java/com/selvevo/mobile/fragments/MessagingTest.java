package com.selvevo.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.videocast.VideoPlayerActivity;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** Home feed, text messages, voice messages and videos, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Rule
    public final AppRun app = new AppRun();

    private static final String GUEST = "61d5588c218d7490cc207d90";

    private MainActivity main;

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentpage);
    }

    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    private String badge(int id) {
        TextView t = main.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Launches the app and waits for the home feed of the first screen. */
    private RecyclerView launchToFeed() {
        app.launch(null);
        app.waitFor("the first screen", () -> app.current() instanceof MainActivity
                && (main = (MainActivity) app.current()) != null && screen() instanceof NewHomeFragment && screen().getView() != null);
        RecyclerView rv = view(R.id.rv_cp_list);
        app.waitFor("the feed", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Waits until the screen shows a fragment of the given class. */
    private void waitForScreen(Class<?> type) {
        app.waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
    }

    /** The texts of a list's rows (view id inside the row), in adapter order. */
    private List<String> rows(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private void tap(RecyclerView rv, int pos) {
        row(rv, pos).performClick();
        app.step();
    }

    /** Swipes a row to the left with the finger, as a user deletes it. */
    private void swipeLeft(RecyclerView rv, int pos) {
        View item = row(rv, pos);
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 460, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 460 - i * 40, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 60, y, 0));
        app.step();
    }

    @Test
    public void homeFeed() {
        RecyclerView rv = launchToFeed();
        NewHomeFragment home = (NewHomeFragment) screen();
        assertEquals("Local 100", ((TextView) view(R.id.tv_cp_name)).getText().toString());
        assertEquals(List.of("Contract summary", "Contract vote on Friday", "President's update", "Safety training", "Welcome to Local 100"),
                rows(rv, R.id.tv_content_message_title));
        assertEquals("3", badge(R.id.tv_message_badge_counter));
        assertEquals("1", badge(R.id.tv_audio_badge_counter));
        assertEquals("1", badge(R.id.tv_video_badge_counter));

        // feature link and channel image
        view(R.id.tv_click_details).performClick();
        Intent web = shadowOf(main).peekNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("files/contract.pdf"));
        app.step();
        assertTrue(app.current() instanceof WebViewActivity);
        app.current().finish();
        view(R.id.iv_cp_image).performClick();
        app.step();
        assertTrue(app.current() instanceof CpDetailActivity);
        app.current().finish();
        app.step();

        // a text message opens its details and is marked read
        tap(rv, 1);
        waitForScreen(MessageDetailsFragment.class);
        app.waitFor("the message badge to drop", () -> "2".equals(badge(R.id.tv_message_badge_counter)));
        view(R.id.ll_back_btn).performClick();
        waitForScreen(NewHomeFragment.class);
        RecyclerView feed = view(R.id.rv_cp_list);
        app.waitFor("the feed again", () -> feed.getAdapter().getItemCount() == 5);

        // a voice message opens the player
        tap(feed, 2);
        waitForScreen(PlayWaveFragment.class);
        main.onBackPressed();
        waitForScreen(NewHomeFragment.class);
        RecyclerView feed2 = view(R.id.rv_cp_list);
        app.waitFor("the feed again", () -> feed2.getAdapter().getItemCount() == 5);

        // a video opens the player with the video
        tap(feed2, 3);
        app.waitFor("the video player", () -> app.current() instanceof VideoPlayerActivity);
        Message video = app.current().getIntent().getParcelableExtra("video_data");
        assertEquals("Safety training", video.getTitle());
        app.current().finish();
        app.step();

        // only a read message can be swiped away
        swipeLeft(feed2, 4);
        app.step();
        assertEquals(5, feed2.getAdapter().getItemCount());
        swipeLeft(feed2, 1);
        app.waitFor("the read message to go", () -> feed2.getAdapter().getItemCount() == 4);
        assertEquals("Contract summary", rows(feed2, R.id.tv_content_message_title).get(0));
    }

    /** Sets a user's account state in the backend replacement, as its operators would. */
    private void setAccountStatus(String status) throws Exception {
        Field stateField = BackendServer.class.getDeclaredField("state");
        stateField.setAccessible(true);
        Object state = stateField.get(app.backend);
        Field users = state.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(state)).get(GUEST);
        Field field = user.getClass().getDeclaredField("status");
        field.setAccessible(true);
        synchronized (state) {
            field.set(user, status);
        }
    }

    /** Opens a text message from the feed, lets the account change meanwhile, and goes back to the feed. */
    private AlertDialog backToFeedAs(RecyclerView rv, String status) throws Exception {
        tap(rv, 1);
        waitForScreen(MessageDetailsFragment.class);
        setAccountStatus(status);
        main.onBackPressed();
        app.waitFor("the account dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeFeedRenewsAnExpiredSessionAndClosesASuspendedAccount() throws Exception {
        RecyclerView rv = launchToFeed();
        PrefManager pref = new PrefManager(main);
        pref.save(PrefManager.TOKEN, "expired-token");
        app.push(Map.of("notificationType", "Regular", "messageTitle", "News", "body", "Hello"));
        app.waitFor("a new token and the feed", () -> !"expired-token".equals(pref.getString(PrefManager.TOKEN))
                && rv.getAdapter().getItemCount() == 5);

        AlertDialog dialog = backToFeedAs(rv, "suspended");
        assertEquals("This account is suspended. Please contact your union.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.step();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFeedWipesADeletedAccount() throws Exception {
        AlertDialog dialog = backToFeedAs(launchToFeed(), "deleted");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // taken here: the registration screens are another job's
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", new PrefManager(main).getString("com.selvevo.USER_ID_PREF"));
    }
}
