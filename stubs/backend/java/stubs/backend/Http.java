/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * Request parsing (query, url-encoded form, JSON, multipart), responses and small JSON builders.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Http() {
    }

    /** One incoming request. Field values are looked up in form, multipart, JSON body, then query. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final Headers headers;
        final byte[] body;
        final String contentType;
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        JsonObject json;
        String baseUrl;
        String token;
        State.User user;

        Req(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            String p = rawPath == null ? "" : rawPath;
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            while (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            this.path = p;
            this.query = parseUrlEncoded(rawQuery);
            this.headers = headers;
            this.body = body;
            String ct = headers.getFirst("Content-Type");
            this.contentType = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseUrlEncoded(new String(body, StandardCharsets.UTF_8)));
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(ct);
            } else if (contentType.contains("json") && body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                }
            }
        }

        boolean isJson() {
            return json != null;
        }

        boolean isForm() {
            return !form.isEmpty() || contentType.startsWith("application/x-www-form-urlencoded");
        }

        /** First value of a field under any of the given names, or null. */
        String f(String... names) {
            for (String n : names) {
                List<String> v = form.get(n);
                if (v != null && !v.isEmpty()) {
                    return v.get(0);
                }
                Part part = parts.get(n);
                if (part != null && part.fileName == null) {
                    return new String(part.data, StandardCharsets.UTF_8);
                }
                if (json != null && json.has(n) && json.get(n).isJsonPrimitive()) {
                    return json.get(n).getAsString();
                }
                v = query.get(n);
                if (v != null && !v.isEmpty()) {
                    return v.get(0);
                }
            }
            return null;
        }

        /** All values of a field: repeated form keys, or a JSON array. */
        List<String> all(String... names) {
            List<String> out = new ArrayList<>();
            for (String n : names) {
                List<String> v = form.get(n);
                if (v != null) {
                    out.addAll(v);
                }
                if (json != null && json.has(n) && json.get(n).isJsonArray()) {
                    for (JsonElement e : json.getAsJsonArray(n)) {
                        if (e.isJsonPrimitive()) {
                            out.add(e.getAsString());
                        }
                    }
                }
            }
            return out;
        }

        private void parseMultipart(String ct) {
            String boundary = null;
            for (String piece : ct.split(";")) {
                String t = piece.trim();
                if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = t.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delim, start);
                int headerEnd = indexOf(body, crlf2, start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.fileName = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                if (part.name != null) {
                    parts.put(part.name, part);
                }
                pos = next;
            }
        }
    }

    /** One part of a multipart body. fileName is null for plain fields. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    /** One response; JSON bodies get their "files/..." strings turned into absolute URLs. */
    static final class Res {
        final int status;
        final String contentType;
        final byte[] body;
        final JsonElement json;

        private Res(int status, String contentType, byte[] body, JsonElement json) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.json = json;
        }

        static Res json(int status, JsonElement json) {
            return new Res(status, "application/json; charset=utf-8", null, json);
        }

        static Res ok(JsonElement json) {
            return json(200, json);
        }

        static Res html(int status, String html) {
            return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Res bytes(String contentType, byte[] data) {
            return new Res(200, contentType, data, null);
        }

        byte[] render(String baseUrl) {
            if (json == null) {
                return body;
            }
            return GSON.toJson(absolute(json, baseUrl)).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Thrown by handlers to answer with an error body at once. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Res res;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.res = Res.json(status, body);
        }
    }

    static Fail sessionExpired() {
        return new Fail(401, o("success", false, "status", 0, "error", "session_expired",
                "message", "Your session has expired."));
    }

    static JsonElement absolute(JsonElement e, String baseUrl) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isString() && p.getAsString().startsWith("files/")) {
                return new JsonPrimitive(baseUrl + p.getAsString());
            }
            return e;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(absolute(x, baseUrl));
            }
            return out;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            out.add(en.getKey(), absolute(en.getValue(), baseUrl));
        }
        return out;
    }

    /** Builds a JSON object from key, value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            obj.add((String) kv[i], v(kv[i + 1]));
        }
        return obj;
    }

    static JsonArray a(Collection<?> items) {
        JsonArray arr = new JsonArray();
        for (Object x : items) {
            arr.add(v(x));
        }
        return arr;
    }

    static JsonElement v(Object x) {
        if (x == null) {
            return JsonNull.INSTANCE;
        }
        if (x instanceof JsonElement) {
            return (JsonElement) x;
        }
        if (x instanceof String) {
            return new JsonPrimitive((String) x);
        }
        if (x instanceof Number) {
            return new JsonPrimitive((Number) x);
        }
        if (x instanceof Boolean) {
            return new JsonPrimitive((Boolean) x);
        }
        if (x instanceof Collection) {
            return a((Collection<?>) x);
        }
        return GSON.toJsonTree(x);
    }

    static String s(String x) {
        return x == null ? "" : x;
    }

    static boolean blank(String x) {
        return x == null || x.trim().isEmpty();
    }

    static int toInt(String x, int def) {
        try {
            return x == null ? def : Integer.parseInt(x.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Map<String, List<String>> parseUrlEncoded(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String val = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.computeIfAbsent(k, key -> new ArrayList<>()).add(val);
        }
        return out;
    }

    private static String decode(String x) {
        try {
            return URLDecoder.decode(x, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return x;
        }
    }

    private static String attr(String line, String name) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(name + "=")) {
                String val = t.substring(name.length() + 1).trim();
                if (val.startsWith("\"") && val.endsWith("\"") && val.length() >= 2) {
                    val = val.substring(1, val.length() - 1);
                }
                return val;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String mimeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".wav")) {
            return "audio/wav";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".m4a")) {
            return "audio/mp4";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
