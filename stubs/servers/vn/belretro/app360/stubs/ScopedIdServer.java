/*
 * Stands in for the App360 identity/session server that the SDK reaches at Constants.SCOPED_ID_BASE_URL
 * (setting app360.scopedid.url): sessions (create for a user id or a social identity, get), the scoped
 * user (get and patch "me"), installations (create, update, update_url) and versions/newest. State is
 * in memory; every answer is built from what clients sent before.
 */
package vn.belretro.app360.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScopedIdServer extends JsonStandIn {
    private static final Pattern SDK_VERSION = Pattern.compile("app360/(\\S+)");

    /** App id -> secret, registered by the first request that names the app. */
    private final Map<String, String> mApps = new HashMap<>();
    /** Session id -> session; the owning app in mSessionApps. */
    private final Map<String, Map<String, Object>> mSessions = new HashMap<>();
    private final Map<String, String> mSessionApps = new HashMap<>();
    /** Scoped id -> user. */
    private final Map<String, Map<String, Object>> mUsers = new HashMap<>();
    /** Installation uid -> the record the SDK sent. */
    private final Map<String, Map<String, Object>> mInstallations = new HashMap<>();
    private String mRelease;
    private String mReleaseNote;
    private Date mReleaseTime;

    public ScopedIdServer() throws IOException {
        super("/scoped_id/v1/");
    }

    /** Publishes a newer SDK version for versions/newest (test code); null withdraws it. */
    public synchronized void release(String version, String note) {
        mRelease = version;
        mReleaseNote = note;
        mReleaseTime = new Date();
    }

    public synchronized Map<String, Object> installation(String uid) {
        return mInstallations.get(uid);
    }

    @Override
    Reply answer(String method, String path, HttpExchange exchange, String body) {
        String[] parts = path.split("/");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        switch (parts[0]) {
            case "sessions":
                String app = appOf(auth);
                if (app == null) {
                    return error(401, "unauthorized", "unknown app or wrong secret");
                }
                if (method.equals("POST") && parts.length == 1) {
                    return createSession(app, parseJson(body));
                }
                Map<String, Object> session = parts.length == 2 ? mSessions.get(parts[1]) : null;
                if (session == null || !app.equals(mSessionApps.get(parts[1]))) {
                    return error(404, "not_found", "no session " + path);
                }
                return new Reply(200, session);
            case "scoped_users":
                Map<String, Object> user = userOf(auth);
                if (user == null) {
                    return error(401, "unauthorized", "no valid session token");
                }
                if (method.equals("PATCH")) {
                    patchUser(user, parseJson(body));
                }
                return new Reply(200, user);
            case "installations":
                return installations(method, parts, parseJson(body));
            case "versions":
                Matcher m = SDK_VERSION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("version_name", mRelease != null ? mRelease : m.find() ? m.group(1) : "");
                version.put("message", mRelease != null ? mReleaseNote : "Up to date");
                version.put("_metadata", metadata(mReleaseTime != null ? mReleaseTime : new Date()));
                return new Reply(200, version);
            default:
                return error(404, "not_found", path);
        }
    }

    private Reply createSession(String app, Map<String, Object> sent) {
        Map<String, Object> social = (Map<String, Object>) sent.get("social_identities");
        String scopedId = (String) sent.get("scoped_id");
        if (scopedId == null && social != null) {
            scopedId = linkedUser(social);
        }
        if (scopedId == null) {
            Map<String, Object> messages = new HashMap<>();
            messages.put("scoped_id", new String[] {"is required without a social identity"});
            return error(400, "invalid", messages);
        }
        Map<String, Object> user = mUsers.get(scopedId);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("scoped_id", scopedId);
            Map<String, Object> sentMeta = (Map<String, Object>) sent.get("_metadata");
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("channel", sentMeta == null ? null : sentMeta.get("channel"));
            meta.put("sub_channel", sentMeta == null ? null : sentMeta.get("sub_channel"));
            user.put("_metadata", meta);
            user.put("social_identities", new LinkedHashMap<String, Object>());
            mUsers.put(scopedId, user);
        }
        if (social != null) {
            patchUser(user, Collections.<String, Object>singletonMap("social_identities", social));
        }
        String id = sent.get("_id") != null ? (String) sent.get("_id") : UUID.randomUUID().toString();
        Date now = new Date();
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("_id", id);
        session.put("scoped_id", scopedId);
        session.put("is_valid", true);
        session.put("social_identities", user.get("social_identities"));
        session.put("_metadata", sent.get("_metadata"));
        session.put("ctime", format(now));
        session.put("etime", format(new Date(now.getTime() + 30L * 24 * 3600 * 1000)));
        mSessions.put(id, session);
        mSessionApps.put(id, app);
        return new Reply(201, session);
    }

    /** The user already linked to one of these social identities (same provider and access token). */
    private String linkedUser(Map<String, Object> social) {
        for (Map<String, Object> user : mUsers.values()) {
            Map<String, Object> linked = (Map<String, Object>) user.get("social_identities");
            for (Map.Entry<String, Object> e : social.entrySet()) {
                Object mine = linked.get(e.getKey());
                if (mine != null && ((Map<?, ?>) mine).get("access_token").equals(((Map<?, ?>) e.getValue()).get("access_token"))) {
                    return (String) user.get("scoped_id");
                }
            }
        }
        return "su-" + (mUsers.size() + 1);
    }

    /** Merges sent keys; keys starting with "_" and scoped_id are read-only; an empty access_token unlinks. */
    private static void patchUser(Map<String, Object> user, Map<String, Object> sent) {
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            if (e.getKey().startsWith("_") || e.getKey().equals("scoped_id")) {
                continue;
            }
            if (!e.getKey().equals("social_identities")) {
                user.put(e.getKey(), e.getValue());
                continue;
            }
            Map<String, Object> linked = (Map<String, Object>) user.get("social_identities");
            for (Map.Entry<String, Object> s : ((Map<String, Object>) e.getValue()).entrySet()) {
                Object token = ((Map<?, ?>) s.getValue()).get("access_token");
                if (token == null || token.toString().isEmpty()) {
                    linked.remove(s.getKey());
                } else {
                    linked.put(s.getKey(), new LinkedHashMap<>((Map<String, Object>) s.getValue()));
                }
            }
        }
    }

    private Reply installations(String method, String[] parts, Map<String, Object> sent) {
        if (method.equals("POST") && parts.length == 1) {
            String uid = "inst-" + (mInstallations.size() + 1);
            sent.put("_id", uid);
            sent.put("_metadata", metadata(new Date()));
            mInstallations.put(uid, sent);
            return new Reply(201, sent);
        }
        Map<String, Object> installation = parts.length > 1 ? mInstallations.get(parts[1]) : null;
        if (installation == null) {
            return error(404, "not_found", "no installation");
        }
        if (method.equals("PATCH") && parts.length == 2) {
            sent.remove("_id");
            sent.remove("_metadata");
            installation.putAll(sent);
            return new Reply(200, installation);
        }
        if (parts.length == 3 && parts[2].equals("update_url")) {
            return new Reply(200, Collections.singletonMap("update_url",
                    "market://details?id=" + installation.get("_app_identifier")));
        }
        return error(404, "not_found", "no such installation resource");
    }

    private String appOf(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] idSecret = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (idSecret.length < 2 || idSecret[0].isEmpty() || idSecret[1].isEmpty()) {
            return null;
        }
        String secret = mApps.get(idSecret[0]);
        if (secret == null) {
            mApps.put(idSecret[0], idSecret[1]);
        } else if (!secret.equals(idSecret[1])) {
            return null;
        }
        return idSecret[0];
    }

    private Map<String, Object> userOf(String auth) {
        Map<String, Object> session = auth != null && auth.startsWith("Bearer ") ? mSessions.get(auth.substring(7)) : null;
        return session == null ? null : mUsers.get(session.get("scoped_id"));
    }

    private static Map<String, Object> metadata(Date created) {
        return Collections.<String, Object>singletonMap("creation_time", format(created));
    }

    /** The server's date form: UTC with microseconds. */
    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
