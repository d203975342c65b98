/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * Tokens, sign-up (register, PIN, funded-provider check, registration update, invitations),
 * profiles, custom fields, device tokens and account deletion.
 */
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubs.backend.Http.Fail;
import static stubs.backend.Http.Req;
import static stubs.backend.Http.Res;
import static stubs.backend.Http.blank;
import static stubs.backend.Http.o;
import static stubs.backend.Http.s;

final class Accounts {

    private final State st;

    Accounts(State st) {
        this.st = st;
    }

    /** GET api/user/reauthenticate/{userId}/{client}: a fresh token for a known user. */
    Res reauthenticate(Req r, String[] g) {
        State.User u = st.users.get(g[0]);
        if (u != null && "suspended".equals(u.status)) {
            return Res.ok(o("success", true, "status", 0, "suspended", true, "deleted", false,
                    "error", "This account is suspended. Please contact your union."));
        }
        if (u == null || !u.active()) {
            // The app treats "deleted" as: wipe local data and sign up again.
            return Res.ok(o("success", true, "status", 0, "deleted", true, "suspended", false,
                    "error", u != null && "deleted".equals(u.status)
                            ? "This account has been deleted." : "This account was not found. Please sign up again."));
        }
        String client = g[1];
        if (!client.toLowerCase(Locale.ROOT).startsWith("android_")) {
            return Res.ok(o("success", true, "status", 0, "hasLatestApp", false,
                    "error", "Please update the app.", "appUrl", ""));
        }
        return Res.ok(o("success", true, "status", 1, "hasLatestApp", true, "message", "Authenticated.",
                "auth_token", st.issueToken(u), "user", Views.user(st, u)));
    }

    /** POST api/user/update/device (form userid, deviceToken, platForm). */
    Res device(Req r, String[] g) {
        State.User u = st.activeUser(r.f("userid"));
        if (u == null) {
            return Res.ok(o("success", false, "message", "User not found."));
        }
        u.deviceToken = r.f("deviceToken");
        u.platForm = r.f("platForm");
        return Res.ok(o("success", true, "message", "Device updated."));
    }

    /** POST api/user/register: the older one-step form (fundedProvider, contentProviders[]) or the sign-up form. */
    Res register(Req r, String[] g) {
        boolean oneStep = r.f("fundedProvider") != null || r.f("deviceChannel") != null
                || !r.all("contentProviders[]").isEmpty();
        String first = r.f("firstname"), last = r.f("lastname"), email = r.f("email"), phone = r.f("phone");
        if (blank(first) || blank(last) || blank(email) || !email.contains("@") || (!oneStep && blank(phone))) {
            return Res.ok(o("success", false, "message", "Please enter your first name, last name, a valid email and phone number."));
        }
        State.User u = new State.User();
        u._id = st.newId();
        u.firstname = first.trim();
        u.lastname = last.trim();
        u.email = email.trim();
        u.phone = s(phone).trim();
        u.state = s(r.f("state"));
        u.zipcode = s(r.f("zipcode"));
        u.country = s(r.f("country"));
        u.deviceToken = r.f("deviceToken");
        u.platForm = r.f("platForm");
        if (oneStep) {
            if (findByEmail(u.email) != null) {
                return Res.ok(o("success", false, "message", "This email is already registered."));
            }
            State.Channel cp = st.channel(r.f("fundedProvider"));
            u.fundedProvider = (cp != null ? cp : st.companyDefault()).userid;
            for (String id : r.all("contentProviders[]")) {
                State.Channel c = st.channel(id);
                if (c != null && !u.followed.contains(c.userid)) {
                    u.followed.add(c.userid);
                }
            }
            st.users.put(u._id, u);
            return Res.ok(o("success", true, "message", "Registration successful.", "userID", u._id,
                    "auth_token", st.issueToken(u)));
        }
        u.status = "pending";
        State.User match = findByEmail(u.email);
        if (match == null) {
            match = findByPhone(u.phone);
        }
        u.matchedUserId = match == null ? null : match._id;
        u.otp = st.newPin();
        st.users.put(u._id, u);
        // No email goes out here: the PIN is only printed to standard output, although the reply
        // says it was sent to the address.
        System.out.println("OTP " + u.otp + " for sign-up " + u._id + " (" + u.email + ")");
        return Res.ok(o("success", true, "message", "We sent a 6-digit PIN to " + u.email + ".", "id", u._id));
    }

