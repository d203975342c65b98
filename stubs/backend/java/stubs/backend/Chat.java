/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * Group Talk: member directory, chat groups, conversations, sending, inbox, read state, unread
 * count, and the call-in line info.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.backend.Http.Fail;
import static stubs.backend.Http.Req;
import static stubs.backend.Http.Res;
import static stubs.backend.Http.blank;
import static stubs.backend.Http.o;
import static stubs.backend.Http.s;

final class Chat {

    /** The inbox parser (DateParse) reads "yyyy-MM-dd'T'HH:mm:ss.SSSZ", i.e. an offset like +0000. */
    private static final DateTimeFormatter INBOX_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx", Locale.ROOT).withZone(ZoneOffset.UTC);
    private static final String ALL = "all";

    private final State st;

    Chat(State st) {
        this.st = st;
    }

    private static State.User me(Req r) {
        return Content.needUser(r);
    }

    /** POST api/userList/new: members who share their profile, with search, group filter and paging. */
    Res userList(Req r, String[] g) {
        State.User me = me(r);
        String search = s(r.f("searchString")).trim().toLowerCase(Locale.ROOT);
        int skip = Math.max(0, Http.toInt(r.f("skipAmount"), 0));
        int limit = Http.toInt(r.f("offset"), 100);
        if (limit <= 0) {
            limit = 100;
        }
        String groupId = r.f("groups[0]");
        State.Channel channel = st.channel(r.f("forcedProviderID"));
        State.ChatGroup group = blank(groupId) || ALL.equals(groupId) ? null : st.chatGroups.get(groupId);
        List<State.User> found = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (!u.active() || u.guest || u == me || "false".equals(u.shareUserProfileWithOthers)) {
                continue;
            }
            if (channel != null && !st.follows(u, channel)) {
                continue;
            }
            if (!blank(groupId) && !ALL.equals(groupId) && (group == null || !group.members.contains(u._id))) {
                continue;
            }
            if (!search.isEmpty() && !(u.fullName() + " " + s(u.email)).toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            found.add(u);
        }
        found.sort(Comparator.comparing((State.User u) -> s(u.lastname)).thenComparing(u -> s(u.firstname)));
        JsonArray users = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            State.User u = found.get(i);
            boolean call = "true".equals(u.offerClickToCall);
            users.add(o("userid", u._id, "name", u.fullName(), "firstname", s(u.firstname), "lastname", s(u.lastname),
                    "role", s(u.userProfileRole), "phone", call ? s(u.phone) : "", "offerClickToCall", call));
        }
        return Res.ok(o("success", true, "data", o("users", users, "total", found.size())));
    }

    /** GET api/chat/checkIfUsersAreDisabled?usersToCheck=a,b: the ids that can no longer chat. */
    Res disabledUsers(Req r, String[] g) {
        me(r);
        JsonArray out = new JsonArray();
        for (String id : s(r.f("usersToCheck")).split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            State.User u = st.activeUser(id);
            if (u == null || u.guest) {
                out.add(id);
            }
        }
        return Res.ok(o("success", true, "users", out));
    }

    /** GET api/chatUserList/groups/{channelId}: the channel's chat groups the user belongs to. */
    Res groups(Req r, String[] g) {
        State.User me = me(r);
        State.Channel c = st.channel(g[0]);
        JsonArray arr = new JsonArray();
        for (State.ChatGroup cg : st.chatGroups.values()) {
            State.Channel gc = st.channel(cg.cp_id);
            if (c != null && gc == c && st.isMember(me, cg)) {
                arr.add(groupJson(cg));
            }
        }
        return Res.ok(o("success", true, "data", o("groups", arr)));
    }

    private static JsonObject groupJson(State.ChatGroup cg) {
        return o("_id", cg._id, "name", s(cg.name), "cp_id", s(cg.cp_id), "description", s(cg.description));
    }

    /** The conversation a request names: groupID, or the participants JSON array text (plus the sender). */
    private String conversationOf(Req r, State.User me, List<String> participantsOut) {
        String groupId = r.f("groupID");
        if (!blank(groupId)) {
            if (!ALL.equals(groupId) && !st.chatGroups.containsKey(groupId)) {
                throw new Fail(404, o("success", false, "error", "Group not found.", "message", "Group not found."));
            }
            return "g:" + groupId;
        }
        String raw = r.f("participants");
        if (blank(raw)) {
            throw new Fail(400, o("success", false, "error", "participants or groupID is required.",
                    "message", "participants or groupID is required."));
        }
        JsonElement e = JsonParser.parseString(raw);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!participantsOut.contains(x.getAsString())) {
                    participantsOut.add(x.getAsString());
                }
            }
        }
        if (!participantsOut.contains(me._id)) {
            participantsOut.add(me._id);
        }
        State.ChatMsg probe = new State.ChatMsg();
        probe.participants = participantsOut;
        return probe.conversation();
    }

    private List<State.ChatMsg> messagesOf(String conversation) {
        List<State.ChatMsg> out = new ArrayList<>();
        for (State.ChatMsg m : st.chat) {
            if (m.conversation().equals(conversation)) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparing((State.ChatMsg m) -> Instant.parse(m.createdAt)).reversed());
        return out;
    }

    private JsonArray readers(State.ChatMsg m) {
        JsonArray arr = new JsonArray();
        for (String id : m.readBy) {
            State.User u = st.users.get(id);
            arr.add(o("_id", id, "fullName", u == null ? "" : u.fullName()));
        }
        return arr;
    }

    private JsonObject messageJson(State.ChatMsg m) {
        State.User sender = st.users.get(m.sender);
        return o("_id", m._id, "message", s(m.message), "senderUserId", s(m.sender),
                "senderMobileUser", sender == null ? "" : sender.fullName(),
                "createdAt", Instant.parse(m.createdAt).toString(), "readBy", readers(m),
                "groupID", m.groupID, "participants", new ArrayList<>(m.participants));
    }

    /** POST api/chat/getChatMessagesForParticipants: a page of 25, newest first, skipping skipAmount. */
    Res conversation(Req r, String[] g) {
        State.User me = me(r);
        String conv = conversationOf(r, me, new ArrayList<>());
        int skip = Math.max(0, Http.toInt(r.f("skipAmount"), 0));
        List<State.ChatMsg> all = messagesOf(conv);
        JsonArray data = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + 25; i++) {
            data.add(messageJson(all.get(i)));
        }
        return Res.ok(o("success", true, "data", data));
    }

    /** POST api/chat/sendChatMessage (form participants | groupID, message). */
    Res send(Req r, String[] g) {
        State.User me = me(r);
        String text = s(r.f("message")).trim();
        if (text.isEmpty()) {
            throw new Fail(400, o("success", false, "error", "The message is empty."));
        }
        List<String> participants = new ArrayList<>();
        conversationOf(r, me, participants);
        State.ChatMsg m = new State.ChatMsg();
        m._id = st.newId();
        m.groupID = blank(r.f("groupID")) ? null : r.f("groupID");
        m.participants = m.groupID == null ? participants : new ArrayList<>();
        m.sender = me._id;
        m.message = text;
        m.createdAt = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
        m.readBy.add(me._id);
        st.chat.add(m);
        return Res.ok(o("success", true, "message", "Message sent.", "data", messageJson(m)));
    }

    /** Conversations the user takes part in, newest first, as lists of messages (newest first). */
    private List<List<State.ChatMsg>> conversationsOf(State.User me) {
        Map<String, List<State.ChatMsg>> byConv = new LinkedHashMap<>();
        for (State.ChatMsg m : st.chat) {
            boolean mine;
            if (m.groupID != null && !m.groupID.isEmpty()) {
                State.ChatGroup cg = st.chatGroups.get(m.groupID);
                mine = ALL.equals(m.groupID) || (cg != null && st.isMember(me, cg)) || me._id.equals(m.sender);
            } else {
                mine = m.participants.contains(me._id);
            }
            if (mine) {
                byConv.computeIfAbsent(m.conversation(), k -> new ArrayList<>()).add(m);
            }
        }
        List<List<State.ChatMsg>> out = new ArrayList<>();
        for (List<State.ChatMsg> l : byConv.values()) {
            l.sort(Comparator.comparing((State.ChatMsg m) -> Instant.parse(m.createdAt)).reversed());
            out.add(l);
        }
        out.sort(Comparator.comparing((List<State.ChatMsg> l) -> Instant.parse(l.get(0).createdAt)).reversed());
        return out;
    }

    private static boolean unread(List<State.ChatMsg> conv, State.User me) {
        for (State.ChatMsg m : conv) {
            if (!m.readBy.contains(me._id)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject member(String id) {
        State.User u = st.users.get(id);
        boolean call = u != null && "true".equals(u.offerClickToCall);
        return o("_id", id, "fullName", u == null ? "" : u.fullName(), "firstname", u == null ? "" : s(u.firstname),
                "lastname", u == null ? "" : s(u.lastname), "phone", call ? s(u.phone) : "", "clickToCall", call);
    }

    /** GET api/chat/getUsersMessageList?skipAmount&limitAmount: one row per conversation. */
    Res inbox(Req r, String[] g) {
        State.User me = me(r);
        int skip = Math.max(0, Http.toInt(r.f("skipAmount"), 0));
        int limit = Http.toInt(r.f("limitAmount"), 25);
        List<List<State.ChatMsg>> convs = conversationsOf(me);
        JsonArray data = new JsonArray();
        for (int i = skip; i < convs.size() && i < skip + limit; i++) {
            List<State.ChatMsg> conv = convs.get(i);
            State.ChatMsg last = conv.get(0);
            List<String> people = new ArrayList<>();
            JsonObject row = o("_id", last._id, "message", s(last.message),
                    "createdAt", INBOX_DATE.format(Instant.parse(last.createdAt)), "readBy", readers(last));
            if (last.groupID != null && !last.groupID.isEmpty()) {
                if (ALL.equals(last.groupID)) {
                    row.addProperty("messageForGroupAll", true);
                } else {
                    State.ChatGroup cg = st.chatGroups.get(last.groupID);
                    if (cg != null) {
                        row.add("group", groupJson(cg));
                        people.addAll(cg.members);
                    }
                }
            } else {
                people.addAll(last.participants);
            }
            JsonArray participants = new JsonArray();
            JsonArray mobile = new JsonArray();
            for (String id : people) {
                participants.add(member(id));
                State.User u = st.users.get(id);
                mobile.add(o("userid", id, "role", u == null ? "" : s(u.userProfileRole)));
            }
            row.add("participants", participants);
            row.add("participantsMobileUsersData", mobile);
            row.addProperty("unread", unread(conv, me));
            data.add(row);
        }
        return Res.ok(o("success", true, "data", data));
    }

    /** GET api/chat/getUsersUnreadMessageCount: conversations with messages the user has not read. */
    Res unreadCount(Req r, String[] g) {
        State.User me = me(r);
        int n = 0;
        for (List<State.ChatMsg> conv : conversationsOf(me)) {
            if (unread(conv, me)) {
                n++;
            }
        }
        return Res.ok(o("success", true, "unreadCount", n));
    }

    /** POST api/chat/setConversationReadByParticipant (form chatMessageID): count is 1 if it was unread. */
    Res setRead(Req r, String[] g) {
        State.User me = me(r);
        String id = r.f("chatMessageID");
        State.ChatMsg target = null;
        for (State.ChatMsg m : st.chat) {
            if (m._id.equals(id)) {
                target = m;
            }
        }
        if (target == null) {
            throw new Fail(404, o("success", false, "message", "Conversation not found."));
        }
        int count = 0;
        for (State.ChatMsg m : messagesOf(target.conversation())) {
            if (!m.readBy.contains(me._id)) {
                m.readBy.add(me._id);
                count = 1;
            }
        }
        return Res.ok(o("success", true, "data", o("count", count)));
    }

    /** POST api/chat/updateUsersGroupTopics (form fundedProviderID): the push topics of the user. */
    Res topics(Req r, String[] g) {
        List<String> topics = new ArrayList<>();
        State.Channel c = st.channel(r.f("fundedProviderID"));
        if (c != null) {
            topics.add("channel_" + c.userid);
        }
        if (r.user != null) {
            for (State.ChatGroup cg : st.chatGroups.values()) {
                if (st.isMember(r.user, cg)) {
                    topics.add("group_" + cg._id);
                }
            }
        }
        return Res.ok(o("success", true, "topics", topics));
    }

    /** GET api/get-my-chat: the call-in line. Keys are sent under the spellings a MyChat model may use. */
    Res myChat(Req r, String[] g) {
        JsonObject m = st.seed.myChat;
        String title = s(Views.str(m, "title"));
        String one = s(Views.str(m, "step1")), two = s(Views.str(m, "step2")), three = s(Views.str(m, "step3"));
        String phone = s(Views.str(m, "phoneNumber")), misc = s(Views.str(m, "misc"));
        return Res.ok(o("success", true, "message", "", "maintenance", false, "title", title,
                "step1", one, "step_1", one, "stepOne", one, "step_one", one,
                "step2", two, "step_2", two, "stepTwo", two, "step_two", two,
                "step3", three, "step_3", three, "stepThree", three, "step_three", three,
                "phoneNumber", phone, "phone_number", phone, "phone", phone, "misc", misc));
    }
}
