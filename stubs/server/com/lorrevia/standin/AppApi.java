package com.lorrevia.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Stands in for the app's back-end: the REST API on v2.socialapp.example, loc.socialapp.example (locations) and
 * https://api.example/ping, and its socket.io server on :8989. In memory; basecamps and channels are seeded from
 * app-seed.json. A request without an Authorization header is the signed-in device's: the most recently signed-in
 * user. OTPs are printed to standard output.
 */
public final class AppApi implements HttpHandler {
    private static final double LOCAL_RADIUS_KM = 20;

    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, JsonObject> launches = new LinkedHashMap<>();
    private final Map<String, JsonObject> basecamps = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private User current;
    private int lastId;
    private SocketIOServer socket;
    private Matcher m;

    static final class User {
        String id, mobile, email, referral, deviceID, token, basecampID = "";
        List<String> channelIDs = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        int avatar, points, redeemed;
        Double lat, lng;
    }

    static final class Post {
        String id, text, channelID, baseCampID, baseCampName, type = "Text", sourceUrl = "";
        User owner;
        boolean local, deleted;
        double lat, lng;
        Date time = new Date();
        Map<User, Integer> votes = new HashMap<>();
        Set<User> stars = new HashSet<>(), flags = new HashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String id, text;
        User owner;
        Date time = new Date();
        Map<User, Integer> votes = new HashMap<>();
        Set<User> flags = new HashSet<>();
    }

    static final class Notice {
        String heading, message;
        Post post;
        Date time = new Date();
    }

    /** A rejected request: answered with the error envelope. */
    static final class Rejected extends RuntimeException {
        final int status;

        Rejected(int status, String userMessage) {
            super(userMessage);
            this.status = status;
        }
    }