    /** GET api/user/register/request/otp/{id}: a new PIN, also returned as "otp". */
    Res requestPin(Req r, String[] g) {
        State.User u = pending(g[0]);
        if (u == null) {
            return Res.ok(o("success", false, "message", "Sign-up not found. Please start again."));
        }
        u.otp = st.newPin();
        // As in register, the new PIN is only printed to standard output and not mailed. It is
        // also returned in the reply as "otp".
        System.out.println("OTP " + u.otp + " for sign-up " + u._id + " (" + u.email + ")");
        return Res.ok(o("success", true, "message", "A new PIN was sent to " + u.email + ".", "otp", u.otp));
    }

    /** POST api/user/register/verify/otp (form otp + id, or id + firebase_uid). */
    Res verifyPin(Req r, String[] g) {
        State.User u = pending(r.f("id"));
        if (u == null) {
            return Res.ok(o("success", false, "message", "Sign-up not found. Please start again."));
        }
        boolean sms = !blank(r.f("firebase_uid"));
        if (!sms && !s(r.f("otp")).trim().equals(u.otp)) {
            return Res.ok(o("success", false, "message", "The PIN is not correct."));
        }
        u.verified = true;
        State.User match = st.activeUser(u.matchedUserId);
        return Res.ok(o("success", true, "message", "PIN verified.", "id", u._id, "user_found", match != null,
                "fundedProvider", match == null ? "" : s(match.fundedProvider)));
    }

    /** POST api/user/register/check-funded-provider (form userID, fundedProvider). */
    Res checkFundedProvider(Req r, String[] g) {
        State.Channel c = st.channel(r.f("fundedProvider"));
        if (c == null || c.isDeleted) {
            return Res.ok(o("success", false, "message", "The channel of this account no longer exists. Please choose a channel.",
                    "error", "error_content_provider_deleted"));
        }
        State.User u = st.users.get(s(r.f("userID")));
        State.User match = u == null ? null : st.activeUser(u.matchedUserId);
        List<State.Answer> answers = match != null ? match.customFields : u != null ? u.customFields : new ArrayList<>();
        com.google.gson.JsonArray cf = new com.google.gson.JsonArray();
        for (State.Answer a : answers) {
            cf.add(o("field", a.field, "value", a.value));
        }
        return Res.ok(o("success", true, "message", "Channel found.", "fundedProvider", Views.fundedProvider(c),
                "customField", cf));
    }

    /** POST api/user/register/proceed | delete (form user_id): keep or delete the account found for this sign-up. */
    Res keepOrDelete(Req r, String[] g) {
        State.User u = pending(r.f("user_id"));
        if (u == null) {
            return Res.ok(o("success", false, "msg", "Sign-up not found."));
        }
        if ("delete".equals(g[0])) {
            State.User match = st.activeUser(u.matchedUserId);
            if (match != null && !match.guest) {
                match.status = "deleted";
                st.revokeTokens(match._id);
            }
            u.matchedUserId = null;
            return Res.ok(o("success", true, "msg", "The existing account was deleted."));
        }
        u.keepExisting = true;
        return Res.ok(o("success", true, "msg", "The existing account is kept."));
    }

