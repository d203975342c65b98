/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * Channels (lists, follow, primary, access codes, types, header settings), member benefits,
 * union links, open groups, the message feed and histories with per-user read state, awards and
 * discounts, albums (list, upload, delete, order, rotate, report) and the pages it serves.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static stubs.backend.Http.Fail;
import static stubs.backend.Http.Req;
import static stubs.backend.Http.Res;
import static stubs.backend.Http.blank;
import static stubs.backend.Http.o;
import static stubs.backend.Http.s;

final class Content {

    private final State st;

    Content(State st) {
        this.st = st;
    }

    static State.User needUser(Req r) {
        if (r.user == null) {
            throw Http.sessionExpired();
        }
        return r.user;
    }

    /** The user named by an id in the request, else the token's user. */
    private State.User userFrom(Req r, String id) {
        State.User u = st.activeUser(id);
        return u != null ? u : needUser(r);
    }

    // ---- channels ----

    /** GET api/get-content-providers/{company}: every channel, for sign-up and switching. */
    Res registrationChannels(Req r, String[] g) {
        JsonArray arr = new JsonArray();
        for (State.Channel c : st.listedChannels()) {
            arr.add(o("_id", c._id, "userid", c.userid, "clientName", s(c.clientName), "is_local", c.is_local,
                    "access_code", s(c.access_code), "isForceFollowing", c.isForceFollowing,
                    "isCompanyDefault", c.isCompanyDefault, "allowRegistration", c.allowRegistration,
                    "image", s(c.image), "description", s(c.description)));
        }
        return Res.ok(arr);
    }

    /**
     * GET api/get-channels/{company}/{primaryChannelUserid}: channels with the token user's follow
     * state; without a token, as seen by a new user of the named primary channel.
     */
    Res channels(Req r, String[] g) {
        State.User u = r.user;
        if (u == null) {
            State.Channel primary = st.channel(g[1]);
            u = new State.User();
            u._id = "";
            u.fundedProvider = primary == null ? null : primary.userid;
        }
        JsonArray arr = new JsonArray();
        for (State.Channel c : st.listedChannels()) {
            arr.add(Views.channel(c, u));
        }
        return Res.ok(o("success", true, "groupCount", st.openGroups.size(), "data", arr));
    }

    /** GET api/user/channels/{userId}: the primary channel (by its userid). */
    Res primaryChannel(Req r, String[] g) {
        State.User u = st.activeUser(g[0]);
        if (u == null) {
            return Res.ok(o("success", false, "message", "User not found."));
        }
        State.Channel c = st.primaryOf(u);
        return Res.ok(o("success", true, "data", o("primary", c == null ? "" : c.userid,
                "channels", new ArrayList<>(u.followed))));
    }

    /** POST api/update-providers (JSON userid, fundedProvider, contentProviders, forceChannels, removeChannels). */
    Res updateProviders(Req r, String[] g) {
        State.User u = st.activeUser(r.f("userid"));
        if (u == null) {
            u = needUser(r);
        }
        State.Channel primary = st.channel(r.f("fundedProvider"));
        if (primary != null && !primary.isDeleted) {
            u.fundedProvider = primary.userid;
        }
        List<String> add = r.all("contentProviders", "forceChannels");
        for (String id : add) {
            State.Channel c = st.channel(id);
            if (c != null && !u.followed.contains(c.userid)) {
                u.followed.add(c.userid);
            }
        }
        for (String id : r.all("removeChannels")) {
            State.Channel c = st.channel(id);
            if (c != null) {
                u.followed.remove(c.userid);
            }
        }
        return Res.ok(o("status", 1, "message", "Your channels were updated.", "followed", new ArrayList<>(u.followed)));
    }

