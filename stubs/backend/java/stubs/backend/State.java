/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * In-memory state: loaded from seed.json at start, changed by requests, never written back.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    static final String GUEST_ID = "61d5588c218d7490cc207d90";

    static final class User {
        String _id;
        /** active, pending (sign-up not finished), invited, deleted, suspended, merged. */
        String status = "active";
        boolean guest;
        String firstname, lastname, email, phone, state, zipcode, country;
        String userProfileRole, shareUserProfileWithOthers = "true", offerClickToCall = "false";
        /** The primary channel, by the channel's userid. */
        String fundedProvider;
        List<String> followed = new ArrayList<>();
        /** Channels (by _id) this user administers. */
        List<String> adminOf = new ArrayList<>();
        List<Answer> customFields = new ArrayList<>();
        String deviceToken, platForm, isDailyDeal = "0";
        // sign-up in progress
        String otp, matchedUserId;
        boolean verified, keepExisting;

        String fullName() {
            return (Http.s(firstname) + " " + Http.s(lastname)).trim();
        }

        boolean active() {
            return "active".equals(status);
        }
    }

    static final class Answer {
        String field;
        List<String> value = new ArrayList<>();

        Answer() {
        }

        Answer(String field, List<String> value) {
            this.field = field;
            this.value = value;
        }
    }

    static final class Channel {
        String _id, userid, clientName, description, category, email, image, union_badge, appLogo;
        String access_code, typeID, groupID, categoryID, rgb, appDisplay, inviteID;
        boolean isCompanyDefault, allowRegistration, isForceFollowing, is_local, isDeleted;
        boolean in_app_messaging, offer_group_all_for_im, offerClickToCall;
        boolean displayChannelNameInApp, displayChannelImageInApp;
        List<Map<String, String>> social_media = new ArrayList<>();
        JsonObject featureLink;
    }

    static final class Msg {
        String _id, channel, kind, title, message, push_message, dateCreated, url, image, html_file;
        int isHtml, isReadRequired, enableFeedback;
        boolean isPdf;
    }

    /** What one user did with one message. */
    static final class MsgState {
        boolean read, deleted, readResponse;
        Integer feedback;
        String comment;
    }

    static final class Album {
        String _id, title;
        List<AlbumFile> files = new ArrayList<>();
    }

    static final class AlbumFile {
        String _id, url, type, description, shortDescription, longDescription;
    }

    static final class ChatGroup {
        String _id, name, cp_id, description;
        List<String> members = new ArrayList<>();
    }

    static final class ChatMsg {
        String _id, groupID, sender, message, createdAt;
        List<String> participants = new ArrayList<>();
        List<String> readBy = new ArrayList<>();

        /** Direct chats are keyed by their sorted participants, group chats by the group id. */
        String conversation() {
            if (groupID != null && !groupID.isEmpty()) {
                return "g:" + groupID;
            }
            List<String> p = new ArrayList<>(new LinkedHashSet<>(participants));
            p.sort(Comparator.naturalOrder());
            return "p:" + String.join(",", p);
        }
    }

    static final class OpenGroup {
        String groupID, type, groupName, description, channelID;
        List<String> members = new ArrayList<>();
    }

    static final class Blob {
        final String contentType;
        final byte[] data;

        Blob(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The shape of seed.json. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        JsonObject channelTypes = new JsonObject();
        JsonArray menu = new JsonArray();
        List<Msg> messages = new ArrayList<>();
        Map<String, JsonObject> unionLinks = new HashMap<>();
        Map<String, JsonObject> memberBenefits = new HashMap<>();
        List<Album> albums = new ArrayList<>();
        List<ChatGroup> chatGroups = new ArrayList<>();
        List<ChatMsg> chatMessages = new ArrayList<>();
        List<OpenGroup> openGroups = new ArrayList<>();
        Map<String, JsonArray> customFields = new HashMap<>();
        JsonObject registrationSettings = new JsonObject();
        JsonObject myChat = new JsonObject();
    }

    final Seed seed;
    final Path filesDir;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Channel> channels;
    final Map<String, Msg> messages = new LinkedHashMap<>();
    final Map<String, MsgState> msgStates = new HashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, ChatGroup> chatGroups = new LinkedHashMap<>();
    final List<ChatMsg> chat;
    final Map<String, OpenGroup> openGroups = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Blob> uploads = new HashMap<>();
    final Map<String, JsonObject> autoLogins = new HashMap<>();
    final List<JsonObject> abuseReports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    State(Path seedFile) throws IOException {
        seed = Http.GSON.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        Path parent = seedFile.toAbsolutePath().getParent();
        filesDir = parent.resolve("files");
        for (User u : seed.users) {
            fix(u);
            users.put(u._id, u);
        }
        channels = new ArrayList<>(seed.channels);
        for (Channel c : channels) {
            if (c.social_media == null) {
                c.social_media = new ArrayList<>();
            }
        }
        for (Msg m : seed.messages) {
            messages.put(m._id, m);
        }
        for (Album al : seed.albums) {
            albums.put(al._id, al);
        }
        for (ChatGroup g : seed.chatGroups) {
            chatGroups.put(g._id, g);
        }
        chat = new ArrayList<>(seed.chatMessages);
        for (OpenGroup g : seed.openGroups) {
            openGroups.put(g.groupID, g);
        }
    }

    static void fix(User u) {
        if (u.followed == null) {
            u.followed = new ArrayList<>();
        }
        if (u.adminOf == null) {
            u.adminOf = new ArrayList<>();
        }
        if (u.customFields == null) {
            u.customFields = new ArrayList<>();
        }
    }

    /** A new 24-hex-digit id, like the ids the app sees from the real service. */
    String newId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    String newPin() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    /** Issues a token for the user; the app sends it back raw in Authorization. */
    JsonObject issueToken(User u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        String key = sb.toString();
        tokens.put(key, u._id);
        String expiry = LocalDateTime.now().plusDays(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return Http.o("key", key, "expiry_date", expiry);
    }

    User userByToken(String token) {
        String id = tokens.get(token);
        User u = id == null ? null : users.get(id);
        return u != null && u.active() ? u : null;
    }

    void revokeTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    User activeUser(String id) {
        User u = id == null ? null : users.get(id);
        return u != null && u.active() ? u : null;
    }

    /** A channel by its _id or its userid (the app uses both). */
    Channel channel(String id) {
        if (Http.blank(id)) {
            return null;
        }
        for (Channel c : channels) {
            if (id.equals(c._id) || id.equals(c.userid)) {
                return c;
            }
        }
        return null;
    }

    Channel companyDefault() {
        for (Channel c : channels) {
            if (c.isCompanyDefault && !c.isDeleted) {
                return c;
            }
        }
        return channels.isEmpty() ? null : channels.get(0);
    }

    /** Channels in listing order: company default first, then by name. */
    List<Channel> listedChannels() {
        List<Channel> out = new ArrayList<>();
        for (Channel c : channels) {
            if (!c.isDeleted) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((Channel c) -> !c.isCompanyDefault).thenComparing(c -> Http.s(c.clientName)));
        return out;
    }

    Channel primaryOf(User u) {
        Channel c = channel(u.fundedProvider);
        return c != null && !c.isDeleted ? c : companyDefault();
    }

    boolean follows(User u, Channel c) {
        return c.userid.equals(u.fundedProvider) || u.followed.contains(c.userid) || c.isForceFollowing;
    }

    /** The user's channels: primary first, then the followed ones by name. */
    List<Channel> channelsOf(User u) {
        List<Channel> out = new ArrayList<>();
        Channel primary = primaryOf(u);
        if (primary != null) {
            out.add(primary);
        }
        for (Channel c : listedChannels()) {
            if (c != primary && follows(u, c)) {
                out.add(c);
            }
        }
        return out;
    }

    MsgState msgState(String msgId, String userId) {
        return msgStates.computeIfAbsent(msgId + "|" + userId, k -> new MsgState());
    }

    MsgState peekState(String msgId, String userId) {
        MsgState st = msgStates.get(msgId + "|" + userId);
        return st == null ? new MsgState() : st;
    }

    /** The messages of one kind in one channel that the user has not deleted, newest first. */
    List<Msg> messagesFor(User u, Channel c, String... kinds) {
        List<Msg> out = new ArrayList<>();
        Set<String> wanted = new LinkedHashSet<>(java.util.Arrays.asList(kinds));
        for (Msg m : messages.values()) {
            if (c.userid.equals(m.channel) && wanted.contains(m.kind) && !peekState(m._id, u._id).deleted) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparing((Msg m) -> Http.s(m.dateCreated)).reversed());
        return out;
    }

    boolean isMember(User u, ChatGroup g) {
        return g.members.contains(u._id);
    }
}