    /** POST api/user/register/update: finishes a sign-up (JSON UpdateUserBody, or the older form). */
    Res registrationUpdate(Req r, String[] g) {
        String id = r.f("userId", "userID", "userid", "user_id", "id", "_id");
        State.User u = id == null ? null : st.users.get(id);
        if (u == null) {
            return Res.ok(o("success", false, "message", "User not found."));
        }
        String fp = r.f("fundedProviderId", "fundedProvider", "fundedProviderID", "cpId", "cp_id");
        List<State.Answer> answers = Views.answersFrom(r.json);
        State.User target;
        if ("pending".equals(u.status)) {
            if (!u.verified) {
                return Res.ok(o("success", false, "message", "Please confirm the PIN first."));
            }
            State.User match = st.activeUser(u.matchedUserId);
            boolean keep = match != null && (u.keepExisting || ((answers == null || answers.isEmpty())
                    && (blank(fp) || sameChannel(fp, match.fundedProvider))));
            if (keep) {
                target = match;
                u.status = "merged";
            } else {
                State.Channel c = st.channel(fp);
                if (c == null || c.isDeleted) {
                    return Res.ok(o("success", false, "message", "Please choose a channel."));
                }
                target = u;
                target.status = "active";
                target.fundedProvider = c.userid;
                if (answers != null) {
                    target.customFields = answers;
                }
            }
        } else if (u.active() && !u.guest) {
            target = u;
            State.Channel c = st.channel(fp);
            if (c != null) {
                target.fundedProvider = c.userid;
            }
            if (answers != null) {
                target.customFields = answers;
            }
        } else {
            return Res.ok(o("success", false, "message", "This account cannot be registered here."));
        }
        if (!blank(r.f("deviceToken"))) {
            target.deviceToken = r.f("deviceToken");
        }
        return Res.ok(registered(target, "Registration complete."));
    }

    /** GET api/user/register/invite/confirm/mobile/{id}: the invited user's details. */
    Res inviteConfirm(Req r, String[] g) {
        State.User u = st.users.get(g[0]);
        if (u == null) {
            return Res.ok(o("success", false, "message", "This invitation was not found."));
        }
        if (!"invited".equals(u.status)) {
            return Res.ok(o("success", false, "message", "This invitation was already used."));
        }
        return Res.ok(o("success", true, "message", "", "user", Views.user(st, u)));
    }

    /** POST api/user/register/invite/update (JSON UpdateUserBody): completes an invited user's sign-up. */
    Res inviteUpdate(Req r, String[] g) {
        String id = r.f("userId", "userID", "userid", "user_id", "id", "_id");
        State.User u = id == null ? null : st.users.get(id);
        if (u == null || !"invited".equals(u.status)) {
            return Res.ok(o("success", false, "message", "This invitation was not found or was already used."));
        }
        applyProfile(u, r);
        State.Channel c = st.channel(r.f("fundedProviderId", "fundedProvider", "fundedProviderID", "cpId", "cp_id"));
        if (c != null) {
            u.fundedProvider = c.userid;
        }
        List<State.Answer> answers = Views.answersFrom(r.json);
        if (answers != null) {
            u.customFields = answers;
        }
        if (!blank(r.f("deviceToken"))) {
            u.deviceToken = r.f("deviceToken");
        }
        u.status = "active";
        return Res.ok(registered(u, "Welcome! Your registration is complete."));
    }

    private JsonObject registered(State.User u, String message) {
        State.Channel c = st.primaryOf(u);
        JsonObject user = Views.user(st, u);
        return o("success", true, "message", message, "auth_token", st.issueToken(u),
                "user", user, "userInfo", user.deepCopy(), "fundedProvider", Views.fundedProvider(c),
                "contentProviders", new ArrayList<>(u.followed));
    }

    /** GET api/user/{userId}/{cpId}: the profile. */
    Res profile(Req r, String[] g) {
        State.User u = st.activeUser(g[0]);
        if (u == null) {
            return Res.ok(o("success", false, "error", "User not found.", "errorMsg", "User not found.",
                    "message", "User not found."));
        }
        JsonObject user = Views.user(st, u);
        return Res.ok(o("success", true, "data", user, "user", user.deepCopy(), "userInfo", user.deepCopy()));
    }