    public AppApi() {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try (Reader in = new InputStreamReader(AppApi.class.getResourceAsStream("app-seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(in).getAsJsonObject();
            for (JsonElement b : seed.getAsJsonArray("basecamps")) {
                basecamps.put(b.getAsJsonObject().get("basecampID").getAsString(), b.getAsJsonObject());
            }
            for (JsonElement c : seed.getAsJsonArray("channels")) {
                channels.put(c.getAsJsonObject().get("basecampID").getAsString(), c.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- for tests: arrange and read state ----

    /** The last OTP issued for the mobile number and not yet used, or null. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** Signs the mobile number in as after a correct OTP (the user is made if new); returns the session token. */
    public synchronized String signIn(String mobile) {
        return session(user(mobile, null));
    }

    /** Adds a post by the user of that mobile number; basecampID "local" makes a local post. Returns the post id. */
    public synchronized String addPost(String mobile, String basecampID, String channelID, String text) {
        JsonObject in = new JsonObject();
        in.addProperty("belongsTo", basecampID.equals("local") ? "local" : "basecamp");
        in.addProperty("postText", text);
        in.addProperty("channelID", channelID);
        return createPost(user(mobile, null), basecampID, in).id;
    }

    /** Makes the post a media post: type "Image", "Meme" or "Video" with its source address (the app posts text only). */
    public synchronized void setMedia(String postID, String type, String sourceUrl) {
        posts.get(postID).type = type;
        posts.get(postID).sourceUrl = sourceUrl;
    }

    /** Adds a comment by the user of that mobile number (sent on socket.io too); returns the comment id. */
    public synchronized String addComment(String mobile, String postID, String text) {
        JsonObject in = new JsonObject();
        in.addProperty("commentText", text);
        return createComment(user(mobile, null), postID, in).id;
    }

    /** Gives the user reward points, as earned by activity. */
    public synchronized void addPoints(String mobile, int points) {
        user(mobile, null).points += points;
    }

    /** How many requests came for e.g. "PUT /posts/p5/vote" (path without query). */
    public synchronized int requestCount(String methodAndPath) {
        return requestCounts.getOrDefault(methodAndPath, 0);
    }

    /** The body of the last request for e.g. "POST /locations", or null. */
    public synchronized String lastBody(String methodAndPath) {
        return lastBodies.get(methodAndPath);
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = ex.getRequestMethod() + " " + path;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requestCounts.merge(key, 1, Integer::sum);
        lastBodies.put(key, body);
        int status = 200;
        JsonObject reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            if (host.equals("loc.socialapp.example") != path.equals("/locations")
                    || host.equals("api.example") && !path.equals("/ping")) {
                throw new Rejected(404, "Not found");
            }
            JsonObject in = body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
            reply = route(key, in, ex.getRequestHeaders().getFirst("Authorization"), query(ex.getRequestURI().getRawQuery()));
        } catch (Rejected e) {
            status = e.status;
            reply = envelope(status, e.getMessage());
            reply.add("errors", strings(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JsonObject route(String key, JsonObject in, String auth, Map<String, String> query) {
        if (key.equals("POST /auth/login")) {
            return login(in);
        }
        if (key.equals("PUT /auth/login")) {
            return verify(in);
        }
        if (key.equals("POST /auth/launch")) {
            return launch(in);
        }
        User u = auth == null ? current : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (u == null) {
            throw new Rejected(401, "Please sign in again");
        }
        if (key.equals("GET /ping")) {
            JsonObject data = new JsonObject();
            data.addProperty("authToken", auth == null ? u.token : auth.replaceFirst("^Bearer ", ""));
            return ok("", data);
        }
        if (key.equals("GET /posts")) {
            Comparator<Post> score = Comparator.comparingInt(p -> count(p.votes, 1) - count(p.votes, -1) + p.comments.size());
            return feed(u, p -> true, score.reversed(), query.get("startEvalKey"), limit(query));
        }
        if (is(key, "GET /basecamps/([^/]+)/posts")) {
            String id = m.group(1);
            return feed(u, p -> id.equals(p.baseCampID), null, query.get("startEvalKey"), limit(query));
        }
        if (key.equals("GET /local/post")) {
            if (query.containsKey("lat")) {
                u.lat = Double.valueOf(query.get("lat"));
                u.lng = Double.valueOf(query.get("long"));
            }
            return feed(u, p -> p.local && (p.owner == u || near(p, u)), null, query.get("startEvalKey"), limit(query));
        }
        if (is(key, "GET /channels/([^/]+)/posts")) {
            String id = m.group(1);
            String limit = query.getOrDefault("limit", "20");
            return feed(u, p -> id.equals(p.channelID), null, query.get("startEvalKey"), limit.isEmpty() ? 20 : Integer.parseInt(limit));
        }
        if (is(key, "GET /peek/([^/]+)/posts")) {
            String id = m.group(1);
            JsonObject reply = feed(u, p -> id.equals(p.baseCampID) || id.equals(p.channelID), null, query.get("startEvalKey"), limit(query));
            if (!id.equals(u.basecampID) && !u.channelIDs.contains(id)) {
                for (JsonElement item : reply.getAsJsonArray("data")) {
                    item.getAsJsonObject().addProperty("peekType", 1);
                }
            }
            return reply;
        }
        if (key.equals("GET /users/posts")) {
            return feed(u, p -> p.owner == u, null, null, 0);
        }
        if (key.equals("GET /users/posts/favourites")) {
            return feed(u, p -> p.stars.contains(u), null, null, 0);
        }
        if (key.equals("POST /local/post")) {
            return ok("Posted", item(createPost(u, "local", in), u));
        }
        if (is(key, "POST /basecamps/([^/]*)/post")) {
            return ok("Posted", item(createPost(u, m.group(1), in), u));
        }
        if (is(key, "(PUT|DELETE) /posts/([^/]+)/(vote|star|flag)")) {
            return ok("", item(react(u, post(m.group(2)), m.group(3), m.group(1).equals("PUT")), u));
        }
        if (is(key, "GET /posts/([^/]+)/comment")) {
            JsonArray data = new JsonArray();
            for (Comment c : post(m.group(1)).comments) {
                data.add(comment(c, u));
            }
            return ok("", data);
        }
        if (is(key, "POST /posts/([^/]+)/comment")) {
            return ok("", comment(createComment(u, m.group(1), in), u));
        }
        if (is(key, "(PUT|DELETE) /posts/([^/]+)/comments/([^/]+)/(vote|flag)")) {
            Comment c = post(m.group(2)).comments.stream().filter(x -> x.id.equals(m.group(3))).findFirst()
                    .orElseThrow(() -> new Rejected(404, "This comment is no longer there"));
            boolean put = m.group(1).equals("PUT");
            if (m.group(4).equals("vote")) {
                vote(c.votes, u, put ? 1 : -1, c.owner);
            } else if (put) {
                c.flags.add(u);
            } else {
                c.flags.remove(u);
            }
            return ok("", comment(c, u));
        }
        if (is(key, "DELETE /posts/([^/]+)")) {
            Post p = post(m.group(1));
            if (p.owner != u) {
                throw new Rejected(403, "You can delete only your own posts");
            }
            p.deleted = true;
            return ok("Post deleted", null);
        }
        if (key.equals("GET /channels")) {
            return ok("", list(channels.values()));
        }
        if (key.equals("PUT /users/channels")) {
            u.channelIDs.clear();
            for (JsonElement id : in.has("channelID") ? in.getAsJsonArray("channelID") : new JsonArray()) {
                if (channels.containsKey(id.getAsString())) {
                    u.channelIDs.add(id.getAsString());
                }
            }
            return ok("Channels saved", strings(u.channelIDs.toArray(new String[0])));
        }
        if (key.equals("GET /basecamps")) {
            return ok("", list(basecamps.values()));
        }
        if (is(key, "PUT /users/basecamps/([^/]+)")) {
            JsonObject b = basecamps.get(m.group(1));
            if (b == null) {
                throw new Rejected(404, "No such basecamp");
            }
            u.basecampID = m.group(1);
            return ok("Welcome to " + b.get("baseCampName").getAsString(), strings(u.basecampID));
        }
        if (key.equals("POST /basecamps")) {
            String name = text(in, "basecampName").trim();
            if (name.isEmpty()) {
                throw new Rejected(400, "Enter the name of your college");
            }
            JsonObject b = new JsonObject();
            b.addProperty("basecampID", "b" + (basecamps.size() + 1));
            b.addProperty("baseCampName", name);
            b.addProperty("imageUrl", "");
            b.addProperty("city", text(in, "city"));
            b.addProperty("adress", text(in, "adress"));
            b.addProperty("baseCampType", text(in, "baseCampType"));
            b.addProperty("lat", text(in, "lat"));
            b.addProperty("long", text(in, "long"));
            b.addProperty("Status", "requested");
            basecamps.put(b.get("basecampID").getAsString(), b);
            return ok("Thanks! " + name + " has been requested", b);
        }
        if (key.equals("GET /user/myprofile")) {
            return ok("", profile(u));
        }
        if (key.equals("PUT /user/redeem") || key.equals("PUT /user/reward")) {
            int points = in.has("points") ? in.get("points").getAsInt() : 0;
            if (points < 100 || points > 1000 || points % 100 != 0) {
                throw new Rejected(400, "Redeem 100 to 1000 points, in steps of 100");
            }
            if (points > u.points) {
                throw new Rejected(400, "You have only " + u.points + " points");
            }
            u.points -= points;
            u.redeemed += points;
            return ok(points + " points redeemed", profile(u));
        }
        if (key.equals("GET /user/mynotifications")) {
            JsonArray data = new JsonArray();
            for (int i = u.notices.size() - 1; i >= 0; i--) {
                Notice n = u.notices.get(i);
                if (!n.post.deleted) {
                    JsonObject o = new JsonObject();
                    o.addProperty("action", "my-post");
                    o.addProperty("heading", n.heading);
                    o.addProperty("message", n.message);
                    o.addProperty("notificationTime", timeFormat.format(n.time));
                    o.add("data", item(n.post, u));
                    data.add(o);
                }
            }
            return ok("", data);
        }
        if (key.equals("POST /locations")) {
            try {
                u.lat = Double.parseDouble(text(in, "Lat"));
                u.lng = Double.parseDouble(text(in, "Long"));
            } catch (NumberFormatException e) {
                throw new Rejected(400, "Bad location");
            }
            return ok("", null);
        }
        throw new Rejected(404, "Not found");
    }

    private JsonObject login(JsonObject in) {
        String mobile = text(in, "mobile");
        if (!mobile.matches("[0-9]{10}")) {
            throw new Rejected(400, "Enter a valid 10 digit mobile number");
        }
        User u = user(mobile, text(in, "deviceID"));
        if (!text(in, "email").isEmpty()) {
            u.email = text(in, "email");
        }
        if (!text(in, "emailCyveRia").isEmpty()) {
            u.referral = text(in, "emailCyveRia");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("[stand-in] OTP for " + mobile + ": " + otp);
        return ok("We have sent an OTP to " + mobile, null);
    }

    private JsonObject verify(JsonObject in) {
        String mobile = text(in, "mobile");
        String otp = otps.get(mobile);
        if (otp == null || !otp.equals(text(in, "otp"))) {
            throw new Rejected(400, "Wrong OTP, please check and try again");
        }
        otps.remove(mobile);
        User u = user(mobile, text(in, "deviceID"));
        return ok("Signed in", tokenData(session(u), u.id, u.basecampID));
    }

    /** A device launch: recorded under a new device token (a device token is no user's session). */
    private JsonObject launch(JsonObject in) {
        if (text(in, "deviceID").isEmpty()) {
            throw new Rejected(400, "deviceID is missing");
        }
        String token = "d" + newToken();
        launches.put(token, in);
        return ok("", tokenData(token, "", ""));
    }

    private JsonObject tokenData(String token, String id, String basecampId) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("id", id);
        data.addProperty("basecampId", basecampId);
        return data;
    }

    private User user(String mobile, String deviceID) {
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.id = "u" + (++lastId);
            u.mobile = mobile;
            u.avatar = 1 + users.size() % 10;
            users.put(mobile, u);
        }
        if (deviceID != null && !deviceID.isEmpty()) {
            u.deviceID = deviceID;
        }
        return u;
    }

    private String session(User u) {
        u.token = newToken();
        tokens.put(u.token, u);
        current = u;
        return u.token;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private Post createPost(User u, String basecampID, JsonObject in) {
        String text = text(in, "postText").trim();
        if (text.length() < 4 || text.length() > 180) {
            throw new Rejected(400, "A post needs 4 to 180 characters");
        }
        String channelID = text(in, "channelID");
        if (!channelID.isEmpty() && !channels.containsKey(channelID)) {
            throw new Rejected(404, "No such channel");
        }
        Post p = new Post();
        if (basecampID.equals("local")) {
            p.baseCampID = "";
            p.baseCampName = "local";
            p.local = true;
        } else {
            JsonObject b = basecamps.get(basecampID);
            if (b == null) {
                throw new Rejected(404, "Choose your basecamp first");
            }
            p.baseCampID = basecampID;
            p.baseCampName = b.get("baseCampName").getAsString();
            p.local = text(in, "belongsTo").equals("both");
        }
        p.id = "p" + (++lastId);
        p.text = text;
        p.channelID = channelID;
        p.owner = u;
        p.lat = in.has("lat") ? in.get("lat").getAsDouble() : 0;
        p.lng = in.has("long") ? in.get("long").getAsDouble() : 0;
        posts.put(p.id, p);
        u.points += 10;
        return p;
    }

    private Comment createComment(User u, String postID, JsonObject in) {
        Post p = post(postID);
        String text = text(in, "commentText").trim();
        if (text.isEmpty() || text.length() > 180) {
            throw new Rejected(400, "A comment needs 1 to 180 characters");
        }
        Comment c = new Comment();
        c.id = "m" + (++lastId);
        c.text = text;
        c.owner = u;
        p.comments.add(c);
        u.points += 5;
        notice(p, u, "New comment on your post", text);
        if (socket != null) {
            JsonObject event = new JsonObject();
            event.addProperty("type", "comment");
            event.add("comment", comment(c, null));
            for (SocketIOClient client : socket.getAllClients()) { // to the others, as socket.io broadcasts
                User to = tokens.get(client.getHandshakeData().getSingleUrlParam("auth_token"));
                if (to != null && to != u) {
                    client.sendEvent("*", event.toString());
                }
            }
        }
        return c;
    }

    private Post react(User u, Post p, String what, boolean put) {
        if (what.equals("vote")) {
            if (vote(p.votes, u, put ? 1 : -1, p.owner)) {
                notice(p, u, put ? "Your post got an upvote" : "Your post got a downvote", p.text);
            }
        } else {
            Set<User> set = what.equals("star") ? p.stars : p.flags;
            if (put) {
                set.add(u);
            } else {
                set.remove(u);
            }
        }
        return p;
    }

    /** Sets u's vote; an upvote that is new earns the owner a point. Returns whether the vote changed. */
    private boolean vote(Map<User, Integer> votes, User u, int value, User owner) {
        Integer old = votes.put(u, value);
        if (old != null && old == value) {
            return false;
        }
        if (value > 0 && owner != u) {
            owner.points++;
        }
        return true;
    }

    private void notice(Post p, User by, String heading, String message) {
        if (p.owner != by) {
            Notice n = new Notice();
            n.post = p;
            n.heading = heading;
            n.message = message;
            p.owner.notices.add(n);
        }
    }

    private Post post(String id) {
        Post p = posts.get(id);
        if (p == null || p.deleted) {
            throw new Rejected(404, "This post is no longer there");
        }
        return p;
    }

    private boolean near(Post p, User u) {
        if (u.lat == null || p.lat == 0 && p.lng == 0) {
            return true;
        }
        double dLat = Math.toRadians(p.lat - u.lat), dLng = Math.toRadians(p.lng - u.lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(u.lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a)) <= LOCAL_RADIUS_KM;
    }

    /** A feed's page size: the query's limit (0, all, when there is none). */
    private static int limit(Map<String, String> query) {
        return Integer.parseInt(query.getOrDefault("limit", "0"));
    }

    /**
     * Posts matching, newest first unless ordered otherwise (stable); after the post id startAfter (a number: after
     * that many posts), at most limit (0: all).
     */
    private JsonObject feed(User u, Predicate<Post> which, Comparator<Post> order, String startAfter, int limit) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (!p.deleted && which.test(p)) {
                list.add(0, p);
            }
        }
        if (order != null) {
            list.sort(order);
        }
        JsonArray data = new JsonArray();
        boolean started = startAfter == null || startAfter.isEmpty();
        int skip = startAfter != null && startAfter.matches("\\d+") ? Integer.parseInt(startAfter) : 0;
        started |= skip > 0;
        for (Post p : list.subList(Math.min(skip, list.size()), list.size())) {
            if (started && (limit == 0 || data.size() < limit)) {
                data.add(item(p, u));
            }
            started |= p.id.equals(startAfter);
        }
        return ok("", data);
    }

    /** A PostItem as the viewer sees it. */
    private JsonObject item(Post p, User viewer) {
        JsonObject details = new JsonObject();
        details.addProperty("postText", p.text);
        details.addProperty("upVotes", count(p.votes, 1));
        details.addProperty("downVotes", count(p.votes, -1));
        details.addProperty("comments", p.comments.size());
        details.addProperty("sourceUrl", p.sourceUrl);
        details.addProperty("thumbnailImageUrl", "");
        JsonObject o = new JsonObject();
        o.addProperty("postID", p.id);
        o.addProperty("channelID", p.channelID);
        o.addProperty("channelName", p.channelID.isEmpty() ? "" : channels.get(p.channelID).get("baseCampName").getAsString());
        o.addProperty("baseCampID", p.baseCampID);
        o.addProperty("baseCampName", p.baseCampName);
        o.addProperty("userID", p.owner.id);
        o.addProperty("deleteStatus", p.deleted ? "1" : "0");
        o.addProperty("message", "");
        o.addProperty("moment", "");
        o.addProperty("type", p.type);
        o.addProperty("postTime", timeFormat.format(p.time));
        o.add("postDetails", details);
        o.addProperty("avatar", p.owner.avatar);
        o.addProperty("isAdmin", 0);
        o.addProperty("voteStatus", p.votes.getOrDefault(viewer, 0));
        o.addProperty("favStatus", p.stars.contains(viewer) ? 1 : 0);
        o.addProperty("flagStatus", p.flags.contains(viewer));
        o.addProperty("peekType", 0);
        return o;
    }

    /** A Comments object as the viewer (null: nobody in particular) sees it. */
    private JsonObject comment(Comment c, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("commentText", c.text);
        o.addProperty("commentTime", timeFormat.format(c.time));
        o.addProperty("userID", c.owner.id);
        o.addProperty("deleteStatus", "0");
        o.addProperty("avatar", c.owner.avatar);
        o.addProperty("upVotes", count(c.votes, 1));
        o.addProperty("downVotes", count(c.votes, -1));
        o.addProperty("flags", c.flags.size());
        o.addProperty("flagStatus", c.flags.contains(viewer) ? 1 : 0);
        o.addProperty("voteStatus", c.votes.getOrDefault(viewer, 0));
        return o;
    }

    private JsonObject profile(User u) {
        int score = 0;
        List<String> names = new ArrayList<>();
        for (Post p : posts.values()) {
            if (!p.deleted) {
                score += p.owner == u ? count(p.votes, 1) - count(p.votes, -1) : 0;
                for (Comment c : p.comments) {
                    score += c.owner == u ? count(c.votes, 1) - count(c.votes, -1) : 0;
                }
            }
        }
        for (String id : u.channelIDs) {
            names.add(channels.get(id).get("baseCampName").getAsString());
        }
        JsonObject b = basecamps.get(u.basecampID);
        JsonObject o = new JsonObject();
        o.addProperty("userID", u.id);
        o.addProperty("baseCampName", b == null ? "" : b.get("baseCampName").getAsString());
        o.addProperty("channels", String.join(", ", names));
        o.addProperty("userScore", String.valueOf(score));
        o.addProperty("rewardsPoints", String.valueOf(u.points));
        o.addProperty("redeemedPoints", String.valueOf(u.redeemed));
        return o;
    }

    private static int count(Map<User, Integer> votes, int value) {
        return (int) votes.values().stream().filter(v -> v == value).count();
    }

    private boolean is(String key, String regex) {
        m = Pattern.compile(regex).matcher(key);
        return m.matches();
    }

    private static String text(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static JsonArray list(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonArray strings(String... items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    private static JsonObject envelope(int status, String userMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", status != 200);
        o.addProperty("userMessage", userMessage);
        return o;
    }

    private static JsonObject ok(String userMessage, JsonElement data) {
        JsonObject o = envelope(200, userMessage);
        o.add("errors", new JsonArray());
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    // ---- socket.io (Engine.IO 3, as socket.io-client 1.0.0 speaks) ----

    /** Serves socket.io to clients whose query auth_token is a session token; a comment is sent as event "*" to the other signed-in users. */
    AutoCloseable startSocketIo(InetAddress address, int port, SSLContext tls) {
        Configuration config = new Configuration();
        config.setHostname(address.getHostAddress());
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> {
            synchronized (this) {
                return tokens.containsKey(data.getSingleUrlParam("auth_token"));
            }
        });
        SocketIOServer server = new SocketIOServer(config);
        // TLS from the stand-ins' context (Conscrypt's in the Robolectric JVM), as on :443
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSslHandler(ChannelPipeline pipeline) {
                SSLEngine engine = tls.createSSLEngine();
                engine.setUseClientMode(false);
                pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
            }
        });
        server.start();
        synchronized (this) {
            socket = server;
        }
        return server::stop;
    }
}