    /** GET .../hasAccessCode/{channelId}: success tells whether a code is needed. */
    Res hasAccessCode(Req r, String[] g) {
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            throw new Fail(404, o("success", false, "message", "Channel not found."));
        }
        boolean needs = !blank(c.access_code);
        return Res.ok(o("success", needs, "message", needs ? "This channel needs an access code." : "No access code needed."));
    }

    /** GET .../verifyAccessCode/{channelId}/{code}. */
    Res verifyAccessCode(Req r, String[] g) {
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            throw new Fail(404, o("success", false, "message", "Channel not found."));
        }
        String code = g[1].trim();
        boolean ok = !blank(c.access_code) && c.access_code.equals(code);
        return Res.ok(o("success", ok, "message", ok ? "Access code accepted." : "The access code is not correct."));
    }

    /** GET api/config/settings/app: channel categories and types. */
    Res configSettings(Req r, String[] g) {
        return Res.ok(o("success", true, "data", st.seed.channelTypes));
    }

    /** GET api/get-background-image/{channelId}: header colour, logos, menu, QR and display mode. */
    Res backgroundSettings(Req r, String[] g) {
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            return Res.ok(o("status", 0, "message", "Channel not found."));
        }
        boolean admin = r.user != null && r.user.adminOf.contains(c._id);
        JsonObject d = o("background_image", s(c.rgb), "union_badge", s(c.union_badge), "appLogo", s(c.appLogo),
                "imDisabled", c.in_app_messaging ? "false" : "true", "offer_group_all_for_im", c.offer_group_all_for_im,
                "isAdmin", admin, "appDisplay", blank(c.appDisplay) ? "message" : c.appDisplay,
                "menu", st.seed.menu, "clientName", s(c.clientName));
        if (!blank(c.inviteID)) {
            d.add("qrCodeSettings", o("appInvitationQRCode", true,
                    "appInvitationQRCodeText", "Scan to join " + s(c.clientName)));
            d.addProperty("inviteID", c.inviteID);
        }
        if (c.featureLink != null) {
            d.add("featureLink", c.featureLink);
        }
        JsonArray data = new JsonArray();
        data.add(d);
        return Res.ok(o("status", 1, "message", "", "data", data));
    }

    /** GET api/get-member-benefits/{channelId}. */
    Res memberBenefits(Req r, String[] g) {
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            return Res.ok(o("status", 0, "message", "Channel not found."));
        }
        JsonObject b = st.seed.memberBenefits.get(c._id);
        return Res.ok(o("status", 1, "message", "", "data", b != null ? b : o("description", "", "links", new JsonArray())));
    }

    /** GET api/get-unions-link/{channelId}. */
    Res unionLinks(Req r, String[] g) {
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            return Res.ok(o("success", false, "message", "Channel not found."));
        }
        JsonObject l = st.seed.unionLinks.get(c._id);
        return Res.ok(o("success", true, "message", "", "description", l == null ? "" : s(Views.str(l, "description")),
                "data", l == null || !l.has("data") ? new JsonArray() : l.get("data")));
    }

    // ---- open groups ----

    /** GET api/user/groups/list/{userId}. */
    Res openGroups(Req r, String[] g) {
        State.User u = userFrom(r, g[0]);
        JsonArray arr = new JsonArray();
        for (State.OpenGroup og : st.openGroups.values()) {
            State.Channel c = st.channel(og.channelID);
            arr.add(o("groupID", og.groupID, "type", s(og.type), "groupName", s(og.groupName),
                    "description", s(og.description), "channelID", c == null ? s(og.channelID) : c._id,
                    "channelName", c == null ? "" : s(c.clientName), "isCurrentUserGroup", og.members.contains(u._id)));
        }
        return Res.ok(o("success", true, "data", arr));
    }

    /** GET api/user/groups/{join|leave}/{userId}/{groupId}. */
    Res joinLeave(Req r, String[] g) {
        State.User u = userFrom(r, g[1]);
        State.OpenGroup og = st.openGroups.get(g[2]);
        if (og == null) {
            throw new Fail(400, o("success", false, "message", "This group was not found."));
        }
        boolean member = og.members.contains(u._id);
        if ("join".equals(g[0])) {
            if (member) {
                throw new Fail(400, o("success", false, "message", "You are already a member of " + og.groupName + "."));
            }
            og.members.add(u._id);
            return Res.ok(o("success", true, "message", "You joined " + og.groupName + "."));
        }
        if (!member) {
            throw new Fail(400, o("success", false, "message", "You are not a member of " + og.groupName + "."));
        }
        og.members.remove(u._id);
        return Res.ok(o("success", true, "message", "You left " + og.groupName + "."));
    }

    // ---- messages ----

    /** GET api/data/{a}/{b}: a channel's feed for a user; the app passes (user, channel) in either order. */
    Res feed(Req r, String[] g) {
        State.User u = st.users.get(g[0]);
        if (u == null) {
            u = st.users.get(g[1]);
        }
        if (u == null) {
            u = needUser(r);
        }
        if ("deleted".equals(u.status)) {
            return Res.ok(o("status", 0, "deleted", true, "error", "This account has been deleted."));
        }
        if ("suspended".equals(u.status)) {
            return Res.ok(o("status", 0, "suspended", true, "error", "This account is suspended."));
        }
        if (!u.active()) {
            return Res.ok(o("status", 0, "error", "This account is not active."));
        }
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            c = st.channel(g[1]);
        }
        if (c == null) {
            c = st.primaryOf(u);
        }
        JsonArray msgs = new JsonArray();
        for (State.Msg m : st.messagesFor(u, c, "pushcast", "vocast", "vidcast")) {
            msgs.add(Views.message(st, m, c, u));
        }
        return Res.ok(o("status", 1, "message", "", "suspended", false, "deleted", false,
                "unread_pushcast", unread(u, c, "pushcast"), "unread_vocast", unread(u, c, "vocast"),
                "unread_vidcast", unread(u, c, "vidcast"), "unread_awards", unread(u, c, "award"),
                "unread_discount", unread(u, c, "discount"), "messages", msgs));
    }

    private int unread(State.User u, State.Channel c, String kind) {
        int n = 0;
        for (State.Msg m : st.messagesFor(u, c, kind)) {
            if (!st.peekState(m._id, u._id).read) {
                n++;
            }
        }
        return n;
    }

    /**
     * POST api/get-message-history/{kind} (form userid), also used for api/get-awards and
     * api/get-discount: one entry per channel of the user, the primary channel marked isAdmin.
     */
    Res history(Req r, String kind) {
        State.User u = userFrom(r, r.f("userid"));
        State.Channel primary = st.primaryOf(u);
        JsonArray arr = new JsonArray();
        for (State.Channel c : st.channelsOf(u)) {
            JsonArray msgs = new JsonArray();
            for (State.Msg m : st.messagesFor(u, c, kind)) {
                msgs.add(Views.message(st, m, c, u));
            }
            arr.add(o("name", s(c.clientName), "isAdmin", c == primary ? 1 : 0, "_id", c._id, "userid", c.userid,
                    "messages", msgs));
        }
        return Res.ok(arr);
    }

    /** GET api/get-recent-messages: the token user's recent messages and audio messages. */
    Res recent(Req r, String[] g) {
        State.User u = needUser(r);
        JsonArray arr = new JsonArray();
        for (State.Channel c : st.channelsOf(u)) {
            for (State.Msg m : st.messagesFor(u, c, "pushcast", "vocast")) {
                arr.add(Views.message(st, m, c, u));
            }
        }
        return Res.ok(o("status", 1, "message", arr));
    }

    private State.Msg msg(String id) {
        return st.messages.get(id);
    }

    /** GET api/message/{id}: one message's text. */
    Res message(Req r, String[] g) {
        State.Msg m = msg(g[0]);
        if (m == null) {
            return Res.ok(o("status", 0, "message", "Message not found."));
        }
        JsonObject j = o("status", 1, "message", s(m.message), "title", s(m.title));
        if (!blank(m.html_file)) {
            j.addProperty("html_message", m.html_file);
        }
        return Res.ok(j);
    }

    /** GET api/message/update/status/{id}: mark read for the token user. */
    Res markRead(Req r, String[] g) {
        State.User u = needUser(r);
        if (msg(g[0]) == null) {
            return Res.ok(o("status", 0, "message", "Message not found."));
        }
        st.msgState(g[0], u._id).read = true;
        return Res.ok(o("status", 1, "message", "Message marked as read."));
    }

    /** GET api/message/update/read-response/{id}: the user confirms having read it. */
    Res readResponse(Req r, String[] g) {
        State.User u = needUser(r);
        if (msg(g[0]) == null) {
            return Res.ok(o("success", false, "message", "Message not found."));
        }
        State.MsgState ms = st.msgState(g[0], u._id);
        ms.readResponse = true;
        ms.read = true;
        return Res.ok(o("success", true, "message", "Thank you for confirming."));
    }

    /** POST api/message/update/feedback/{id} (JSON feedback, comment). */
    Res feedback(Req r, String[] g) {
        State.User u = needUser(r);
        State.Msg m = msg(g[0]);
        if (m == null) {
            return Res.ok(o("success", false, "message", "Message not found."));
        }
        int answer = Http.toInt(r.f("feedback"), -1);
        if (answer < 0) {
            return Res.ok(o("success", false, "message", "Please choose an answer."));
        }
        State.MsgState ms = st.msgState(m._id, u._id);
        ms.feedback = answer;
        ms.comment = s(r.f("comment"));
        ms.read = true;
        return Res.ok(o("success", true, "message", "Thank you for your feedback."));
    }

    /** GET api/message/delete/single/{id}: removes the message from the token user's lists. */
    Res deleteMessage(Req r, String[] g) {
        State.User u = needUser(r);
        if (msg(g[0]) == null) {
            return Res.ok(o("success", false, "message", "Message not found."));
        }
        st.msgState(g[0], u._id).deleted = true;
        return Res.ok(o("success", true, "message", "Message deleted."));
    }

    /** GET api/update-award-settings/{userId}/{0|1}. */
    Res updateAwardSettings(Req r, String[] g) {
        State.User u = userFrom(r, g[0]);
        u.isDailyDeal = "1".equals(g[1]) ? "1" : "0";
        return Res.ok(o("success", true, "message", "Saved."));
    }

    /** GET api/get-award-settings/{userId}. */
    Res awardSettings(Req r, String[] g) {
        State.User u = userFrom(r, g[0]);
        JsonArray details = new JsonArray();
        details.add(o("isDailyDeal", u.isDailyDeal));
        JsonArray ud = new JsonArray();
        ud.add(o("userid", u._id, "details", details));
        return Res.ok(o("success", true, "user_details", ud));
    }

    // ---- albums ----

    private State.Album album(String id) {
        State.Album al = st.albums.get(id);
        if (al == null) {
            throw new Fail(200, o("success", false, "message", "Album not found."));
        }
        return al;
    }

    private static JsonObject fileJson(State.AlbumFile f, int order) {
        return o("_id", f._id, "url", s(f.url), "type", blank(f.type) ? "file" : f.type,
                "description", s(f.description), "shortDescription", s(f.shortDescription),
                "longDescription", s(f.longDescription), "order", order);
    }

    /** GET api/album-links/{albumId}. */
    Res getAlbum(Req r, String[] g) {
        State.Album al = album(g[0]);
        JsonArray files = new JsonArray();
        for (int i = 0; i < al.files.size(); i++) {
            files.add(fileJson(al.files.get(i), i));
        }
        return Res.ok(o("success", true, "message", "", "data", o("_id", al._id, "title", s(al.title),
                "uploadedFiles", files, "files", files.deepCopy())));
    }

    /** POST api/album-links/upload (multipart: file, albumID, shortDescription, longDescription). */
    Res upload(Req r, String[] g) {
        State.Album al = album(s(r.f("albumID")));
        Http.Part file = r.parts.get("file");
        if (file == null || file.fileName == null || file.data.length == 0) {
            return Res.ok(o("success", false, "message", "No file was sent."));
        }
        State.AlbumFile f = new State.AlbumFile();
        f._id = st.newId();
        String name = file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String ct = blank(file.contentType) ? Http.mimeOf(name) : file.contentType;
        f.url = "files/uploads/" + f._id + "/" + name;
        f.type = typeOf(ct, name);
        f.shortDescription = s(r.f("shortDescription"));
        f.longDescription = s(r.f("longDescription"));
        f.description = blank(f.shortDescription) ? f.longDescription : f.shortDescription;
        st.uploads.put(f.url, new State.Blob(ct, file.data));
        al.files.add(f);
        return Res.ok(o("success", true, "message", "The file was uploaded.", "data", fileJson(f, al.files.size() - 1)));
    }

    static String typeOf(String contentType, String name) {
        String ct = s(contentType).toLowerCase(Locale.ROOT);
        if (ct.startsWith("image/")) {
            return "image";
        }
        if (ct.startsWith("video/")) {
            return "video";
        }
        if (ct.startsWith("audio/")) {
            return "audio";
        }
        if (ct.contains("pdf") || name.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            return "pdf";
        }
        return "file";
    }

    private State.AlbumFile file(State.Album al, String fileId) {
        for (State.AlbumFile f : al.files) {
            if (f._id.equals(fileId)) {
                return f;
            }
        }
        throw new Fail(200, o("success", false, "message", "File not found."));
    }

    /** DELETE api/album-links/{albumId}/{fileId}. */
    Res deleteFile(Req r, String[] g) {
        State.Album al = album(g[0]);
        State.AlbumFile f = file(al, g[1]);
        al.files.remove(f);
        st.uploads.remove(f.url);
        return Res.ok(o("success", true, "message", "The file was deleted."));
    }

    /** POST api/album-links/order (JSON albumID, fileID, order "up"|"down"). */
    Res order(Req r, String[] g) {
        State.Album al = album(s(r.f("albumID")));
        State.AlbumFile f = file(al, s(r.f("fileID")));
        int i = al.files.indexOf(f);
        int j = "up".equalsIgnoreCase(r.f("order")) ? i - 1 : "down".equalsIgnoreCase(r.f("order")) ? i + 1 : -2;
        if (j == -2) {
            return Res.ok(o("success", false, "message", "order must be up or down."));
        }
        if (j < 0 || j >= al.files.size()) {
            return Res.ok(o("success", false, "message", j < 0 ? "The file is already first." : "The file is already last."));
        }
        al.files.set(i, al.files.get(j));
        al.files.set(j, f);
        return Res.ok(o("success", true, "message", "The order was updated."));
    }

    /** POST api/album-links/rotate (JSON albumID, fileID): turns an image 90 degrees clockwise. */
    Res rotate(Req r, String[] g) {
        State.Album al = album(s(r.f("albumID")));
        State.AlbumFile f = file(al, s(r.f("fileID")));
        byte[] data = fileBytes(f.url);
        BufferedImage src = null;
        try {
            src = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            src = null;
        }
        if (src == null) {
            return Res.ok(o("success", false, "message", "Only images can be rotated."));
        }
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.setRGB(h - 1 - y, x, src.getRGB(x, y));
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "png", bos);
        } catch (IOException e) {
            return Res.ok(o("success", false, "message", "The image could not be rotated."));
        }
        st.uploads.remove(f.url);
        f.url = "files/uploads/" + f._id + "/rotated-" + st.newId().substring(0, 6) + ".png";
        st.uploads.put(f.url, new State.Blob("image/png", bos.toByteArray()));
        return Res.ok(o("success", true, "message", "The image was rotated."));
    }

    /** POST api/album-links/report-abuse (JSON fileID). */
    Res reportAbuse(Req r, String[] g) {
        String fileId = r.f("fileID");
        if (blank(fileId)) {
            return Res.ok(o("success", false, "message", "fileID is required."));
        }
        st.abuseReports.add(o("fileID", fileId, "userid", r.user == null ? "" : r.user._id));
        return Res.ok(o("success", true, "message", "Thank you. The file was reported."));
    }

    /** GET api/message/video-message-link?fileUrl&messageType: a one-time page on this server. */
    Res videoMessageLink(Req r, String[] g) {
        String fileUrl = r.f("fileUrl");
        if (blank(fileUrl)) {
            return Res.ok(o("success", false, "message", "fileUrl is required."));
        }
        String code = st.newId();
        st.autoLogins.put(code, o("fileUrl", fileUrl, "messageType", s(r.f("messageType")),
                "userid", r.user == null ? "" : r.user._id));
        return Res.ok(o("success", true, "message", "", "autoLoginUrl", r.baseUrl + "auto-login/" + code));
    }

    // ---- files and pages ----

    byte[] fileBytes(String url) {
        String key = url;
        int i = key.indexOf("files/");
        if (i > 0) {
            key = key.substring(i);
        }
        State.Blob b = st.uploads.get(key);
        if (b != null) {
            return b.data;
        }
        if (!key.startsWith("files/")) {
            return null;
        }
        Path p = st.filesDir.resolve(key.substring(6)).normalize();
        if (!p.startsWith(st.filesDir) || !Files.isRegularFile(p)) {
            return null;
        }
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            return null;
        }
    }

    /** GET files/...: placeholders on disk and uploaded files in memory. */
    Res file(Req r, String[] g) {
        String key = "files/" + g[0];
        State.Blob b = st.uploads.get(key);
        if (b != null) {
            return Res.bytes(b.contentType, b.data);
        }
        byte[] data = fileBytes(key);
        if (data == null) {
            throw new Fail(404, o("success", false, "message", "File not found."));
        }
        return Res.bytes(Http.mimeOf(key), data);
    }

    /** GET invite/{inviteId}: the page an invitation QR code points at. */
    Res invitePage(Req r, String[] g) {
        for (State.Channel c : st.channels) {
            if (g[0].equals(c.inviteID)) {
                return Res.html(200, "<!doctype html><html><head><meta charset=\"utf-8\"><title>Join "
                        + esc(c.clientName) + "</title></head><body><h1>Join " + esc(c.clientName) + "</h1><p>"
                        + "Install the app and sign up to follow " + esc(c.clientName) + ".</p></body></html>");
            }
        }
        return Res.html(404, "<!doctype html><html><body><h1>Invitation not found</h1></body></html>");
    }

    /** GET auto-login/{code}: the page behind a video-message link. */
    Res autoLoginPage(Req r, String[] g) {
        JsonObject a = st.autoLogins.get(g[0]);
        if (a == null) {
            return Res.html(404, "<!doctype html><html><body><h1>This link has expired</h1></body></html>");
        }
        String url = s(Views.str(a, "fileUrl"));
        return Res.html(200, "<!doctype html><html><head><meta charset=\"utf-8\"><title>Send a message</title></head>"
                + "<body><h1>Send a " + esc(s(Views.str(a, "messageType"))) + " message</h1><p>File: <a href=\""
                + esc(url) + "\">" + esc(url) + "</a></p></body></html>");
    }

    static String esc(String x) {
        return s(x).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