    /** POST api/user/update: JSON UserInfo (current screens) or the older form. */
    Res updateProfile(Req r, String[] g) {
        String id = r.f("userId", "userid", "userID", "_id", "id");
        State.User u = st.activeUser(id);
        if (u == null && r.user != null && blank(id)) {
            u = r.user;
        }
        if (u == null) {
            return Res.ok(o("success", false, "message", "User not found."));
        }
        if (u.guest) {
            return Res.ok(o("success", false, "message", "Please sign up to edit your profile."));
        }
        String email = r.f("email");
        if (email != null && !email.isEmpty() && !email.contains("@")) {
            return Res.ok(o("success", false, "message", "Please enter a valid email."));
        }
        applyProfile(u, r);
        String role = r.f("userProfileRole", "role");
        if (role != null) {
            u.userProfileRole = role;
        }
        String share = r.f("shareUserProfileWithOthers");
        if (share != null) {
            u.shareUserProfileWithOthers = share;
        }
        String call = r.f("offerClickToCall");
        if (call != null) {
            u.offerClickToCall = call;
        }
        List<State.Answer> answers = Views.answersFrom(r.json);
        if (answers != null) {
            for (State.Answer a : answers) {
                u.customFields.removeIf(x -> x.field.equals(a.field));
                u.customFields.add(a);
            }
        }
        return Res.ok(o("success", true, "message", "Your profile was saved."));
    }

    /** DELETE api/user/update (form userid). */
    Res deleteUser(Req r, String[] g) {
        String id = r.f("userid");
        State.User u = st.activeUser(id);
        if (u == null && blank(id)) {
            u = r.user;
        }
        if (u == null) {
            throw new Fail(404, o("success", false, "message", "User not found."));
        }
        if (u.guest) {
            throw new Fail(400, o("success", false, "message", "The guest account cannot be deleted."));
        }
        u.status = "deleted";
        st.revokeTokens(u._id);
        return Res.ok(o("success", true, "message", "Your account was deleted."));
    }

    /** GET api/registration/settings/{company}. */
    Res registrationSettings(Req r, String[] g) {
        return Res.ok(o("success", true, "settings", st.seed.registrationSettings));
    }

    /** GET api/custom-fields/{cpId}: the channel's sign-up questions. */
    Res customFields(Req r, String[] g) {
        State.Channel c = st.channel(g[0]);
        if (c == null) {
            return Res.ok(o("success", false, "message", "Channel not found.", "data", new ArrayList<>()));
        }
        com.google.gson.JsonArray defs = st.seed.customFields.get(c._id);
        return Res.ok(o("success", true, "data", defs == null ? new com.google.gson.JsonArray() : defs));
    }

    private void applyProfile(State.User u, Req r) {
        String v;
        if ((v = r.f("firstname", "firstName")) != null) {
            u.firstname = v;
        }
        if ((v = r.f("lastname", "lastName")) != null) {
            u.lastname = v;
        }
        if ((v = r.f("email")) != null) {
            u.email = v;
        }
        if ((v = r.f("phone")) != null) {
            u.phone = v;
        }
        if ((v = r.f("zipcode", "zip", "zipCode")) != null) {
            u.zipcode = v;
        }
        if ((v = r.f("state")) != null) {
            u.state = v;
        }
        if ((v = r.f("country")) != null) {
            u.country = v;
        }
    }

    private State.User pending(String id) {
        State.User u = id == null ? null : st.users.get(id);
        return u != null && "pending".equals(u.status) ? u : null;
    }

    private boolean sameChannel(String a, String b) {
        State.Channel ca = st.channel(a), cb = st.channel(b);
        return ca != null && ca == cb;
    }

    private State.User findByEmail(String email) {
        for (State.User u : st.users.values()) {
            if (u.active() && !u.guest && email.equalsIgnoreCase(s(u.email))) {
                return u;
            }
        }
        return null;
    }

    private State.User findByPhone(String phone) {
        String digits = s(phone).replaceAll("\\D", "");
        if (digits.length() < 7) {
            return null;
        }
        for (State.User u : st.users.values()) {
            if (u.active() && !u.guest && digits.equals(s(u.phone).replaceAll("\\D", ""))) {
                return u;
            }
        }
        return null;
    }
}
