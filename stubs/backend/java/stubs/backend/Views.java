/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * JSON shapes of users, channels and messages, with the key names the app's parsers read.
 * Where a Gson model of the app is not in the tree yet, objects carry the likely alternative key
 * names side by side (for example zipcode and zip); Gson ignores the keys a model does not map.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.backend.Http.o;
import static stubs.backend.Http.s;

final class Views {

    private Views() {
    }

    static JsonObject user(State st, State.User u) {
        State.Channel cp = st.primaryOf(u);
        JsonArray answers = answers(u.customFields);
        return o("_id", u._id, "id", u._id, "userId", u._id, "userid", u._id, "userID", u._id,
                "firstname", s(u.firstname), "lastname", s(u.lastname), "email", s(u.email),
                "phone", s(u.phone), "zipcode", s(u.zipcode), "zip", s(u.zipcode), "state", s(u.state),
                "country", s(u.country),
                "cpId", cp == null ? "" : cp.userid, "cp_id", cp == null ? "" : cp.userid,
                "fundedProvider", cp == null ? "" : cp.userid,
                "userProfileRole", s(u.userProfileRole), "role", s(u.userProfileRole),
                "shareUserProfileWithOthers", s(u.shareUserProfileWithOthers),
                "offerClickToCall", s(u.offerClickToCall),
                "customFields", answers, "profileCustomFields", answers.deepCopy());
    }

    /** Custom-field answers: "field"/"value" as the app's ProfileCustomField reads, plus fieldName/values. */
    static JsonArray answers(List<State.Answer> list) {
        JsonArray arr = new JsonArray();
        for (State.Answer a : list) {
            arr.add(o("field", a.field, "fieldName", a.field, "value", a.value, "values", a.value,
                    "required", false, "fromPreApproval", false));
        }
        return arr;
    }

    /** Reads custom-field answers from a JSON body under any of the names the app's models may use. */
    static List<State.Answer> answersFrom(JsonObject body) {
        List<State.Answer> out = new ArrayList<>();
        if (body == null) {
            return null;
        }
        for (String key : new String[]{"customFields", "profileCustomFields", "profileCustomFieldBodyList",
                "custom_fields", "customField"}) {
            if (body.has(key) && body.get(key).isJsonArray()) {
                for (com.google.gson.JsonElement e : body.getAsJsonArray(key)) {
                    if (!e.isJsonObject()) {
                        continue;
                    }
                    JsonObject f = e.getAsJsonObject();
                    String name = str(f, "fieldName", "field", "name");
                    List<String> values = new ArrayList<>();
                    for (String vk : new String[]{"values", "value"}) {
                        if (f.has(vk) && f.get(vk).isJsonArray()) {
                            for (com.google.gson.JsonElement v : f.getAsJsonArray(vk)) {
                                values.add(v.getAsString());
                            }
                            break;
                        } else if (f.has(vk) && f.get(vk).isJsonPrimitive()) {
                            values.add(f.get(vk).getAsString());
                            break;
                        }
                    }
                    if (name != null) {
                        out.add(new State.Answer(name, values));
                    }
                }
                return out;
            }
        }
        return null;
    }

    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o != null && o.has(k) && o.get(k).isJsonPrimitive()) {
                return o.get(k).getAsString();
            }
        }
        return null;
    }

    /** A channel as listed by get-channels (both the current and the older parser read it). */
    static JsonObject channel(State.Channel c, State.User u) {
        JsonArray social = new JsonArray();
        for (Map<String, String> m : c.social_media) {
            social.add(o("facebook", s(m.get("facebook")), "twitter", s(m.get("twitter")),
                    "instagram", s(m.get("instagram"))));
        }
        JsonObject j = o("_id", c._id, "userid", c.userid, "clientName", s(c.clientName),
                "description", s(c.description), "category", s(c.category), "email", s(c.email),
                "image", s(c.image), "union_badge", s(c.union_badge), "access_code", s(c.access_code),
                "is_local", c.is_local, "is_global", 0, "typeID", s(c.typeID), "groupID", s(c.groupID),
                "categoryID", s(c.categoryID), "isCompanyDefault", c.isCompanyDefault,
                "allowRegistration", c.allowRegistration, "isForceFollowing", c.isForceFollowing,
                "isDeleted", c.isDeleted ? 1 : 0, "isActive", 1, "surpressChannelInApp", false,
                "in_app_messaging", c.in_app_messaging, "app_default_for_users_allow_messaging", c.in_app_messaging,
                "offer_group_all_for_im", c.offer_group_all_for_im, "offerClickToCall", c.offerClickToCall,
                "displayChannelNameInApp", c.displayChannelNameInApp, "displayChannelImageInApp", c.displayChannelImageInApp,
                "controlChannelDescriptionHeight", false, "expandImage", false, "fullWidthImage", false,
                "suppressAppHeader", false, "contactName", "", "phoneNumber", "", "notes", "", "coop_fund", 0,
                "social_media", social, "background_image", java.util.Collections.singletonList(o("background_image", s(c.rgb))));
        if (u != null) {
            j.addProperty("followed", c.userid.equals(u.fundedProvider) || u.followed.contains(c.userid) || c.isForceFollowing);
        }
        return j;
    }

    /** The short channel object of the sign-up calls (fundedProvider). */
    static JsonObject fundedProvider(State.Channel c) {
        JsonObject j = o("_id", c._id, "userid", c.userid, "clientName", s(c.clientName),
                "description", s(c.description), "category", s(c.category), "image", s(c.image),
                "access_code", s(c.access_code), "email", s(c.email), "background_image", s(c.rgb));
        j.add("cp", channel(c, null));
        return j;
    }

    static String typeName(String kind) {
        switch (s(kind)) {
            case "vocast":
                return "Vocast";
            case "vidcast":
                return "Vidcast";
            case "award":
                return "Award";
            case "discount":
                return "Discount";
            default:
                return "Regular Message";
        }
    }

    /** One message as the feed and the history lists carry it, with this user's read state. */
    static JsonObject message(State st, State.Msg m, State.Channel c, State.User u) {
        State.MsgState ms = st.peekState(m._id, u._id);
        return o("_id", m._id, "message_id", m._id, "userid", c.userid, "dateCreated", s(m.dateCreated),
                "type", typeName(m.kind), "message", s(m.message), "push_message", s(m.push_message),
                "createdBy", c.userid, "is_archived", "0", "title", s(m.title), "givenName", s(c.clientName),
                "channel", s(c.clientName), "url", s(m.url), "isAdmin", 1, "isSubAdmin", 0,
                "isHtml", m.isHtml, "html_file", s(m.html_file), "image", s(m.image),
                "isReadRequired", m.isReadRequired, "readResponse", ms.readResponse ? 1 : 0,
                "is_read", ms.read ? 1 : 0, "isPdf", m.isPdf, "enableFeedback", m.enableFeedback,
                "feedbackComment", ms.comment, "feedback", ms.feedback, "device", "ALL");
    }
}
