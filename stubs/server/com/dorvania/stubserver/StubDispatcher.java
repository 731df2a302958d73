package com.dorvania.stubserver;

// Stand-in for the app's back end: routes each request by method and path to StubState.
//
// Every host of the app is served under the one base URL, with these path prefixes:
//   (none)                  API server (auth, users, conversations, channels, yubls, elements, assets)
//   /ws/                    websocket
//   /public-feed-api/, /explore-feed-api/   feed API per channel (the host "<name>-api" becomes "/<name>-api/")
//   /client-events-api/     client events
//   /s3/<bucket>/...        sticker store (Stickers/packs.json, Stickers/buttons.json, Zip/<id>.zip, Thumbs/<id>.png)
//   /userprofile-api/<env>/<user>  user profile
//   /uploads/<id>           upload URLs handed out by /assets/upload (PUT stores, GET serves)
// Every answer except uploads, thumbnails and zips is JSON; errors are {"message":...}.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubDispatcher extends Dispatcher {

    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    private final StubState state;
    private final StubWebSocket sockets;
    /** Requests from an app older than this get 423 (force upgrade); null accepts every version. */
    volatile String minimumAppVersion;

    StubDispatcher(StubState state, StubWebSocket sockets) {
        this.state = state;
        this.sockets = sockets;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = HttpUrl.parse("http://127.0.0.1" + request.getPath());
            List<String> s = url.pathSegments();
            if (!s.isEmpty() && s.get(s.size() - 1).isEmpty()) {
                s = s.subList(0, s.size() - 1);
            }
            byte[] body = request.getBody().readByteArray();
            String m = request.getMethod();
            String first = s.isEmpty() ? "" : s.get(0);
            switch (first) {
                case "ws":
                    return new MockResponse().withWebSocketUpgrade(sockets.newListener());
                case "uploads":
                    return upload(m, s, request, body);
                case "s3":
                    return stickers(s);
                case "client-events-api":
                    if (!m.equals("POST")) return error(404, "Not found");
                    return json(200, state.storeClientEvents(object(body), s.size() > 1 && s.get(1).equals("anonymous")));
                default:
                    break;
            }
            String userAgent = request.getHeader("User-Agent");
            if (minimumAppVersion != null && userAgent != null && compareVersions(userAgent, minimumAppVersion) < 0) {
                return error(423, "Please upgrade the app");
            }
            if (s.size() == 2 && s.get(0).equals("auth")) {
                String sessionId = request.getHeader("session-id");
                switch (m + " " + s.get(1)) {
                    case "POST login":
                        return json(200, state.login(object(body)));
                    case "POST register":
                        String[] newSessionId = new String[1];
                        JsonObject user = state.register(object(body), sessionId, newSessionId);
                        return json(200, user).setHeader("session-id", newSessionId[0]);
                    case "POST password":
                        return json(200, state.resetPassword(object(body)));
                    default:
                        break;
                }
            }
            if (m.equals("GET") && path(s, "auth", "register", "available")) {
                return json(200, state.usernameAvailable(nonNull(url.queryParameter("username"))));
            }
            if (m.equals("GET") && path(s, "auth", "phone", "available")) {
                return json(200, state.phoneAvailable(nonNull(url.queryParameter("country_code")), nonNull(url.queryParameter("phone_number"))));
            }
            if (m.equals("POST") && path(s, "auth", "password", "forgotten")) {
                return json(200, state.forgotPassword(object(body)));
            }
            String token = request.getHeader("access_token");
            String me = state.userForToken(token);
            if (me == null) {
                return error(401, "Unauthorized");
            }
            MockResponse response = authorised(m, s, url, body, me, token);
            return response != null ? response : error(404, "Not found");
        } catch (StubState.Failure f) {
            return error(f.code, f.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
            return error(400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(500, "Internal server error");
        }
    }

    private MockResponse authorised(String m, List<String> s, HttpUrl url, byte[] body, String me, String token) throws Exception {
        int n = s.size();
        String first = s.get(0);
        if (first.equals("public-feed-api") || first.equals("explore-feed-api")) {
            String channel = first.substring(0, first.indexOf('-'));
            if (!m.equals("GET")) return null;
            if (n == 1) return json(200, state.feed(me, channel, url.queryParameter("before"), url.queryParameter("after")));
            if (n == 3 && s.get(1).equals("yubls")) return json(200, state.feedYubl(me, s.get(2)));
            return null;
        }
        if (first.equals("userprofile-api") && n == 3 && m.equals("GET")) {
            return json(200, state.userProfile(me, s.get(2)));
        }
        if (first.equals("auth") && n == 2) {
            switch (m + " " + s.get(1)) {
                case "POST logout":
                    state.logout(token);
                    return json(200, new JsonObject());
                case "GET activate":
                    return json(200, state.sendActivationCode(me));
                case "POST activate":
                    return json(200, state.activate(me, object(body)));
                case "POST devices":
                    return json(200, state.addDevice(me, object(body)));
                default:
                    return null;
            }
        }
        if (m.equals("POST") && path(s, "auth", "password", "verify")) return json(200, state.verifyPassword(me, object(body)));
        if (m.equals("PUT") && path(s, "auth", "password", "change")) return json(200, state.changePassword(me, object(body)));
        if (m.equals("POST") && path(s, "report")) return json(200, state.report(me, object(body)));
        if (m.equals("POST") && path(s, "assets", "upload")) return json(200, state.newUploads(object(body)));
        if (first.equals("users")) return users(m, s, url, body, me);
        if (first.equals("elements") || first.equals("buttons")) return elements(m, s, url, body, me);
        if (first.equals("yubls") && n == 3 && s.get(2).equals("shares") && m.equals("GET")) {
            String pageSize = url.queryParameter("pageSize");
            return json(200, state.shares(me, s.get(1), pageSize == null ? StubState.PAGE_SIZE : Integer.parseInt(pageSize), url.queryParameter("cursor")));
        }
        // Channel and conversation paths: strip "v1/" and read {conversations|channels}/{id}/...
        List<String> c = first.equals("v1") ? s.subList(1, n) : s;
        if (c.isEmpty() || !(c.get(0).equals("conversations") || c.get(0).equals("channels"))) return null;
        int max = intQuery(url, "max", StubState.PAGE_SIZE);
        long before = longQuery(url, "before");
        long after = longQuery(url, "after");
        if (c.size() == 1) {
            return m.equals("GET") ? json(200, state.conversations(me, max, before, after)) : null;
        }
        String id = c.get(1);
        boolean channel = c.get(0).equals("channels");
        if (c.size() == 2) {
            if (m.equals("GET")) return json(200, channel ? state.channel(me, id, null, max, before, after) : state.conversation(me, id, max, before, after));
            if (m.equals("PUT") && !channel) return json(200, state.createConversation(me, id, object(body)));
            return null;
        }
        String what = c.get(2);
        if (c.size() == 4 && what.equals("user") && m.equals("GET")) {
            return json(200, channel ? state.channel(me, id, c.get(3), max, before, after) : state.conversationUserYubls(me, id, c.get(3)));
        }
        if (!channel && c.size() == 3 && what.equals("users") && m.equals("POST")) return json(200, state.addUsers(me, id, object(body)));
        if (!channel && c.size() == 4 && what.equals("users") && m.equals("DELETE") && c.get(3).equals("me")) {
            return json(200, state.leave(me, id, "true".equals(url.queryParameter("hide"))));
        }
        if (!channel && c.size() == 3 && what.equals("mute") && (m.equals("PUT") || m.equals("DELETE"))) {
            return json(200, state.mute(me, id, m.equals("PUT")));
        }
        if (!what.equals("yubls") || c.size() < 4) return null;
        String yublId = c.get(3);
        if (c.size() == 4) {
            if (m.equals("PUT")) return json(200, state.putYubl(me, id, yublId, object(body)));
            if (m.equals("DELETE")) return json(200, state.deleteYubl(me, yublId));
            return null;
        }
        String action = c.get(4);
        if (c.size() == 5 && action.equals("data") && m.equals("GET")) return json(200, state.getYubl(me, yublId));
        if (c.size() == 5 && action.equals("metadata") && m.equals("GET")) return json(200, state.metadata(me, yublId));
        if (c.size() == 5 && action.equals("share") && (m.equals("POST") || m.equals("DELETE"))) {
            return json(200, state.share(me, yublId, m.equals("POST")));
        }
        if (c.size() == 6 && action.equals("sticker") && m.equals("POST")) return json(200, state.tapSticker(me, c.get(5)));
        return null;
    }

    private MockResponse users(String m, List<String> s, HttpUrl url, byte[] body, String me) {
        int n = s.size();
        if (n == 2 && s.get(1).equals("me") && m.equals("DELETE")) return json(200, state.deleteAccount(me));
        if (n == 2 && s.get(1).equals("me") && m.equals("PUT")) return json(200, state.updateUser(me, object(body)));
        if (m.equals("GET") && path(s, "users", "discover", "nearby")) {
            return json(200, state.nearby(me, Double.parseDouble(url.queryParameter("lat")), Double.parseDouble(url.queryParameter("lon"))));
        }
        if (m.equals("GET") && path(s, "users", "discover", "suggested")) return json(200, state.suggested(me));
        if (m.equals("GET") && n == 3 && s.get(1).equals("search")) return json(200, state.search(me, s.get(2).replace('+', ' ')));
        if (m.equals("GET") && path(s, "users", "following", "relationship")) {
            return json(200, state.relationships(me, nonNull(url.queryParameter("user_id"))));
        }
        if (m.equals("POST") && path(s, "users", "upload", "contacts")) return json(200, state.uploadContacts(me, parse(body).getAsJsonArray()));
        if (n == 2 && m.equals("GET")) return json(200, state.getUser(me, s.get(1)));
        if (n < 3) return null;
        String owner = s.get(1);
        String list = s.get(2);
        if (m.equals("GET") && n == 3 && (list.equals("following") || list.equals("followers") || list.equals("blocking"))) {
            return json(200, state.crowd(me, owner, list));
        }
        if (!owner.equals("me") && !owner.equals(me)) return null;
        if (list.equals("following")) {
            if (n == 3 && m.equals("POST")) return json(200, state.follow(me, StubState.str(object(body), "user_id")));
            if (n == 3 && m.equals("DELETE")) return json(200, state.unfollow(me, StubState.str(object(body), "user_id")));
            if (n == 4 && m.equals("DELETE")) return json(200, state.unfollow(me, s.get(3)));
            if (n == 4 && m.equals("POST")) return json(200, state.respondToFollow(me, s.get(3), StubState.str(object(body), "action")));
        }
        if (list.equals("blocking")) {
            if (n == 3 && m.equals("POST")) return json(200, state.block(me, StubState.str(object(body), "user_id")));
            if (n == 4 && m.equals("DELETE")) return json(200, state.unblock(me, s.get(3)));
        }
        return null;
    }

    private MockResponse elements(String m, List<String> s, HttpUrl url, byte[] body, String me) {
        int n = s.size();
        if (s.get(0).equals("buttons")) {
            if (n == 4 && s.get(1).equals("locations") && s.get(3).equals("location") && (m.equals("PUT") || m.equals("DELETE"))) {
                return json(200, state.locate(me, s.get(2), "location", body.length == 0 ? null : object(body), m.equals("PUT")));
            }
            return null;
        }
        if (n < 3) return null;
        String id = s.get(1);
        String what = s.get(2);
        if (what.equals("vote")) {
            if (n == 4 && m.equals("PUT")) return json(200, state.vote(me, id, s.get(3)));
            if (n == 3 && m.equals("DELETE")) return json(200, state.vote(me, id, null));
            if (n == 4 && m.equals("GET")) {
                return json(200, state.voters(me, id, s.get(3), intQuery(url, "max", StubState.PAGE_SIZE), longQuery(url, "before"), longQuery(url, "after")));
            }
            return null;
        }
        if (n == 3 && (what.equalsIgnoreCase("checkin") || what.equals("location"))) {
            String kind = what.equals("location") ? "location" : "checkin";
            if (m.equals("GET")) return json(200, state.located(me, id, kind));
            if (m.equals("PUT") || m.equals("DELETE")) {
                return json(200, state.locate(me, id, kind, body.length == 0 ? null : object(body), m.equals("PUT")));
            }
        }
        return null;
    }

    private MockResponse upload(String m, List<String> s, RecordedRequest request, byte[] body) {
        if (s.size() != 2) return error(404, "Not found");
        if (m.equals("PUT")) {
            state.storeUpload(s.get(1), request.getHeader("Content-Type"), body);
            return json(200, new JsonObject());
        }
        if (m.equals("GET")) {
            StubState.Upload upload = state.upload(s.get(1));
            return new MockResponse().setHeader("Content-Type", upload.mime).setBody(new Buffer().write(upload.bytes));
        }
        return error(405, "Method not allowed");
    }

    /** /s3/{bucket}/Stickers/packs.json, .../Stickers/buttons.json, .../Zip/{id}.zip, .../Thumbs/{id}.png */
    private MockResponse stickers(List<String> s) throws Exception {
        if (s.size() != 4) return error(404, "Not found");
        String folder = s.get(2);
        String file = s.get(3);
        if (folder.equals("Stickers") && file.equals("packs.json")) return json(200, state.packs());
        if (folder.equals("Stickers") && file.equals("buttons.json")) return json(200, state.buttons());
        if (folder.equals("Zip") && file.endsWith(".zip")) {
            byte[] zip = state.assetZip(file.substring(0, file.length() - 4));
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(zip));
        }
        if (folder.equals("Thumbs") && file.endsWith(".png")) {
            byte[] png = state.thumbnail(file.substring(0, file.length() - 4));
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
        }
        return error(404, "Not found");
    }

    private static boolean path(List<String> s, String... parts) {
        if (s.size() != parts.length) return false;
        for (int i = 0; i < parts.length; i++) {
            if (!s.get(i).equals(parts[i])) return false;
        }
        return true;
    }

    private static JsonElement parse(byte[] body) {
        return new JsonParser().parse(new String(body, Charset.forName("UTF-8")));
    }

    private static JsonObject object(byte[] body) {
        if (body.length == 0) return new JsonObject();
        return parse(body).getAsJsonObject();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static int intQuery(HttpUrl url, String name, int fallback) {
        String value = url.queryParameter(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static long longQuery(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /**
     * Compares the app version the user agent names ("<product>/<version> (...)") with the
     * minimum. A user agent naming no version counts as older.
     */
    private static int compareVersions(String userAgent, String minimum) {
        Matcher have = VERSION.matcher(userAgent.substring(userAgent.indexOf('/') + 1));
        Matcher need = VERSION.matcher(minimum);
        if (!need.find()) return 0;
        if (!have.lookingAt()) return -1;
        for (int i = 1; i <= 3; i++) {
            int a = have.group(i) == null ? 0 : Integer.parseInt(have.group(i));
            int b = need.group(i) == null ? 0 : Integer.parseInt(need.group(i));
            if (a != b) return Integer.compare(a, b);
        }
        return 0;
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return json(code, body);
    }
}
