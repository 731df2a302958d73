package com.dorvania.stubserver;

// Stand-in for the app's back end: the in-memory state behind every endpoint (accounts, tokens,
// SMS codes, relations, conversations, posts, element interactions, uploads, sticker packs,
// client events, device tokens and the push bundles built for them). Every method runs under the
// object's lock. A failed call throws Failure, which the dispatcher turns into a status code and a
// JSON body {"message": ...}.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubState {

    static final int PAGE_SIZE = 20;

    /** A failed call: the status code and the message the client reads from the JSON body. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        String id;
        String username;
        String password;
        String firstName = "";
        String lastName = "";
        String biography = "";
        String profileImage = "";
        String countryCode = "";
        String phoneNumber = "";
        String dateOfBirth = "";
        String privacy;
        String typeName = "standard";
        boolean privateProfile;
        boolean activated;
        boolean locked;
        long created;
        String smsCode;
        Double latitude;
        Double longitude;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> requested = new LinkedHashSet<>();
        final Set<String> blocking = new LinkedHashSet<>();
        final Set<String> deviceTokens = new LinkedHashSet<>();
    }

    static final class Conversation {
        String id;
        String name;
        String icon;
        String lastPosterId;
        long updated;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> left = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
    }

    static final class Post {
        String id;
        String channel;
        String creatorId;
        long created;
        JsonObject yubl;
        JsonObject summary;
        boolean deleted;
        final Map<String, Long> sharers = new LinkedHashMap<>();
    }

    /** One user's interaction with an element: a vote (option set), a check-in or a location. */
    static final class Interaction {
        String userId;
        String option;
        Double latitude;
        Double longitude;
        long updated;
    }

    static final class Upload {
        String mime;
        byte[] bytes;
    }

    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private final StubWebSocket sockets;
    private String baseUrl = "";
    private int nextUserId = 1;
    private long lastTime;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    /** Element id to the id of the post holding it; radio options map to their group in optionGroups. */
    final Map<String, String> elementPosts = new HashMap<>();
    final Map<String, String> optionGroups = new HashMap<>();
    final Map<String, JsonObject> elements = new HashMap<>();
    /** Per element id (radio group, location button), per user id. */
    final Map<String, Map<String, Interaction>> votes = new HashMap<>();
    final Map<String, Map<String, Interaction>> checkins = new HashMap<>();
    final Map<String, Map<String, Interaction>> locations = new HashMap<>();
    final Map<String, Integer> stickerTaps = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> clientEvents = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<Map<String, String>> pushes = new ArrayList<>();
    /** Sticker packs and buttons: element id to its colour, from which thumbnails and zips are made. */
    final Map<String, Integer> assetColors = new LinkedHashMap<>();

    public StubState(StubWebSocket sockets) {
        this.sockets = sockets;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        assetColors.put("star", 0xFFF5C518);
        assetColors.put("heart", 0xFFE0245E);
        assetColors.put("smile", 0xFF3FA34D);
        assetColors.put("radioGroup", 0xFF1DA1F2);
        assetColors.put("simpleLocationButton", 0xFF8E44AD);
        assetColors.put("iAmHereWhereAreYouButton", 0xFFE67E22);
        assetColors.put("webLinkButton", 0xFF34495E);
        // The asset of every vote option the composer places.
        assetColors.put("button_vote", 0xFF2ECC71);
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // region Test hooks

    /** Creates an account directly, as registration does; returns its id. */
    public synchronized String addAccount(String username, String password, String countryCode, String phoneNumber, boolean activated) {
        Account a = new Account();
        a.id = "u" + nextUserId++;
        a.username = username;
        a.password = password;
        a.countryCode = countryCode == null ? "" : countryCode;
        a.phoneNumber = phoneNumber == null ? "" : phoneNumber;
        a.activated = activated;
        a.created = now();
        accounts.put(a.id, a);
        return a.id;
    }

    /** The id of the account with this username, or null. */
    public synchronized String userId(String username) {
        Account a = byUsername(username);
        return a == null ? null : a.id;
    }

    /** The last SMS code made for this user (activation or password reset), or null. */
    public synchronized String smsCode(String userId) {
        Account a = accounts.get(userId);
        return a == null ? null : a.smsCode;
    }

    /** Makes login answer 403 (account blocked) for this user. */
    public synchronized void lockAccount(String userId) {
        account(userId).locked = true;
    }

    /** Sets a user's names and whether the profile is private. */
    public synchronized void setProfile(String userId, String firstName, String lastName, boolean privateProfile) {
        Account a = account(userId);
        a.firstName = firstName;
        a.lastName = lastName;
        a.privateProfile = privateProfile;
    }

    /** What one user is to another: "following", "pending", "blocked" or "notFollowing". */
    public synchronized String relation(String fromId, String toId) {
        return fromRelation(account(fromId), account(toId));
    }

    /** The user as the user themself reads it (names, biography, counts). */
    public synchronized JsonObject user(String userId) {
        Account a = account(userId);
        return userJson(a, a);
    }

    /** Push bundles built so far for one device token, oldest first: each has "id" and "data". */
    public synchronized List<Map<String, String>> pushesFor(String deviceToken) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> push : pushes) {
            if (deviceToken.equals(push.get("to"))) {
                Map<String, String> bundle = new LinkedHashMap<>(push);
                bundle.remove("to");
                result.add(bundle);
            }
        }
        return result;
    }

    /** The GCM data bundle for a template id and its positional data values. */
    public static Map<String, String> pushBundle(String id, List<String> data) {
        JsonArray array = new JsonArray();
        for (String value : data) {
            array.add(value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
        }
        Map<String, String> bundle = new LinkedHashMap<>();
        bundle.put("id", id);
        bundle.put("data", array.toString());
        return bundle;
    }

    public synchronized List<JsonObject> clientEvents() {
        return new ArrayList<>(clientEvents);
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized Set<String> deviceTokens(String userId) {
        return new LinkedHashSet<>(account(userId).deviceTokens);
    }

    /** The stored data.yubl object of a post, or null. */
    public synchronized JsonObject post(String yublId) {
        Post p = posts.get(yublId);
        return p == null || p.deleted ? null : copy(p.yubl);
    }

    public synchronized Set<String> conversationMembers(String conversationId) {
        Conversation c = conversations.get(conversationId);
        return c == null ? null : new LinkedHashSet<>(c.members);
    }

    /** Creates a conversation as the creator's request does, with the other users as members. */
    public synchronized void addConversation(String id, String creatorId, String... userIds) {
        JsonObject body = new JsonObject();
        body.add("users", ids(new LinkedHashSet<>(Arrays.asList(userIds))));
        createConversation(creatorId, id, body);
    }

    /** Stores a post as the creator's PUT does; yubl is the data.yubl object. */
    public synchronized void addPost(String creatorId, String channel, String yublId, JsonObject yubl) {
        JsonObject data = new JsonObject();
        data.add("yubl", yubl);
        JsonObject body = new JsonObject();
        body.add("data", data);
        putYubl(creatorId, channel, yublId, body);
    }

    /** Ids of the posts in a channel or conversation, newest first. */
    public synchronized List<String> postIds(String channel) {
        List<String> ids = new ArrayList<>();
        for (Post p : sortedPosts(channel)) ids.add(p.id);
        return ids;
    }

    /** Users who voted for an option of a radio group. */
    public synchronized List<String> voters(String groupId, String optionId) {
        List<String> ids = new ArrayList<>();
        for (Interaction i : votes.getOrDefault(groupId, Collections.emptyMap()).values()) {
            if (i.option.equals(optionId)) ids.add(i.userId);
        }
        return ids;
    }

    /** Users checked in at a location button. */
    public synchronized Set<String> checkedIn(String elementId) {
        return new LinkedHashSet<>(checkins.getOrDefault(elementId, Collections.emptyMap()).keySet());
    }

    /** How often a sticker was tapped. */
    public synchronized int stickerTaps(String elementId) {
        return stickerTaps.getOrDefault(elementId, 0);
    }

    public synchronized byte[] uploadBytes(String uploadId) {
        Upload u = uploads.get(uploadId);
        return u == null ? null : u.bytes;
    }

    // endregion

    // region Auth

    synchronized String userForToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId != null && accounts.containsKey(userId) ? userId : null;
    }

    synchronized JsonObject login(JsonObject body) {
        String username = str(body, "username");
        String phone = digits(str(body, "phone_number"));
        String password = str(body, "password");
        Account found = null;
        for (Account a : accounts.values()) {
            if ((!username.isEmpty() && a.username.equalsIgnoreCase(username))
                    || (username.isEmpty() && !phone.isEmpty() && phoneMatches(a, phone))) {
                found = a;
            }
        }
        if (found == null || !found.password.equals(password)) {
            throw new Failure(401, "Invalid credentials");
        }
        if (found.locked) {
            throw new Failure(403, "Account blocked");
        }
        String deviceToken = str(body, "device_token");
        if (!deviceToken.isEmpty()) {
            found.deviceTokens.add(deviceToken);
        }
        JsonObject result = new JsonObject();
        result.addProperty("access_token", newToken(found.id));
        result.addProperty("status", "OK");
        result.addProperty("activated", found.activated);
        return result;
    }

    synchronized void logout(String token) {
        tokens.remove(token);
    }

    synchronized JsonObject usernameAvailable(String username) {
        JsonObject result = new JsonObject();
        result.addProperty("available", byUsername(username) == null);
        return result;
    }

    synchronized JsonObject phoneAvailable(String countryCode, String phoneNumber) {
        String wanted = digits(countryCode) + nationalDigits(phoneNumber);
        boolean available = true;
        for (Account a : accounts.values()) {
            if (fullDigits(a).equals(wanted)) {
                available = false;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("available", available);
        return result;
    }

    /** Returns the new user and stores the session id the reply carries in its header. */
    synchronized JsonObject register(JsonObject body, String sessionId, String[] newSessionId) {
        String username = str(body, "username");
        String retried = sessionId == null ? null : sessions.get(sessionId);
        Account a = accounts.get(retried == null ? "" : retried);
        if (a == null || !a.username.equalsIgnoreCase(username)) {
            Account owner = byUsername(username);
            if (username.isEmpty() || owner != null) {
                throw new Failure(409, "Username already in use");
            }
            String wanted = digits(str(body, "country_code")) + nationalDigits(str(body, "phone_number"));
            for (Account other : accounts.values()) {
                if (fullDigits(other).equals(wanted)) {
                    throw new Failure(409, "Phone number already in use");
                }
            }
            a = account(addAccount(username, str(body, "password"), str(body, "country_code"), str(body, "phone_number"), false));
        }
        a.password = str(body, "password");
        a.firstName = str(body, "first_name");
        a.lastName = str(body, "last_name");
        a.dateOfBirth = str(body, "date_of_birth");
        newSessionId[0] = UUID.randomUUID().toString();
        sessions.put(newSessionId[0], a.id);
        return userJson(a, a);
    }

    synchronized JsonObject sendActivationCode(String userId) {
        Account a = account(userId);
        a.smsCode = newCode();
        System.out.println("[stub server] SMS to " + a.countryCode + " " + a.phoneNumber + " (" + a.username + "): activation code " + a.smsCode);
        return new JsonObject();
    }

    synchronized JsonObject activate(String userId, JsonObject body) {
        Account a = account(userId);
        if (a.smsCode == null || !a.smsCode.equals(str(body, "code"))) {
            throw new Failure(401, "Invalid code");
        }
        a.activated = true;
        a.smsCode = null;
        return new JsonObject();
    }

    synchronized JsonObject addDevice(String userId, JsonObject body) {
        Account a = account(userId);
        String deviceToken = str(body, "device_token");
        if (body.has("push") && !body.get("push").getAsBoolean()) {
            a.deviceTokens.remove(deviceToken);
        } else if (!deviceToken.isEmpty()) {
            a.deviceTokens.add(deviceToken);
        }
        return status("ok");
    }

    synchronized JsonObject verifyPassword(String userId, JsonObject body) {
        JsonObject result = new JsonObject();
        result.addProperty("match", account(userId).password.equals(str(body, "password")));
        return result;
    }

    synchronized JsonObject changePassword(String userId, JsonObject body) {
        Account a = account(userId);
        if (!a.password.equals(str(body, "old_password"))) {
            throw new Failure(400, "Wrong password");
        }
        a.password = str(body, "new_password");
        tokens.values().removeIf(a.id::equals);
        JsonObject result = new JsonObject();
        result.addProperty("access_token", newToken(a.id));
        result.addProperty("message", "Password changed");
        return result;
    }

    synchronized JsonObject forgotPassword(JsonObject body) {
        String phone = digits(str(body, "phone_number"));
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && fullDigits(a).equals(phone)) {
                a.smsCode = newCode();
                resetCodes.put(a.id, a.smsCode);
                System.out.println("[stub server] SMS to " + a.countryCode + " " + a.phoneNumber + " (" + a.username + "): password reset code " + a.smsCode);
                return status("ok");
            }
        }
        throw new Failure(404, "User not found");
    }

    synchronized JsonObject resetPassword(JsonObject body) {
        String phone = digits(str(body, "phone_number"));
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && fullDigits(a).equals(phone)) {
                String code = resetCodes.get(a.id);
                if (code == null || !code.equals(str(body, "code"))) {
                    throw new Failure(400, "Wrong code");
                }
                resetCodes.remove(a.id);
                a.password = str(body, "password");
                tokens.values().removeIf(a.id::equals);
                return status("ok");
            }
        }
        throw new Failure(404, "User not found");
    }

    synchronized JsonObject deleteAccount(String userId) {
        Account a = account(userId);
        accounts.remove(a.id);
        tokens.values().removeIf(a.id::equals);
        for (Account other : accounts.values()) {
            other.following.remove(a.id);
            other.requested.remove(a.id);
            other.blocking.remove(a.id);
        }
        for (Conversation c : conversations.values()) {
            c.members.remove(a.id);
        }
        return status("OK");
    }

    // endregion

    // region Users and relations

    synchronized JsonObject getUser(String viewerId, String id) {
        Account a = visibleUser(viewerId, id);
        return userJson(a, account(viewerId));
    }

    synchronized JsonObject updateUser(String userId, JsonObject body) {
        Account a = account(userId);
        if (!str(body, "username").isEmpty()) {
            Account owner = byUsername(str(body, "username"));
            if (owner != null && owner != a) {
                throw new Failure(409, "Username already in use");
            }
            a.username = str(body, "username");
        }
        if (body.has("first_name")) a.firstName = str(body, "first_name");
        if (body.has("last_name")) a.lastName = str(body, "last_name");
        if (body.has("biography")) a.biography = str(body, "biography");
        if (body.has("profile_image")) a.profileImage = str(body, "profile_image");
        if (body.has("privacy")) a.privacy = str(body, "privacy");
        if (body.has("private_profile")) {
            a.privateProfile = body.get("private_profile").getAsBoolean();
            if (!a.privateProfile) {
                // Requests still waiting are granted when the profile becomes public.
                for (Account other : accounts.values()) {
                    if (other.requested.remove(a.id)) {
                        other.following.add(a.id);
                        send(other.id, "user/followers/approve", meta("user_id", a.id));
                    }
                }
            }
        }
        for (Account follower : followers(a)) {
            send(follower.id, "user/generic", meta("user_id", a.id));
        }
        return userJson(a, a);
    }

    synchronized JsonArray crowd(String viewerId, String id, String which) {
        Account viewer = account(viewerId);
        Account a = visibleUser(viewerId, id);
        List<Account> list = new ArrayList<>();
        if (a == viewer || !a.privateProfile || viewer.following.contains(a.id)) {
            if (which.equals("followers")) {
                list.addAll(followers(a));
            } else if (which.equals("following")) {
                for (String followed : a.following) list.add(accounts.get(followed));
            }
        }
        if (which.equals("blocking") && a == viewer) {
            for (String blocked : a.blocking) list.add(accounts.get(blocked));
        }
        return users(list, viewer);
    }

    synchronized JsonArray nearby(String viewerId, double lat, double lon) {
        Account viewer = account(viewerId);
        viewer.latitude = lat;
        viewer.longitude = lon;
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != viewer && a.latitude != null && !blockedEitherWay(viewer, a)) list.add(a);
        }
        list.sort(Comparator.comparingDouble(a -> distanceMetres(lat, lon, a.latitude, a.longitude)));
        JsonArray result = new JsonArray();
        for (Account a : list) {
            JsonObject json = userJson(a, viewer);
            json.addProperty("distance", Math.round(distanceMetres(lat, lon, a.latitude, a.longitude)));
            result.add(json);
        }
        return result;
    }

    synchronized JsonArray suggested(String viewerId) {
        Account viewer = account(viewerId);
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != viewer && a.activated && !viewer.following.contains(a.id) && !blockedEitherWay(viewer, a)) list.add(a);
        }
        list.sort((x, y) -> followers(y).size() - followers(x).size());
        return users(list.subList(0, Math.min(PAGE_SIZE, list.size())), viewer);
    }

    synchronized JsonArray search(String viewerId, String keyword) {
        Account viewer = account(viewerId);
        String k = keyword.toLowerCase(Locale.US).trim();
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            String text = (a.username + " " + a.firstName + " " + a.lastName).toLowerCase(Locale.US);
            if (a != viewer && !k.isEmpty() && text.contains(k) && !a.blocking.contains(viewer.id)) list.add(a);
        }
        return users(list, viewer);
    }

    synchronized JsonArray relationships(String viewerId, String ids) {
        Account viewer = account(viewerId);
        JsonArray result = new JsonArray();
        for (String id : ids.split(",")) {
            Account a = accounts.get(resolve(viewerId, id.trim()));
            if (a == null) continue;
            JsonObject json = new JsonObject();
            json.addProperty("id", a.id);
            // "to": the viewer towards the user; "from": the user towards the viewer (as the app reads them).
            json.addProperty("to", viewer.blocking.contains(a.id) ? "blocked" : viewer.following.contains(a.id) ? "following"
                    : viewer.requested.contains(a.id) ? "pendingRequest" : "notFollowing");
            json.addProperty("from", a.blocking.contains(viewer.id) ? "blocked" : a.following.contains(viewer.id) ? "following"
                    : a.requested.contains(viewer.id) ? "pendingApproval" : "notFollowing");
            result.add(json);
        }
        return result;
    }

    synchronized JsonObject uploadContacts(String viewerId, JsonArray contacts) {
        Account viewer = account(viewerId);
        Set<String> matched = new LinkedHashSet<>();
        for (JsonElement contact : contacts) {
            JsonObject numbers = contact.getAsJsonObject().getAsJsonObject("number");
            if (numbers == null) continue;
            for (Map.Entry<String, JsonElement> number : numbers.entrySet()) {
                String n = nationalDigits(number.getValue().getAsString());
                for (Account a : accounts.values()) {
                    if (a != viewer && n.length() > 5 && fullDigits(a).endsWith(n)) matched.add(a.id);
                }
            }
        }
        JsonObject result = status("ok");
        result.addProperty("n", matched.size());
        return result;
    }

    /** "ok" when now following, "pending approval" when the target's profile is private. */
    public synchronized JsonObject follow(String viewerId, String targetId) {
        Account viewer = account(viewerId);
        Account target = visibleUser(viewerId, targetId);
        if (target == viewer || viewer.blocking.contains(target.id)) {
            throw new Failure(400, "Cannot follow this user");
        }
        if (viewer.following.contains(target.id)) {
            return status("ok");
        }
        if (target.privateProfile) {
            viewer.requested.add(target.id);
            send(target.id, "user/followers/request", meta("user_id", viewer.id));
            return status("pending approval");
        }
        viewer.following.add(target.id);
        send(target.id, "user/followers/new", meta("user_id", viewer.id));
        return status("ok");
    }

    synchronized JsonObject unfollow(String viewerId, String targetId) {
        Account viewer = account(viewerId);
        String id = resolve(viewerId, targetId);
        viewer.following.remove(id);
        viewer.requested.remove(id);
        return status("ok");
    }

    /** approve/reject: otherId asked to follow the viewer; cancel: the viewer's own request to otherId. */
    synchronized JsonObject respondToFollow(String viewerId, String otherId, String action) {
        Account viewer = account(viewerId);
        Account other = account(resolve(viewerId, otherId));
        switch (action) {
            case "approve":
                if (!other.requested.remove(viewer.id)) throw new Failure(404, "No follow request");
                other.following.add(viewer.id);
                send(other.id, "user/followers/approve", meta("user_id", viewer.id));
                break;
            case "reject":
                other.requested.remove(viewer.id);
                break;
            case "cancel":
                viewer.requested.remove(other.id);
                break;
            default:
                throw new Failure(400, "Unknown action");
        }
        return status("ok");
    }

    public synchronized JsonObject block(String viewerId, String targetId) {
        Account viewer = account(viewerId);
        Account target = account(resolve(viewerId, targetId));
        viewer.blocking.add(target.id);
        viewer.following.remove(target.id);
        viewer.requested.remove(target.id);
        target.following.remove(viewer.id);
        target.requested.remove(viewer.id);
        return status("ok");
    }

    synchronized JsonObject unblock(String viewerId, String targetId) {
        account(viewerId).blocking.remove(resolve(viewerId, targetId));
        return status("ok");
    }

    synchronized JsonObject report(String viewerId, JsonObject body) {
        JsonObject report = copy(body);
        report.addProperty("reported_by", viewerId);
        report.addProperty("created_at", date(now()));
        reports.add(report);
        return status("ok");
    }

    synchronized JsonObject userProfile(String viewerId, String name) {
        String username = name.startsWith("@") ? name.substring(1) : name;
        Account a = byUsername(username);
        if (a == null) a = accounts.get(resolve(viewerId, name));
        if (a == null) throw new Failure(404, "User not found");
        Account viewer = account(viewerId);
        JsonObject json = profileJson(a, viewer);
        int posted = 0;
        int starred = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.creatorId.equals(a.id) && isChannel(p.channel)) posted++;
            if (!p.deleted && p.sharers.containsKey(a.id)) starred++;
        }
        json.addProperty("postedYubls", posted);
        json.addProperty("starredYubls", starred);
        json.addProperty("fromLoggedInUser", fromRelation(viewer, a));
        json.addProperty("toFromLoggedInUser", fromRelation(a, viewer));
        return json;
    }

    // endregion

    // region Conversations and posts

    synchronized JsonArray conversations(String viewerId, int max, long before, long after) {
        Account viewer = account(viewerId);
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if ((c.members.contains(viewerId) || c.left.contains(viewerId))
                    && (before == 0 || c.updated < before) && (after == 0 || c.updated > after)) list.add(c);
        }
        list.sort((x, y) -> Long.compare(y.updated, x.updated));
        JsonArray result = new JsonArray();
        for (Conversation c : list.subList(0, Math.min(max, list.size()))) {
            result.add(conversationJson(c, viewer, 1, 0, 0));
        }
        return result;
    }

    synchronized JsonObject conversation(String viewerId, String id, int max, long before, long after) {
        return conversationJson(memberConversation(viewerId, id), account(viewerId), max, before, after);
    }

    synchronized JsonObject createConversation(String viewerId, String id, JsonObject body) {
        Account viewer = account(viewerId);
        Conversation c = conversations.get(id);
        if (c == null) {
            c = new Conversation();
            c.id = id;
            c.members.add(viewerId);
            for (JsonElement user : array(body, "users")) {
                Account a = account(resolve(viewerId, user.getAsString()));
                if (blockedEitherWay(viewer, a)) throw new Failure(404, "User blocked");
                c.members.add(a.id);
            }
            c.name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString() : null;
            c.updated = now();
            conversations.put(id, c);
            JsonObject meta = meta("conversation_id", c.id);
            meta.addProperty("added_by", viewerId);
            meta.add("users", ids(c.members));
            sendAll(c.members, "conversation/new", meta);
        } else if (!c.members.contains(viewerId)) {
            throw new Failure(404, "Conversation not found");
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", c.id);
        result.addProperty("name", chatName(c, viewer));
        result.addProperty("muted", c.muted.contains(viewerId));
        result.addProperty("left", false);
        result.addProperty("participantCount", c.members.size());
        return result;
    }

    synchronized JsonObject addUsers(String viewerId, String id, JsonObject body) {
        Conversation c = memberConversation(viewerId, id);
        for (JsonElement user : array(body, "users")) {
            Account a = account(resolve(viewerId, user.getAsString()));
            c.members.add(a.id);
            c.left.remove(a.id);
        }
        c.updated = now();
        JsonObject meta = meta("conversation_id", c.id);
        meta.addProperty("added_by", viewerId);
        sendAll(c.members, "conversation/add", meta);
        JsonObject result = new JsonObject();
        result.addProperty("id", c.id);
        result.addProperty("participantCount", c.members.size());
        return result;
    }

    /** hide=false keeps the conversation in the leaver's list, marked left. */
    synchronized JsonObject leave(String viewerId, String id, boolean hide) {
        Conversation c = conversations.get(id);
        if (c == null || !(c.members.contains(viewerId) || c.left.contains(viewerId))) {
            throw new Failure(404, "Conversation not found");
        }
        boolean wasMember = c.members.remove(viewerId);
        if (hide) {
            c.left.remove(viewerId);
        } else {
            c.left.add(viewerId);
        }
        if (wasMember) {
            JsonObject meta = meta("conversation_id", c.id);
            JsonArray users = new JsonArray();
            users.add(viewerId);
            meta.add("users", users);
            Set<String> told = new LinkedHashSet<>(c.members);
            told.add(viewerId);
            sendAll(told, "conversation/leave", meta);
        }
        return status("ok");
    }

    synchronized JsonObject mute(String viewerId, String id, boolean muted) {
        Conversation c = memberConversation(viewerId, id);
        if (muted) c.muted.add(viewerId); else c.muted.remove(viewerId);
        send(viewerId, "conversation/update", meta("conversation_id", c.id));
        return status("ok");
    }

    /** Old v1 channel page: public or explore, or one user's public posts. */
    synchronized JsonObject channel(String viewerId, String channel, String userId, int max, long before, long after) {
        Account viewer = account(viewerId);
        List<Post> list = new ArrayList<>();
        Account owner = userId == null ? null : visibleUser(viewerId, userId);
        for (Post p : posts.values()) {
            Account creator = accounts.get(p.creatorId);
            if (p.deleted || creator == null || !isChannel(p.channel) || !canSee(viewer, creator)) continue;
            if (owner != null && p.creatorId.equals(owner.id) || owner == null && channelHolds(channel, viewer, p)) {
                if ((before == 0 || p.created < before) && (after == 0 || p.created > after)) list.add(p);
            }
        }
        list.sort((x, y) -> Long.compare(y.created, x.created));
        JsonArray items = new JsonArray();
        for (Post p : list.subList(0, Math.min(max, list.size()))) {
            JsonObject json = yublJson(p, viewer, true);
            json.addProperty("channel", channel);
            items.add(json);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /** Posts of one user inside a conversation the viewer is in. */
    synchronized JsonObject conversationUserYubls(String viewerId, String id, String userId) {
        Conversation c = memberConversation(viewerId, id);
        String creator = resolve(viewerId, userId);
        JsonArray items = new JsonArray();
        for (Post p : sortedPosts(c.id)) {
            if (p.creatorId.equals(creator)) items.add(yublJson(p, account(viewerId), true));
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    synchronized JsonObject putYubl(String viewerId, String channel, String yublId, JsonObject body) {
        Account viewer = account(viewerId);
        if (!isChannel(channel)) memberConversation(viewerId, channel);
        Post p = posts.get(yublId);
        if (p != null && !p.creatorId.equals(viewerId)) throw new Failure(409, "Yubl id in use");
        boolean isNew = p == null;
        if (isNew) {
            p = new Post();
            p.id = yublId;
            p.creatorId = viewerId;
            p.created = now();
            posts.put(yublId, p);
        }
        p.channel = channel;
        JsonObject data = body.getAsJsonObject("data");
        p.yubl = data != null && data.has("yubl") ? copy(data.getAsJsonObject("yubl")) : new JsonObject();
        p.yubl.addProperty("id", yublId);
        p.summary = body.has("summary") ? copy(body.getAsJsonObject("summary")) : new JsonObject();
        p.summary.remove("creator");
        indexElements(p.id, null, p.yubl.getAsJsonArray("elements"));
        if (isNew) {
            JsonObject meta = yublMeta(p);
            meta.addProperty("creator_id", viewerId);
            meta.addProperty("has_call", false);
            if (isChannel(channel)) {
                Set<String> told = new LinkedHashSet<>();
                for (Account follower : followers(viewer)) told.add(follower.id);
                told.add(viewerId);
                sendAll(told, "yubl/new", meta);
            } else {
                Conversation c = conversations.get(channel);
                c.updated = p.created;
                c.lastPosterId = viewerId;
                c.left.clear();
                sendAll(c.members, "yubl/new", meta);
                for (String member : c.members) {
                    if (!member.equals(viewerId) && !c.muted.contains(member)) {
                        push(member, newYublPushId(p), viewerId, c.id, p.id, thumb(p));
                    }
                }
            }
        }
        return yublJson(p, viewer, true);
    }

    synchronized JsonObject getYubl(String viewerId, String yublId) {
        return yublJson(visiblePost(viewerId, yublId), account(viewerId), true);
    }

    synchronized JsonObject deleteYubl(String viewerId, String yublId) {
        Post p = visiblePost(viewerId, yublId);
        if (!p.creatorId.equals(viewerId)) throw new Failure(400, "Only the creator can delete a yubl");
        p.deleted = true;
        sendAll(audience(p), "yubl/delete", yublMeta(p));
        return status("ok");
    }

    synchronized JsonObject share(String viewerId, String yublId, boolean shared) {
        Post p = visiblePost(viewerId, yublId);
        Account viewer = account(viewerId);
        if (shared && !p.sharers.containsKey(viewerId)) {
            p.sharers.put(viewerId, now());
            JsonObject meta = yublMeta(p);
            meta.addProperty("parent_id", p.id);
            meta.addProperty("user_id", viewerId);
            Set<String> told = new LinkedHashSet<>(audience(p));
            for (Account follower : followers(viewer)) told.add(follower.id);
            sendAll(told, "yubl/share", meta);
            if (!p.creatorId.equals(viewerId)) {
                push(p.creatorId, "ACTION_SHARED", viewerId, p.channel, p.id, thumb(p));
            }
        } else if (!shared) {
            p.sharers.remove(viewerId);
        }
        return yublJson(p, viewer, true);
    }

    synchronized JsonObject shares(String viewerId, String yublId, int pageSize, String cursor) {
        Post p = visiblePost(viewerId, yublId);
        Account viewer = account(viewerId);
        List<Map.Entry<String, Long>> list = new ArrayList<>(p.sharers.entrySet());
        list.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int end = Math.min(list.size(), start + pageSize);
        JsonArray shares = new JsonArray();
        for (Map.Entry<String, Long> share : list.subList(Math.min(start, end), end)) {
            JsonObject json = new JsonObject();
            json.addProperty("timestamp", date(share.getValue()));
            json.add("user", profileJson(accounts.get(share.getKey()), viewer));
            shares.add(json);
        }
        JsonObject result = new JsonObject();
        result.addProperty("cursor", end < list.size() ? String.valueOf(end) : null);
        result.add("shares", shares);
        return result;
    }

    synchronized JsonObject metadata(String viewerId, String yublId) {
        Post p = visiblePost(viewerId, yublId);
        JsonArray list = new JsonArray();
        collectMetadata(p, viewerId, p.yubl.getAsJsonArray("elements"), list);
        JsonObject result = new JsonObject();
        result.add("elements", list);
        return result;
    }

    // endregion

    // region Element interactions

    /** option null removes the viewer's vote. */
    public synchronized JsonObject vote(String viewerId, String groupId, String option) {
        Post p = elementPost(viewerId, groupId);
        Map<String, Interaction> groupVotes = votes.computeIfAbsent(groupId, k -> new LinkedHashMap<>());
        Interaction old = groupVotes.remove(viewerId);
        String type;
        String changed;
        if (option != null) {
            if (!groupId.equals(optionGroups.get(option))) throw new Failure(404, "Option not found");
            Interaction i = new Interaction();
            i.userId = viewerId;
            i.option = option;
            i.updated = now();
            groupVotes.put(viewerId, i);
            type = "element/radio/new";
            changed = option;
        } else {
            if (old == null) return status("OK");
            type = "element/radio/delete";
            changed = old.option;
        }
        JsonObject meta = elementMeta(p, groupId, viewerId);
        meta.addProperty("child_element_id", changed);
        meta.addProperty("option", changed);
        meta.addProperty("count", voteCount(groupId, changed));
        sendAll(audience(p), type, meta);
        if (option != null && !p.creatorId.equals(viewerId)) {
            JsonArray options = children(elements.get(groupId));
            push(p.creatorId, options != null && options.size() == 1 ? "ACTION_COUNT" : "ACTION_VOTE",
                    viewerId, p.channel, p.creatorId, p.id, thumb(p));
        }
        return status("OK");
    }

    synchronized JsonArray voters(String viewerId, String groupId, String option, int max, long before, long after) {
        elementPost(viewerId, groupId);
        List<Interaction> list = new ArrayList<>();
        for (Interaction i : votes.getOrDefault(groupId, Collections.emptyMap()).values()) {
            if (i.option.equals(option)) list.add(i);
        }
        return interactions(viewerId, list, max, before, after);
    }

    /** Check-ins (simple location buttons) when kind is "checkin", locations otherwise. */
    synchronized JsonObject locate(String viewerId, String elementId, String kind, JsonObject body, boolean add) {
        Post p = elementPost(viewerId, elementId);
        Map<String, Map<String, Interaction>> store = kind.equals("checkin") ? checkins : locations;
        Map<String, Interaction> map = store.computeIfAbsent(elementId, k -> new LinkedHashMap<>());
        if (add) {
            Interaction i = new Interaction();
            i.userId = viewerId;
            i.updated = now();
            if (body != null && body.has("latitude")) {
                i.latitude = body.get("latitude").getAsDouble();
                i.longitude = body.get("longitude").getAsDouble();
                account(viewerId).latitude = i.latitude;
                account(viewerId).longitude = i.longitude;
            }
            map.put(viewerId, i);
        } else if (map.remove(viewerId) == null) {
            return status("OK");
        }
        String type = (kind.equals("checkin") ? "element/location_simple/" : "element/location_multiple/") + (add ? "new" : "delete");
        JsonObject meta = elementMeta(p, elementId, viewerId);
        meta.addProperty("count", map.size());
        sendAll(audience(p), type, meta);
        if (add && !p.creatorId.equals(viewerId)) {
            push(p.creatorId, kind.equals("checkin") ? "ACTION_PIN" : "ACTION_WHEREABOUTS",
                    viewerId, p.channel, p.creatorId, p.id, thumb(p));
        }
        return status("OK");
    }

    synchronized JsonArray located(String viewerId, String elementId, String kind) {
        elementPost(viewerId, elementId);
        Map<String, Map<String, Interaction>> store = kind.equals("checkin") ? checkins : locations;
        return interactions(viewerId, new ArrayList<>(store.getOrDefault(elementId, Collections.emptyMap()).values()), Integer.MAX_VALUE, 0, 0);
    }

    synchronized JsonObject tapSticker(String viewerId, String elementId) {
        Post p = elementPost(viewerId, elementId);
        stickerTaps.merge(elementId, 1, Integer::sum);
        sendAll(audience(p), "element/sticker/interact", elementMeta(p, elementId, viewerId));
        return status("OK");
    }

    // endregion

    // region Feeds

    /** The public feed (posts and stars of the viewer and the people they follow) or explore (all public posts). */
    synchronized JsonObject feed(String viewerId, String channel, String before, String after) {
        Account viewer = account(viewerId);
        List<JsonObject> entries = new ArrayList<>();
        for (Post p : posts.values()) {
            Account creator = accounts.get(p.creatorId);
            if (p.deleted || creator == null || !isChannel(p.channel) || !canSee(viewer, creator)) continue;
            if (channelHolds(channel, viewer, p)) entries.add(feedYubl(p, viewer, null, p.created));
            if (channel.equals("public")) {
                for (Map.Entry<String, Long> share : p.sharers.entrySet()) {
                    if (viewer.following.contains(share.getKey()) || share.getKey().equals(viewerId)) {
                        entries.add(feedYubl(p, viewer, accounts.get(share.getKey()), share.getValue()));
                    }
                }
            }
        }
        entries.sort((x, y) -> Long.compare(y.get("_key").getAsLong(), x.get("_key").getAsLong()));
        List<JsonObject> page = new ArrayList<>();
        boolean hasBefore = false;
        boolean hasAfter = false;
        if (after != null) {
            long key = Long.parseLong(after, 36);
            List<JsonObject> newer = new ArrayList<>();
            for (JsonObject e : entries) if (e.get("_key").getAsLong() > key) newer.add(e);
            int from = Math.max(0, newer.size() - PAGE_SIZE);
            page.addAll(newer.subList(from, newer.size()));
            hasAfter = from > 0;
            hasBefore = true;
        } else {
            long key = before == null ? Long.MAX_VALUE : Long.parseLong(before, 36);
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject e : entries) if (e.get("_key").getAsLong() < key) older.add(e);
            page.addAll(older.subList(0, Math.min(PAGE_SIZE, older.size())));
            hasBefore = older.size() > PAGE_SIZE;
            hasAfter = before != null;
        }
        JsonObject cursor = new JsonObject();
        cursor.addProperty("before", Long.toString(page.isEmpty() ? (before == null ? 0 : Long.parseLong(before, 36)) : page.get(page.size() - 1).get("_key").getAsLong(), 36));
        cursor.addProperty("after", Long.toString(page.isEmpty() ? (after == null ? lastTime : Long.parseLong(after, 36)) : page.get(0).get("_key").getAsLong(), 36));
        cursor.addProperty("hasBefore", hasBefore);
        cursor.addProperty("hasAfter", hasAfter);
        JsonArray yubls = new JsonArray();
        for (JsonObject e : page) {
            e.remove("_key");
            yubls.add(e);
        }
        JsonObject result = new JsonObject();
        result.add("cursor", cursor);
        result.add("yubls", yubls);
        return result;
    }

    synchronized JsonObject feedYubl(String viewerId, String yublId) {
        Post p = visiblePost(viewerId, yublId);
        JsonObject json = feedYubl(p, account(viewerId), null, p.created);
        json.remove("_key");
        return json;
    }

    // endregion

    // region Uploads, stickers, client events

    synchronized JsonArray newUploads(JsonObject body) {
        JsonArray result = new JsonArray();
        for (JsonElement asset : array(body, "assets")) {
            String mime = str(asset.getAsJsonObject(), "mime");
            String id = UUID.randomUUID().toString() + (mime.endsWith("png") ? ".png" : mime.endsWith("mp4") ? ".mp4" : mime.startsWith("audio") ? ".m4a" : ".jpg");
            Upload u = new Upload();
            u.mime = mime;
            uploads.put(id, u);
            JsonObject urls = new JsonObject();
            urls.addProperty("get_url", baseUrl + "/uploads/" + id);
            urls.addProperty("put_url", baseUrl + "/uploads/" + id);
            result.add(urls);
        }
        return result;
    }

    synchronized void storeUpload(String id, String mime, byte[] bytes) {
        Upload u = uploads.get(id);
        if (u == null) throw new Failure(404, "Unknown upload");
        if (mime != null) u.mime = mime;
        u.bytes = bytes;
    }

    synchronized Upload upload(String id) {
        Upload u = uploads.get(id);
        if (u == null || u.bytes == null) throw new Failure(404, "Not found");
        return u;
    }

    synchronized JsonObject packs() {
        JsonArray elements = new JsonArray();
        for (String id : new String[]{"star", "heart", "smile"}) {
            JsonObject element = new JsonObject();
            element.addProperty("id", id);
            element.addProperty("type", "sticker");
            element.addProperty("thumb", "/Thumbs/" + id + ".png");
            // Gson reads each data value into a Property, whose JSON form is {"value": ...}.
            JsonObject value = new JsonObject();
            value.addProperty("value", "basics|" + id);
            JsonObject data = new JsonObject();
            data.add("asset_identifier", value);
            element.add("data", data);
            elements.add(element);
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("id", "basics");
        pack.addProperty("thumb", "/Thumbs/star.png");
        pack.add("elements", elements);
        JsonArray packs = new JsonArray();
        packs.add(pack);
        JsonObject result = new JsonObject();
        result.addProperty("version", "1");
        result.add("packs", packs);
        return result;
    }

    synchronized JsonObject buttons() {
        JsonArray elements = new JsonArray();
        for (String id : new String[]{"radioGroup", "simpleLocationButton", "iAmHereWhereAreYouButton", "webLinkButton"}) {
            JsonObject element = new JsonObject();
            element.addProperty("id", id);
            element.addProperty("type", id);
            element.addProperty("thumb", "/Thumbs/" + id + ".png");
            JsonObject data = new JsonObject();
            JsonArray colors = new JsonArray();
            colors.add(String.format("#%08x", assetColors.get(id)));
            colors.add("#ffffffff");
            data.add("background_colors", colors);
            // A vote button's count is its number of options; the composer reads it as initial_count.
            if (id.equals("radioGroup")) data.addProperty("count", 2);
            data.addProperty("scale", 1.0);
            element.add("data", data);
            elements.add(element);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", "buttons");
        result.addProperty("thumb", "/Thumbs/radioGroup.png");
        result.add("elements", elements);
        return result;
    }

    /** A plain square in the asset's colour. */
    synchronized byte[] thumbnail(String assetId) throws IOException {
        Integer color = assetColors.get(assetId);
        if (color == null) throw new Failure(404, "Not found");
        return png(color, 64);
    }

    /** Zip holding {id}/{id}.json (one "default" draw event) and {id}/{id}.png. */
    synchronized byte[] assetZip(String assetId) throws IOException {
        Integer color = assetColors.get(assetId);
        if (color == null) throw new Failure(404, "Not found");
        JsonObject draw = new JsonObject();
        draw.addProperty("draw", assetId + ".png");
        JsonObject events = new JsonObject();
        events.add("default", draw);
        JsonObject descriptor = new JsonObject();
        descriptor.addProperty("type", assetId.equals("star") || assetId.equals("heart") || assetId.equals("smile") ? "sticker" : assetId);
        descriptor.addProperty("version", 1);
        descriptor.add("events", events);
        descriptor.add("editable_properties", new JsonArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(assetId + "/" + assetId + ".json"));
            zip.write(descriptor.toString().getBytes("UTF-8"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(assetId + "/" + assetId + ".png"));
            zip.write(png(color, 128));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    synchronized JsonObject storeClientEvents(JsonObject body, boolean anonymous) {
        JsonArray events = array(body, "events");
        for (JsonElement event : events) {
            JsonObject stored = copy(event.getAsJsonObject());
            stored.addProperty("anonymous", anonymous);
            clientEvents.add(stored);
        }
        JsonObject result = new JsonObject();
        result.addProperty("errorsCount", 0);
        result.addProperty("eventsCount", events.size());
        return result;
    }

    // endregion

    // region JSON shapes

    /** The old model User; phone number only for the user themself. */
    JsonObject userJson(Account a, Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", a.id);
        json.addProperty("username", a.username);
        json.addProperty("first_name", a.firstName);
        json.addProperty("last_name", a.lastName);
        json.addProperty("admin", false);
        json.addProperty("biography", a.biography);
        json.addProperty("profile_image", a.profileImage);
        json.addProperty("following", a.following.size());
        json.addProperty("followers", followers(a).size());
        if (a == viewer) {
            json.addProperty("country_code", a.countryCode);
            json.addProperty("phone_number", a.phoneNumber);
            json.addProperty("date_of_birth", a.dateOfBirth);
            if (a.privacy != null) json.addProperty("privacy", a.privacy);
        }
        json.addProperty("private_profile", a.privateProfile);
        JsonObject type = new JsonObject();
        type.addProperty("name", a.typeName);
        type.addProperty("verified", false);
        type.addProperty("show", false);
        json.add("type", type);
        return json;
    }

    /** Camel-case profile used by the feed, the stars list and the user-profile call. */
    JsonObject profileJson(Account a, Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", a.id);
        json.addProperty("displayName", (a.firstName + " " + a.lastName).trim());
        json.addProperty("firstName", a.firstName);
        json.addProperty("lastName", a.lastName);
        json.addProperty("username", a.username);
        json.addProperty("biography", a.biography);
        json.addProperty("profileImage", a.profileImage);
        json.addProperty("followers", followers(a).size());
        json.addProperty("following", a.following.size());
        json.addProperty("type", a.typeName);
        json.addProperty("isVerified", false);
        json.addProperty("isPrivate", a.privateProfile);
        json.addProperty("isCurrentUser", a == viewer);
        json.addProperty("canChatWith", a != viewer && !blockedEitherWay(viewer, a));
        json.addProperty("createdAt", date(a.created));
        JsonObject relationship = new JsonObject();
        relationship.addProperty("fromLoggedInUser", fromRelation(viewer, a));
        relationship.addProperty("toLoggedInUser", fromRelation(a, viewer));
        json.add("relationship", relationship);
        return json;
    }

    private String fromRelation(Account from, Account to) {
        return from.blocking.contains(to.id) ? "blocked" : from.following.contains(to.id) ? "following"
                : from.requested.contains(to.id) ? "pending" : "notFollowing";
    }

    /** The old model Yubl: summary plus, when full, data.yubl. */
    JsonObject yublJson(Post p, Account viewer, boolean full) {
        JsonObject json = new JsonObject();
        json.addProperty("id", p.id);
        json.addProperty("type", "yubl");
        json.addProperty("channel", p.channel);
        json.addProperty("created_at", date(p.created));
        json.addProperty("timestamp", date(p.created));
        Account creator = accounts.get(p.creatorId);
        if (creator != null) json.add("creator", userJson(creator, viewer));
        json.addProperty("share_count", p.sharers.size());
        json.addProperty("shared_by_me", p.sharers.containsKey(viewer.id));
        JsonObject summary = copy(p.summary);
        summary.addProperty("id", p.id);
        json.add("summary", summary);
        if (full) {
            JsonObject data = new JsonObject();
            data.add("yubl", copy(p.yubl));
            json.add("data", data);
        }
        return json;
    }

    private JsonObject conversationJson(Conversation c, Account viewer, int max, long before, long after) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("name", chatName(c, viewer));
        json.addProperty("updated_at", date(c.updated));
        if (c.icon != null) json.addProperty("icon", c.icon);
        json.addProperty("muted", c.muted.contains(viewer.id));
        json.addProperty("left", !c.members.contains(viewer.id));
        json.addProperty("participantCount", c.members.size());
        List<Account> members = new ArrayList<>();
        for (String id : c.members) members.add(accounts.get(id));
        json.add("users", users(members, viewer));
        Account last = c.lastPosterId == null ? null : accounts.get(c.lastPosterId);
        if (last != null) json.add("user", userJson(last, viewer));
        JsonArray yubls = new JsonArray();
        int n = 0;
        for (Post p : sortedPosts(c.id)) {
            if (n < max && (before == 0 || p.created < before) && (after == 0 || p.created > after)) {
                yubls.add(yublJson(p, viewer, false));
                n++;
            }
        }
        json.add("yubls", yubls);
        return json;
    }

    /** A chat without a given name is named, for each member, by the others' first names (usernames where none). */
    private String chatName(Conversation c, Account viewer) {
        if (c.name != null) return c.name;
        List<String> names = new ArrayList<>();
        for (String id : c.members) {
            Account a = accounts.get(id);
            if (a != null && a != viewer) names.add(a.firstName.isEmpty() ? a.username : a.firstName);
        }
        return String.join(", ", names);
    }

    /** The feed's Yubl: camel-case keys, elements converted from the stored property maps. */
    private JsonObject feedYubl(Post p, Account viewer, Account sharedBy, long key) {
        JsonObject json = new JsonObject();
        json.addProperty("_key", key);
        json.addProperty("id", p.id);
        json.addProperty("created", date(p.created));
        json.addProperty("timestamp", date(key));
        json.addProperty("version", p.yubl.has("version") ? p.yubl.get("version").getAsInt() : 1);
        json.addProperty("yublType", "yubl");
        json.addProperty("thumbUrl", thumb(p));
        json.addProperty("shareCount", p.sharers.size());
        json.addProperty("sharedByMe", p.sharers.containsKey(viewer.id));
        if (sharedBy != null) json.addProperty("sharedAt", date(key));
        JsonObject background = new JsonObject();
        JsonObject stored = p.yubl.getAsJsonObject("background");
        background.addProperty("color", stored != null && stored.has("color") ? stored.get("color").getAsString() : "#ffffffff");
        if (stored != null && stored.has("url")) background.add("url", stored.get("url"));
        json.add("background", background);
        json.add("creator", profileJson(accounts.get(p.creatorId), viewer));
        if (sharedBy != null) json.add("sharedBy", profileJson(sharedBy, viewer));
        json.add("elements", feedElements(p.yubl.getAsJsonArray("elements"), viewer.id));
        return json;
    }

    private JsonArray feedElements(JsonArray source, String viewerId) {
        JsonArray result = new JsonArray();
        if (source == null) return result;
        for (JsonElement e : source) {
            JsonObject in = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> property : in.entrySet()) {
                String key = property.getKey();
                if (key.equals("center_x") || key.equals("center_y")) {
                    // Stored as the app writes them, in percent of the yubl; the feed gives fractions.
                    out.addProperty(camel(key), property.getValue().getAsDouble() / 100);
                } else if (!key.equals("elements") && !key.equals("extras")) {
                    out.add(camel(key), property.getValue());
                }
            }
            String id = elementId(in);
            String type = str(in, "type");
            out.addProperty("elementId", id);
            out.addProperty("elementType", type);
            if (in.has("label")) out.add("text", in.get("label"));
            JsonObject extras = in.getAsJsonObject("extras");
            // A sticker's asset, a link's address and a pin (name, address, latitude, longitude) come at the top.
            for (String key : new String[] {"asset_identifier", "address", "name", "latitude", "longitude"}) {
                if (extras != null && extras.has(key)) out.add(camel(key), extras.get(key));
            }
            if (type.equals("radioOption")) {
                String group = optionGroups.get(id);
                Interaction mine = group == null ? null : votes.getOrDefault(group, Collections.emptyMap()).get(viewerId);
                out.addProperty("count", group == null ? 0 : voteCount(group, id));
                out.addProperty("votedByMe", mine != null && mine.option.equals(id));
            } else if (type.equals("simpleLocationButton") || type.equals("iAmHereWhereAreYouButton")) {
                Map<String, Interaction> map = (type.equals("simpleLocationButton") ? checkins : locations).getOrDefault(id, Collections.emptyMap());
                out.addProperty("count", map.size());
                out.addProperty("votedByMe", map.containsKey(viewerId));
            }
            if (children(in).size() > 0) out.add("elements", feedElements(children(in), viewerId));
            result.add(out);
        }
        return result;
    }

    private void collectMetadata(Post p, String viewerId, JsonArray source, JsonArray out) {
        if (source == null) return;
        for (JsonElement e : source) {
            JsonObject in = e.getAsJsonObject();
            String id = elementId(in);
            String type = str(in, "type");
            JsonObject metadata = new JsonObject();
            String votedByMe;
            if (type.equals("radioGroup")) {
                JsonArray list = new JsonArray();
                Map<String, Interaction> groupVotes = votes.getOrDefault(id, Collections.emptyMap());
                for (JsonElement option : children(in)) {
                    String optionId = elementId(option.getAsJsonObject());
                    JsonObject vote = new JsonObject();
                    vote.addProperty("option", optionId);
                    vote.addProperty("count", voteCount(id, optionId));
                    vote.addProperty("updated_at", date(latest(groupVotes, optionId)));
                    list.add(vote);
                }
                metadata.add("votes", list);
                Interaction mine = groupVotes.get(viewerId);
                votedByMe = mine == null ? "" : mine.option;
            } else if (type.equals("simpleLocationButton") || type.equals("iAmHereWhereAreYouButton")) {
                boolean checkin = type.equals("simpleLocationButton");
                Map<String, Interaction> map = (checkin ? checkins : locations).getOrDefault(id, Collections.emptyMap());
                JsonObject count = new JsonObject();
                count.addProperty("count", map.size());
                count.addProperty("updated_at", date(latest(map, null)));
                metadata.add(checkin ? "checkins" : "locations", count);
                votedByMe = String.valueOf(map.containsKey(viewerId));
            } else {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("type", type);
            json.addProperty("yubl_id", p.id);
            json.addProperty("voted_by_me", votedByMe);
            json.add("metadata", metadata);
            out.add(json);
        }
    }

    private JsonArray interactions(String viewerId, List<Interaction> list, int max, long before, long after) {
        Account viewer = account(viewerId);
        list.sort((x, y) -> Long.compare(y.updated, x.updated));
        JsonArray result = new JsonArray();
        for (Interaction i : list) {
            Account a = accounts.get(i.userId);
            if (a == null || result.size() >= max || (before != 0 && i.updated >= before) || (after != 0 && i.updated <= after)) continue;
            JsonObject json = new JsonObject();
            json.add("user", userJson(a, viewer));
            if (i.option != null) json.addProperty("option", i.option);
            json.addProperty("updated_at", date(i.updated));
            if (i.latitude != null) {
                JsonObject location = new JsonObject();
                location.addProperty("latitude", i.latitude);
                location.addProperty("longitude", i.longitude);
                json.add("location", location);
            }
            result.add(json);
        }
        return result;
    }

    // endregion

    // region Events and push

    private void send(String userId, String type, JsonObject metadata) {
        sockets.send(Collections.singleton(userId), type, metadata);
    }

    private void sendAll(Set<String> userIds, String type, JsonObject metadata) {
        sockets.send(userIds, type, metadata);
    }

    /** Builds one bundle per device token of the user and prints it. */
    private void push(String userId, String id, String... data) {
        Account a = accounts.get(userId);
        if (a == null) return;
        List<String> values = new ArrayList<>();
        Collections.addAll(values, data);
        for (String deviceToken : a.deviceTokens) {
            Map<String, String> bundle = new LinkedHashMap<>(pushBundle(id, values));
            bundle.put("to", deviceToken);
            pushes.add(bundle);
            System.out.println("[stub server] push to " + a.username + " (" + deviceToken + "): " + pushBundle(id, values));
        }
    }

    /** NEW_*_ELEMENT by the single element's type, NEW_COMPLEX_YUBL for anything else. */
    private String newYublPushId(Post p) {
        JsonArray list = p.yubl.getAsJsonArray("elements");
        if (list == null || list.size() != 1) return "NEW_COMPLEX_YUBL";
        JsonObject element = list.get(0).getAsJsonObject();
        switch (str(element, "type")) {
            case "text":
                return "NEW_TEXT_ELEMENT";
            case "sticker":
            case "sprite":
                return "NEW_STICKER_ELEMENT";
            case "radioGroup":
                return children(element).size() == 1 ? "NEW_COUNT_ELEMENT" : "NEW_VOTE_ELEMENT";
            case "simpleLocationButton":
                return "NEW_PIN_ELEMENT";
            case "iAmHereWhereAreYouButton":
                return "NEW_WHEREABOUTS_ELEMENT";
            case "webLinkButton":
                return "NEW_WEBLINK_ELEMENT";
            default:
                return "NEW_COMPLEX_YUBL";
        }
    }

    private JsonObject yublMeta(Post p) {
        JsonObject meta = meta("yubl_id", p.id);
        meta.addProperty("conversation_id", p.channel);
        meta.addProperty("channel", p.channel);
        return meta;
    }

    private JsonObject elementMeta(Post p, String elementId, String userId) {
        JsonObject meta = yublMeta(p);
        meta.addProperty("element_id", elementId);
        meta.addProperty("user_id", userId);
        meta.addProperty("creator_id", p.creatorId);
        return meta;
    }

    private static JsonObject meta(String key, String value) {
        JsonObject meta = new JsonObject();
        meta.addProperty(key, value);
        return meta;
    }

    /** Who is told about changes to a post: the conversation's members, or everyone for a channel. */
    private Set<String> audience(Post p) {
        if (isChannel(p.channel)) {
            Set<String> all = new LinkedHashSet<>();
            Account creator = accounts.get(p.creatorId);
            for (Account a : accounts.values()) {
                if (creator == null || canSee(a, creator)) all.add(a.id);
            }
            return all;
        }
        Conversation c = conversations.get(p.channel);
        return c == null ? Collections.emptySet() : new LinkedHashSet<>(c.members);
    }

    // endregion

    // region Helpers

    private Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) throw new Failure(404, "User not found");
        return a;
    }

    private String resolve(String viewerId, String id) {
        return "me".equals(id) ? viewerId : id;
    }

    /**
     * 404 "User blocked" when the viewer has blocked the user (the profile then offers to unblock),
     * "User not found" when there is none or the user has blocked the viewer.
     */
    private Account visibleUser(String viewerId, String id) {
        Account a = accounts.get(resolve(viewerId, id));
        if (a == null) a = byUsername(id);
        if (a == null || a.blocking.contains(viewerId)) throw new Failure(404, "User not found");
        if (account(viewerId).blocking.contains(a.id)) throw new Failure(404, "User blocked");
        return a;
    }

    private Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(username)) return a;
        }
        return null;
    }

    private List<Account> followers(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (other.following.contains(a.id)) list.add(other);
        }
        return list;
    }

    private JsonArray users(List<Account> list, Account viewer) {
        JsonArray result = new JsonArray();
        for (Account a : list) {
            if (a != null) result.add(userJson(a, viewer));
        }
        return result;
    }

    private boolean blockedEitherWay(Account x, Account y) {
        return x.blocking.contains(y.id) || y.blocking.contains(x.id);
    }

    /** Public posts of a private account are seen only by the account and its followers. */
    private boolean canSee(Account viewer, Account creator) {
        return viewer == creator || !blockedEitherWay(viewer, creator)
                && (!creator.privateProfile || viewer.following.contains(creator.id));
    }

    private static boolean isChannel(String channel) {
        return channel.equals("public") || channel.equals("explore");
    }

    /** Public: the viewer's own posts and those of people they follow; explore: every public post. */
    private boolean channelHolds(String channel, Account viewer, Post p) {
        return channel.equals("explore") || p.creatorId.equals(viewer.id) || viewer.following.contains(p.creatorId);
    }

    private Conversation memberConversation(String viewerId, String id) {
        Conversation c = conversations.get(id);
        if (c == null || !(c.members.contains(viewerId) || c.left.contains(viewerId))) {
            throw new Failure(404, "Conversation not found");
        }
        return c;
    }

    private Post visiblePost(String viewerId, String yublId) {
        Post p = posts.get(yublId);
        Account creator = p == null ? null : accounts.get(p.creatorId);
        if (p == null || p.deleted || creator == null) throw new Failure(404, "Yubl not found");
        if (isChannel(p.channel) ? !canSee(account(viewerId), creator) : !conversations.get(p.channel).members.contains(viewerId)
                && !conversations.get(p.channel).left.contains(viewerId)) {
            throw new Failure(404, "Yubl not found");
        }
        return p;
    }

    private Post elementPost(String viewerId, String elementId) {
        String postId = elementPosts.get(elementId);
        if (postId == null) throw new Failure(404, "Element not found");
        return visiblePost(viewerId, postId);
    }

    private List<Post> sortedPosts(String channel) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (!p.deleted && p.channel.equals(channel)) list.add(p);
        }
        list.sort((x, y) -> Long.compare(y.created, x.created));
        return list;
    }

    private void indexElements(String postId, String groupId, JsonArray list) {
        if (list == null) return;
        for (JsonElement e : list) {
            JsonObject element = e.getAsJsonObject();
            String id = elementId(element);
            if (id.isEmpty()) continue;
            elementPosts.put(id, postId);
            elements.put(id, element);
            if (groupId != null) optionGroups.put(id, groupId);
            indexElements(postId, id, children(element));
        }
    }

    private int voteCount(String groupId, String optionId) {
        int n = 0;
        for (Interaction i : votes.getOrDefault(groupId, Collections.emptyMap()).values()) {
            if (i.option.equals(optionId)) n++;
        }
        return n;
    }

    private long latest(Map<String, Interaction> map, String option) {
        long latest = 0;
        for (Interaction i : map.values()) {
            if (option == null || option.equals(i.option)) latest = Math.max(latest, i.updated);
        }
        return latest;
    }

    private String thumb(Post p) {
        if (p.yubl.has("thumb_url")) return p.yubl.get("thumb_url").getAsString();
        return p.summary.has("thumb_url") ? p.summary.get("thumb_url").getAsString() : null;
    }

    private static String elementId(JsonObject element) {
        return element.has("id") ? element.get("id").getAsString() : str(element, "identifier");
    }

    private JsonArray ids(Set<String> set) {
        JsonArray array = new JsonArray();
        for (String id : set) array.add(id);
        return array;
    }

    /** A session token for the user, as login hands out (tests use it as a stored login). */
    public synchronized String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    private String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private static JsonObject status(String status) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        return json;
    }

    /** Strictly increasing milliseconds, so paging by time never skips two items made together. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String date(long millis) {
        return dateFormat.format(new Date(millis));
    }

    /** Gson 2.7 has no public deepCopy. */
    static JsonObject copy(JsonObject json) {
        return new JsonParser().parse(json.toString()).getAsJsonObject();
    }

    static String str(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A group's own elements: the app writes them under "extras", older posts beside them. */
    static JsonArray children(JsonObject element) {
        JsonArray inExtras = array(element == null ? null : element.getAsJsonObject("extras"), "elements");
        return inExtras.size() > 0 ? inExtras : array(element, "elements");
    }

    static JsonArray array(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String camel(String key) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char ch : key.toCharArray()) {
            if (ch == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(ch) : ch);
                upper = false;
            }
        }
        return sb.toString();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** A national number without its trunk prefix: "07911 123456" gives "7911123456". */
    private static String nationalDigits(String s) {
        return digits(s).replaceFirst("^0+", "");
    }

    private static String fullDigits(Account a) {
        return digits(a.countryCode) + nationalDigits(a.phoneNumber);
    }

    /** Login sends the national number without the country code. */
    private static boolean phoneMatches(Account a, String phone) {
        return nationalDigits(a.phoneNumber).equals(phone.replaceFirst("^0+", "")) || fullDigits(a).equals(phone);
    }

    private static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A size x size PNG of one colour. */
    private static byte[] png(int argb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) image.setRGB(x, y, argb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // endregion
}
