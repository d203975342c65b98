/*
 * Tests the Group Talk chat screens, reached from MainActivity's drawer, toolbar and
 * notifications. launchAs starts the app as a chosen account by writing that account's id into the
 * prefs and relaunching. call and send act as other members, talking to the backend over HTTP to
 * seed conversations and messages before or during a test. screen and child find MyChatFragment
 * and the tab fragment inside it. Because each returns null when nothing matches, they can be
 * polled inside waits. Pushes go through app.push, and tapOnNewestNotification turns the resulting
 * notification back into the intent a tap would start. The static chat listener is cleared after
 * each test.
 */
package com.selvevo.mobile.fragments.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.selvevo.mobile.AppRun;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.model.MemberListItem;
import com.selvevo.mobile.utility.PrefManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Group Talk from MainActivity's entries: call-in steps, conversations, chatting, the member directory, chat pushes. */
@RunWith(RobolectricTestRunner.class)
public class GroupTalkTest {

    /**
     * Supplies launching, starting intents, polling waits, pushes, the current activity and the
     * backend used below.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Account ids from the backend's fixture data, used both as the prefs user id and as chat
     * participants.
     */
    private static final String DANA = "64f1a2b3c4d5e6f708192a01";
    private static final String SAM = "64f1a2b3c4d5e6f708192a02";
    private static final String ALEX = "64f1a2b3c4d5e6f708192a03";
    private static final String GUEST = "61d5588c218d7490cc207d90";

    private Fragment screen() {
        // Returns null while the front activity is not MainActivity, so waits can poll without a
        // cast failing.
        Activity a = app.current();
        return a instanceof MainActivity ? ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentpage) : null;
    }

    private Fragment child() {
        Fragment s = screen();
        // The tab content (conversation list, chat or member directory) sits in MyChatFragment's
        // child container. It is null when Group Talk is not showing.
        return s instanceof MyChatFragment ? s.getChildFragmentManager().findFragmentById(R.id.child_fragment_container) : null;
    }

    private <T extends View> T view(Fragment f, int id) {
        // Throws a NullPointerException if the fragment's view has not been created yet.
        return f.getView().findViewById(id);
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Starts the program; for a registered user, a later start with that user's id in the prefs the app reads. */
    private MainActivity launchAs(String userId) {
        // The first start runs with no account id stored.
        app.launch(null);
        app.waitFor("the first screen", () -> screen() != null);
        if (userId != null) {
            Activity first = app.current();
            first.finish();
            // The id is written to the application's prefs, which the second launch then reads.
            new PrefManager(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_ID, userId);
            app.launch(null);
            // The check against first keeps the wait from passing on the activity that was just
            // finished.
            app.waitFor("the first screen as " + userId, () -> app.current() != first && screen() != null);
        }
        MainActivity main = (MainActivity) app.current();
        // Settled: the channel has loaded (its feed shows) and the chat entry follows the sharing pref.
        app.waitFor("the first screen to settle", () -> screen() instanceof NewHomeFragment && screen().getView() != null
                && ((RecyclerView) screen().getView().findViewById(R.id.rv_cp_list)).getAdapter().getItemCount() > 0
                && main.findViewById(R.id.iv_phone).isShown()
                == !"false".equals(new PrefManager(main).getString(PrefManager.SHARE_WITH_OTHER_USERS))
                && !new PrefManager(main).getString(PrefManager.SHARE_WITH_OTHER_USERS).isEmpty());
        return main;
    }

    /** Steps until the list has at least n rows laid out from the adapter. */
    private RecyclerView list(String what, int id, int n) {
        // Needs the list in the child's view, at least n items, and at least one child laid out,
        // so row() finds holders at once.
        app.waitFor(what, () -> child() != null && child().getView() != null && child().getView().findViewById(id) != null
                && ((RecyclerView) view(child(), id)).getAdapter().getItemCount() >= n
                && ((RecyclerView) view(child(), id)).getChildCount() > 0);
        return view(child(), id);
    }

    private View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Waits for the holder to be bound after the scroll, rather than forcing a layout.
        app.waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Calls the backend as a member's own app would (form fields as name, value pairs). */
    private String call(String userId, String path, String... form) {
        try {
            // With no user, the request goes out with an empty Authorization header.
            String token = "";
            if (userId != null) {
                // The token comes from a nested call without a user to the reauthenticate
                // endpoint, read from auth_token.key.
                token = JsonParser.parseString(call(null, "api/user/reauthenticate/" + userId + "/android_2.10.4"))
                        .getAsJsonObject().getAsJsonObject("auth_token").get("key").getAsString();
            }
            HttpURLConnection c = (HttpURLConnection) new URL(app.backend.baseUrl() + path).openConnection();
            c.setRequestProperty("Authorization", token);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                // Reads the form two values at a time as name and value. For ("message", "a b")
                // the body is message=a+b. An odd count runs past the end, and the error becomes
                // an AssertionError below.
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                // Enabling output makes HttpURLConnection send a POST. A call with no form fields
                // stays a GET.
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on an HTTP error status, so an error reply fails the test
            // below rather than returning its body.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Wraps every failure in an AssertionError, so the caller needs no checked exception
            // handling.
            throw new AssertionError(e);
        }
    }

    private void send(String from, String participantsJson, String message) {
        // The participants are a JSON array of user ids passed as one form field.
        call(from, "api/chat/sendChatMessage", "participants", participantsJson, "message", message);
    }

    private static Map<String, String> chatPushFromSam() {
        // A one-to-one chat push that names SAM as the sender, with his name and role.
        return Map.of("notificationType", "ChatMessage", "messageTitle", "Sam Ortiz", "body", "New message",
                "isGroupMessage", "false", "userUserID", SAM, "userRole", "Electrician", "userFullName", "Sam Ortiz");
    }

    /** The intent of the newest notification, as a tap on it starts it. */
    private Intent tapOnNewestNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted last is taken to be the newest. With no notifications the index
        // is −1 and the get throws.
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The saved intent is the one the notification's PendingIntent would start.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    /** The chat hook is static: leave none behind for a later test's pushes. */
    @After
    public void dropChatHook() {
        // Without this, the listener from one test would still receive the next test's pushes.
        MainActivity.setOnImNotificationListener(null);
    }

    @Test
    public void callInStepsComeFromTheServerAndTheNumberDials() {
        // Runs as DANA, whose prefs give the chat entries.
        MainActivity main = launchAs(DANA);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView items = main.findViewById(R.id.listview_drawer);
        // Drawer entry 4 can be clicked only once it is laid out and shown.
        app.waitFor("the drawer", () -> items.getChildAt(4) != null && items.getChildAt(4).isShown());
        View groupTalk = items.getChildAt(4);
        assertEquals("Group Talk", text(groupTalk, R.id.list_item_navigation_drawer_media_title));
        items.performItemClick(groupTalk, 4, items.getItemIdAtPosition(4));
        // The call-in text comes from the server, so the wait runs until the first step's text has
        // arrived.
        app.waitFor("the call-in steps", () -> screen() instanceof MyChatFragment && screen().getView() != null
                && "Call the number below.".equals(text(screen().getView(), R.id.txtFirstStepDesc)));

        View chat = screen().getView();
        assertEquals("Call-in line", text(chat, R.id.tv_toolbar_title));
        assertEquals("Enter your member number.", text(chat, R.id.txtSecondStepDesc));
        assertEquals("Leave your message after the tone.", text(chat, R.id.txtThirdStepDesc));
        assertEquals("The line is open 24 hours.", text(chat, R.id.txtMiscDesc));
        assertTrue(chat.findViewById(R.id.navMessages).isShown());
        assertTrue(chat.findViewById(R.id.navMemberList).isShown());

        chat.findViewById(R.id.txtCallInNo).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the call-in number as a tel: URI, and ACTION_DIAL only opens the
        // dialer.
        assertEquals("tel:+1 503-555-0199", dial.getData().toString());
    }

    @Test
    public void theGuestWhoDoesNotShareHisProfileGetsNoChatTabs() {
        MainActivity main = launchAs(GUEST);
        // The guest does not share a profile, so both chat entry points stay hidden.
        assertFalse(main.findViewById(R.id.iv_phone).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.iv_btm_phone).getVisibility());

        // Only a chat notification still leads there: Group Talk opens without its tabs.
        app.push(chatPushFromSam());
        // Starts the intent that a tap on the notification would start.
        app.start(tapOnNewestNotification());
        app.waitFor("Group Talk from the notification", () -> child() instanceof ComposeMessage);
        // Group Talk opens from the notification but leaves both tab buttons GONE.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.navMessages).getVisibility());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.navMemberList).getVisibility());
    }

    @Test
    public void conversationsArePagedMarkedOpenedAndRefreshedByAChatPush() {
        // Each message goes to a new participant list, SAM plus a made-up id with its own suffix,
        // so this creates 26 separate conversations.
        for (int i = 0; i < 26; i++) {
            send(DANA, "[\"" + SAM + "\",\"" + ALEX + "-" + i + "\"]", "Note " + i);
        }
        MainActivity main = launchAs(DANA);
        main.findViewById(R.id.iv_phone).performClick();
        RecyclerView rv = list("the first page of conversations", R.id.chatMessagesListView, 1);
        // The first page holds 25 conversations.
        assertEquals(25, rv.getAdapter().getItemCount());

        // scrolled again while a late layout of the first page leaves the list short of its end
        app.waitFor("the next page", () -> {
            // Scrolls only when the list is idle and not yet at its end, so polling does not
            // restart a scroll that is already running.
            if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && rv.canScrollVertically(1)) {
                rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
            }
            // The 26 new conversations plus 2 from the fixtures make 28: 25 on the first page and
            // 3 on the second.
            return rv.getAdapter().getItemCount() == 28;
        });
        // The two oldest conversations come last: the Stewards group and the chat with SAM.
        View group = row(rv, 26);
        View sam = row(rv, 27);
        assertEquals("Stewards", text(group, R.id.chatContact));
        // Masking with BOLD gives 0 (NORMAL) for a read conversation and BOLD for an unread one.
        assertEquals(Typeface.NORMAL, ((TextView) group.findViewById(R.id.chatContact)).getTypeface().getStyle() & Typeface.BOLD);
        assertEquals("Hi Dana, are you coming to the meeting?", text(sam, R.id.lastMessage));
        assertEquals(Typeface.BOLD, ((TextView) sam.findViewById(R.id.chatContact)).getTypeface().getStyle() & Typeface.BOLD);

        group.findViewById(R.id.messageListItemLayout).performClick();
        app.waitFor("the Stewards chat", () -> child() instanceof ComposeMessage);
        assertEquals("Stewards", text(child().getView(), R.id.messageToName));
        // A group chat has no role to show, so the role view is hidden.
        assertEquals(View.GONE, view(child(), R.id.messageToRole).getVisibility());

        screen().getView().findViewById(R.id.navMessages).performClick();
        RecyclerView again = list("the conversations again", R.id.chatMessagesListView, 25);
        // A new message in SAM's conversation moves it to the top.
        send(SAM, "[\"" + DANA + "\"]", "Fresh news");
        app.push(chatPushFromSam());
        // A count of 25 with "Fresh news" in row 0 means the first page was fetched again in place
        // of the list, not added to it.
        app.waitFor("the refreshed list", () -> again.getAdapter().getItemCount() == 25 && again.findViewHolderForAdapterPosition(0) != null
                && "Fresh news".equals(text(again.findViewHolderForAdapterPosition(0).itemView, R.id.lastMessage)));

        row(again, 0).findViewById(R.id.messageListItemLayout).performClick();
        app.waitFor("the chat with Sam", () -> child() instanceof ComposeMessage);
        assertEquals("Sam Ortiz", text(child().getView(), R.id.messageToName));
    }

    @Test
    public void chattingPagesOlderMessagesSendsAndMarksTheConversationRead() {
        // Thirty messages from SAM to DANA, in addition to the fixture message already in that
        // chat.
        for (int i = 0; i < 30; i++) {
            send(SAM, "[\"" + DANA + "\"]", "Line " + i);
        }
        MainActivity main = launchAs(DANA);
        app.waitFor("the unread badge", () -> main.findViewById(R.id.tv_chat_message_badge_counter).isShown());
        // All the unread messages come from one conversation, so the chat badge counts 1.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_chat_message_badge_counter));
        main.findViewById(R.id.iv_phone).performClick();
        row(list("the conversations", R.id.chatMessagesListView, 2), 0).findViewById(R.id.messageListItemLayout).performClick();

        RecyclerView messages = list("the newest messages", R.id.messageView, 25);
        assertEquals(25, messages.getAdapter().getItemCount());
        assertEquals("Line 29", text(row(messages, 24), R.id.chatMessage));
        // Opening the conversation marks it read, which brings the stored unread counter to zero.
        app.waitFor("the conversation marked read", () -> new PrefManager(main).getInt(PrefManager.KEY_SAVED_CHAT_MSG_CNTR) == 0);

        // scrolled again while the chat's own scroll to its newest message moves it down
        app.waitFor("the older messages", () -> {
            // Scrolls up only when the list is idle and can still move up, so polling does not
            // fight a scroll that is already running.
            if (messages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && messages.canScrollVertically(-1)) {
                messages.smoothScrollToPosition(0);
            }
            return messages.getAdapter().getItemCount() == 31;
        });
        assertEquals("Hi Dana, are you coming to the meeting?", text(row(messages, 0), R.id.chatMessage));
        // A message from the other member is laid out left to right.
        assertEquals(View.LAYOUT_DIRECTION_LTR, row(messages, 0).getLayoutDirection());

        ((TextView) view(child(), R.id.sendMessageInput)).setText("See you there");
        view(child(), R.id.btnSendMessage).performClick();
        // The sent message is added to the list, bringing it to 32.
        app.waitFor("the sent message", () -> messages.getAdapter().getItemCount() == 32);
        assertEquals("See you there", text(row(messages, 31), R.id.chatMessage));
        // the user's own message on the right
        assertEquals(View.LAYOUT_DIRECTION_RTL, row(messages, 31).getLayoutDirection());
        // Reads the chat as SAM to confirm that the server stored the message. Index 0 of data
        // holds the newest message.
        JsonArray stored = JsonParser.parseString(call(SAM, "api/chat/getChatMessagesForParticipants",
                "participants", "[\"" + DANA + "\"]", "skipAmount", "0")).getAsJsonObject().getAsJsonArray("data");
        assertEquals("See you there", stored.get(0).getAsJsonObject().get("message").getAsString());

        // A chat push refetches the newest page in place of the list.
        send(SAM, "[\"" + DANA + "\"]", "Got it");
        app.push(chatPushFromSam());
        // The push refetches only the newest page, so the count drops back to 25.
        app.waitFor("the refetched chat", () -> messages.getAdapter().getItemCount() == 25);
        assertEquals("Got it", text(row(messages, 24), R.id.chatMessage));

        screen().getView().findViewById(R.id.ll_back_btn).performClick();
        app.waitFor("the home screen", () -> !(screen() instanceof MyChatFragment));
        // The badge is hidden once the conversation has been read and the screen left.
        app.waitFor("the badge lowered", () -> !main.findViewById(R.id.tv_chat_message_badge_counter).isShown());
    }

    @Test
    public void memberDirectorySearchesFiltersByGroupKeepsPinsAndOpensAChat() {
        MainActivity main = launchAs(DANA);
        PrefManager prefs = new PrefManager(main);
        // Alex was pinned while he could chat; he is only invited now.
        prefs.setMemberPinned(new MemberListItem("", "Alex Kim", ALEX, "Alex", "Kim", "", false), true);
        main.findViewById(R.id.iv_phone).performClick();
        app.waitFor("Group Talk", () -> screen() instanceof MyChatFragment && screen().getView() != null);
        screen().getView().findViewById(R.id.navMemberList).performClick();
        RecyclerView members = list("the members", R.id.memberList, 1);
        // Only SAM can chat, so he is the only member listed.
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals("Sam Ortiz", text(row(members, 0), R.id.tv_member_name));
        // Loading the directory removes the pin for ALEX, who is not among the listed members.
        assertFalse(prefs.isMemberPinned(ALEX));
        RecyclerView groups = view(child(), R.id.groupsList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            // row() scrolls and waits for each group row, so entries past the visible ones are
            // read too.
            names.add(text(row(groups, i), R.id.tv_group_name));
        }
        assertEquals(List.of("All", "Night Shift", "Stewards"), names);

        Spinner select = view(child(), R.id.groupsSelect);
        // Selection 1 is Night Shift. false skips the animation.
        select.setSelection(1, false);
        // Night Shift has no member besides DANA, so the empty view shows.
        app.waitFor("no Night Shift members besides Dana", () -> view(child(), R.id.noUsersDisplay).isShown());
        select.setSelection(2, false);
        app.waitFor("the Stewards", () -> members.getAdapter().getItemCount() == 1 && !view(child(), R.id.noUsersDisplay).isShown());
        ((TextView) view(child(), R.id.searchInput)).setText("nobody");
        view(child(), R.id.searchButton).performClick();
        app.waitFor("no match", () -> view(child(), R.id.noUsersDisplay).isShown());
        ((TextView) view(child(), R.id.searchInput)).setText("ortiz");
        view(child(), R.id.searchButton).performClick();
        app.waitFor("Sam found", () -> members.getAdapter().getItemCount() == 1 && !view(child(), R.id.noUsersDisplay).isShown());

        // Pins SAM and the Stewards group at row 2. Both pins must outlast switching tabs.
        row(members, 0).findViewById(R.id.cb_pin).performClick();
        row(groups, 2).findViewById(R.id.cb_pin).performClick();
        screen().getView().findViewById(R.id.navMessages).performClick();
        app.waitFor("the conversations", () -> child() instanceof ChatMessagesList);
        screen().getView().findViewById(R.id.navMemberList).performClick();
        RecyclerView reopened = list("the members again", R.id.memberList, 1);
        RecyclerView groupsAgain = view(child(), R.id.groupsList);
        // The group list is rebuilt after the tab switch, so the test waits for all three rows.
        app.waitFor("the groups again", () -> groupsAgain.getAdapter().getItemCount() == 3);
        // The pinned Stewards group now sits at row 1, right after "All".
        assertEquals("Stewards", text(row(groupsAgain, 1), R.id.tv_group_name));
        assertTrue(((CheckBox) row(reopened, 0).findViewById(R.id.cb_pin)).isChecked());
        assertTrue(prefs.isMemberPinned(SAM));

        row(reopened, 0).findViewById(R.id.ll_member).performClick();
        app.waitFor("the chat with Sam", () -> child() instanceof ComposeMessage);
        assertEquals("Sam Ortiz", text(child().getView(), R.id.messageToName));
        // A member's chat shows the role, unlike a group chat.
        assertEquals("Electrician", text(child().getView(), R.id.messageToRole));
    }

    @Test
    public void aChatPushOpensThatConversation() {
        launchAs(DANA);
        // Group Talk starts on the conversations, which the chat replaces at once: no thread may throw for that
        assertEquals(List.of(), AppRun.crashesDuring(() -> {
            app.push(chatPushFromSam());
            // The notification opens the chat with SAM directly.
            app.start(tapOnNewestNotification());
            app.waitFor("the chat with Sam", () -> child() instanceof ComposeMessage);
            assertEquals("Sam Ortiz", text(child().getView(), R.id.messageToName));
            RecyclerView messages = list("Sam's message", R.id.messageView, 1);
            // Row 0 is the fixture message from SAM.
            assertEquals("Hi Dana, are you coming to the meeting?", text(row(messages, 0), R.id.chatMessage));
            screen().getView().findViewById(R.id.ll_back_btn).performClick();
            app.waitFor("the home screen", () -> !(screen() instanceof MyChatFragment));

            // A group push names the group and its channel, so the tap opens that group's chat.
            app.push(Map.of("notificationType", "ChatMessage", "messageTitle", "Stewards", "body", "New message",
                    "isGroupMessage", "true", "groupID", "67a0000000000000000000g1", "groupName", "Stewards",
                    "groupDescription", "Shop stewards", "groupCPID", "62a1f0c0e4b0a1b2c3d4e501"));
            app.start(tapOnNewestNotification());
            app.waitFor("the Stewards chat", () -> child() instanceof ComposeMessage && "Stewards".equals(text(child().getView(), R.id.messageToName)));
            // The first message in the Stewards chat comes from the fixture data.
            assertEquals("Stewards meeting moved to 5 pm.", text(row(list("the group message", R.id.messageView, 1), 0), R.id.chatMessage));
        }));
    }
}
