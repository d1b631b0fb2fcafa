package com.lorrevia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Stand-in for the referral SDK's service: https://ri.service.example/RI.svc/v1 (the app-key registration check,
 * which hands out the token the SDK sends in its x-version-av1.1 header) and
 * https://api.service.example/AVService.svc/v1_1_1 (users by userkey, the Word_of_Mouth campaign, conversions and
 * rewards, impressions and clicks, click ids, locations, stats, debug devices, points, coupons) plus the campaign
 * images under /Images/. In memory; registered apps and the campaign come from stubs/server/referral-data.json.
 * A click id names a click this service recorded (its stats id): a user who installs through it is referred by
 * the user who clicked.
 */
public final class ReferralService implements HttpHandler {
    private static final String TOKEN_HEADER = "x-version-av1.1";
    private static final String API = "/AVService.svc/v1_1_1/";
    private static final String RI = "/RI.svc/v1/RI/";

    private final JsonObject data;
    private final JsonObject referral;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> rewards = new HashMap<>();
    private final Map<String, List<Map<String, String>>> coupons = new HashMap<>();
    private final Map<String, String> clicks = new HashMap<>();
    private final List<Map<String, String>> received = new ArrayList<>();
    private int nextId = 1;

    public ReferralService() {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/referral-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/referral-data.json", e);
        }
        referral = data.getAsJsonObject("referral");
    }

    /** The requests received on a path ("getuser", "saveconversionevent", ..., "RI"; null: all), oldest first, as their top-level fields and "path". */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> request : received) {
            if (path == null || path.equals(request.get("path"))) {
                list.add(new LinkedHashMap<>(request));
            }
        }
        return list;
    }

    /** What the service keeps on a user (code, referrer, device, location, stats, debug...), or null. */
    public synchronized Map<String, String> user(String userkey) {
        Map<String, String> user = users.get(userkey);
        return user == null ? null : new LinkedHashMap<>(user);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/Images/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            send(ex, name.isEmpty() || !data.getAsJsonObject("campaign").toString().contains(name) ? null : image(name), "image/png");
        } else if (path.startsWith(RI)) {
            String appKey = path.substring(RI.length());
            String token = null;
            synchronized (this) {
                received.add(new LinkedHashMap<>(Map.of("path", "RI", "apikey", appKey)));
                if (data.getAsJsonObject("apps").has(appKey)) {
                    token = UUID.randomUUID().toString();
                    tokens.put(token, appKey);
                }
            }
            if (token != null) {
                ex.getResponseHeaders().add(TOKEN_HEADER, token);
            }
            send(ex, String.valueOf(token != null).getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (path.startsWith(API) && "POST".equals(ex.getRequestMethod())) {
            String op = path.substring(API.length());
            JsonObject in = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject out;
            boolean known;
            synchronized (this) {
                Map<String, String> request = fields(in);
                request.put("path", op);
                received.add(request);
                String app = tokens.get(ex.getRequestHeaders().getFirst(TOKEN_HEADER));
                known = app != null && (!in.has("apikey") || app.equals(str(in, "apikey")));
                out = known ? answer(op, app, in) : result("message", "unknown token");
            }
            byte[] body = out == null ? null : out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(body == null ? 404 : known ? 200 : 401, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private JsonObject answer(String op, String app, JsonObject in) {
        String userkey = str(in, "userkey");
        Map<String, String> user = users.get(userkey);
        if (op.equals("getuser")) {
            if (userkey == null || userkey.isEmpty()) {
                return result("userkey", "null");
            }
            if (user == null) {
                user = new LinkedHashMap<>();
                user.put("userkey", userkey);
                user.put("app", app);
                user.put("code", userkey.substring(0, Math.min(8, userkey.length())));
                user.put("regdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                users.put(userkey, user);
            }
            copy(in, user, "deviceId", "EmailId", "DeviceModel", "OSVersion", "address", "city", "state", "country", "street", "isExistingUser", "Phone");
            Map<String, String> referrer = refer(user, str(in, "ReferrerKey"));
            JsonObject out = result("userkey", userkey);
            out.addProperty("hasReferrer", referrer != null ? "True" : "False");
            out.addProperty("customurl", user.get("code"));
            out.addProperty("ReferrerCode", referrer != null ? referrer.get("code") : "null");
            if (referrer != null) {
                out.addProperty("ProfileImage", or(referrer.get("ProfileImage")));
                out.addProperty("ReferrerName", or(referrer.get("AppUserName")));
                out.addProperty("UserMessage", str(data.getAsJsonObject("campaign"), "OfferDescription"));
                for (String key : new String[] {"RewardType", "FriendReward", "FriendRewardUnit", "FriendIncentiveDesc", "FriendRewardEvent", "WelcomeMessage", "OfferTitleColor", "OfferDescriptionColor", "CampaignBGColor"}) {
                    out.addProperty(key, str(referral, key));
                }
                out.addProperty("isExistingUser", user.getOrDefault("isExistingUser", "false"));
            }
            return out;
        }
        if (user == null || !app.equals(user.get("app"))) {
            return result("success", "false");
        }
        switch (op) {
            case "getcampaign": {
                JsonObject campaign = data.getAsJsonObject("campaign").deepCopy();
                campaign.addProperty("shortcode", user.get("code"));
                JsonObject current = result("campaignid", str(campaign, "CampaignId"));
                current.addProperty("growthhacktype", str(data, "campaignType"));
                JsonObject out = new JsonObject();
                out.add("currentcampaigns", array(current));
                out.add("campaigndata", array(campaign));
                out.addProperty("whitelabel", str(data.getAsJsonObject("apps").getAsJsonObject(app), "whitelabel"));
                return out;
            }
            case "saveconversionevent": {
                // the referred friend's reward event rewards the friend and credits the referrer, once
                JsonElement friend = JsonNull.INSTANCE;
                Map<String, String> referrer = users.get(user.get("referrer"));
                if (referrer != null && !user.containsKey("rewarded") && str(referral, "FriendRewardEvent").equalsIgnoreCase(str(in, "eventName"))) {
                    user.put("rewarded", "true");
                    Map<String, String> reward = reward(userkey, str(referral, "FriendReward"));
                    reward(referrer.get("userkey"), str(referral, "ReferrerReward"));
                    JsonObject f = result("rewardid", reward.get("rewardid"));
                    f.addProperty("reward", reward.get("reward"));
                    f.addProperty("unit", reward.get("unit"));
                    friend = f;
                }
                JsonObject out = result("success", "true");
                out.add("friend", friend);
                return out;
            }
            case "recordimpressionsclicks": {
                boolean click = "true".equals(str(in, "click"));
                String statsId = click && in.has("CampaignStatsId") ? str(in, "CampaignStatsId") : "S" + nextId++;
                String counter = click ? "clicks" : "impressions";
                user.put(counter, String.valueOf(Integer.parseInt(user.getOrDefault(counter, "0")) + 1));
                if (click) {
                    clicks.put(statsId, userkey);
                }
                return result("statsid", statsId);
            }
            case "setclickid": {
                user.put("clickid", str(in, "ReferrerKey"));
                Map<String, String> referrer = refer(user, str(in, "ReferrerKey"));
                return result("ReferrerCode", referrer != null ? referrer.get("code") : "null");
            }
            case "updateuserlocationinfo":
                copy(in, user, "address", "city", "state", "country", "street");
                return result("success", "true");
            case "recordappuserstats":
                copy(in, user, "devicename", "osversion", "applicationversion", "devicewidth", "deviceheight", "networktype", "recordeddatetime", "advid");
                user.put("stats", String.valueOf(Integer.parseInt(user.getOrDefault("stats", "0")) + 1));
                return result("success", "true");
            case "updateappuserinfo":
                copy(in, user, "EmailId", "ProfileImage", "UserIdInstore", "address", "city", "state", "country", "isExistingUser", "Phone", "pushDeviceToken");
                if (in.has("AppUserName")) {
                    user.put("AppUserName", URLDecoder.decode(str(in, "AppUserName"), StandardCharsets.UTF_8));
                }
                return result("success", "true");
            case "getuserdata": {
                int total = 0;
                int claimed = 0;
                for (Map<String, String> r : rewards.getOrDefault(userkey, List.of())) {
                    total += Integer.parseInt(r.get("reward"));
                    claimed += "redeemed".equals(r.get("state")) ? Integer.parseInt(r.get("reward")) : 0;
                }
                JsonArray friends = new JsonArray();
                int pending = 0;
                for (Map<String, String> u : users.values()) {
                    if (userkey.equals(u.get("referrer"))) {
                        JsonObject f = result("name", or(u.get("AppUserName")));
                        f.addProperty("emailid", or(u.get("EmailId")));
                        f.addProperty("profileimage", or(u.get("ProfileImage")));
                        f.addProperty("regdate", u.get("regdate"));
                        friends.add(f);
                        pending += u.containsKey("rewarded") ? 0 : Integer.parseInt(str(referral, "ReferrerReward"));
                    }
                }
                JsonObject points = result("total", String.valueOf(total));
                points.addProperty("pending", String.valueOf(pending));
                points.addProperty("claimed", String.valueOf(claimed));
                points.addProperty("toredeem", String.valueOf(total - claimed));
                points.addProperty("rewardtype", str(referral, "FriendRewardUnit"));
                JsonObject out = new JsonObject();
                out.add("userpoints", array(points));
                out.add("referredusers", friends);
                return out;
            }
            case "getuserpoints": {
                int points = 0;
                for (Map<String, String> r : rewards.getOrDefault(userkey, List.of())) {
                    points += "redeemed".equals(r.get("state")) ? 0 : Integer.parseInt(r.get("reward"));
                }
                return result("message", points + " " + str(referral, "FriendRewardUnit"));
            }
            case "campaignterms": {
                JsonObject campaign = data.getAsJsonObject("campaign");
                return result("message", str(campaign, "CampaignId").equals(str(in, "campaignid")) ? str(campaign, "CampaignTerms") : "null");
            }
            case "setcustomurl": {
                String tag = str(in, "customUrlTag");
                for (Map<String, String> u : users.values()) {
                    if (tag == null || tag.isEmpty() || u != user && tag.equals(u.get("code"))) {
                        return result("success", "false");
                    }
                }
                user.put("code", tag);
                return result("success", "true");
            }
            case "debugregister":
                if (!in.has("deviceId")) {
                    return result("success", "false");
                }
                user.put("debugDevice", str(in, "deviceId"));
                return result("success", "true");
            case "getusercoupons": {
                JsonArray list = new JsonArray();
                for (Map<String, String> c : coupons.getOrDefault(userkey, List.of())) {
                    JsonObject coupon = new JsonObject();
                    c.forEach(coupon::addProperty);
                    list.add(coupon);
                }
                JsonObject out = new JsonObject();
                out.add("coupons", list.size() == 0 ? JsonNull.INSTANCE : list);
                return out;
            }
            case "redeemrewards":
            case "updaterewardstate": {
                boolean all = in.has("rewards");
                for (JsonElement e : all ? in.getAsJsonArray("rewards") : new JsonArray()) {
                    Map<String, String> reward = findReward(userkey, str(e.getAsJsonObject(), "rewardid"));
                    boolean redeem = op.equals("redeemrewards");
                    if (reward == null || redeem && "redeemed".equals(reward.get("state"))) {
                        all = false;
                    } else if (redeem) {
                        reward.put("state", "redeemed");
                        Map<String, String> coupon = new LinkedHashMap<>();
                        coupon.put("campaignID", reward.get("campaignid"));
                        coupon.put("campaignName", URLDecoder.decode(str(data.getAsJsonObject("campaign"), "CampaignName"), StandardCharsets.UTF_8));
                        coupon.put("couponCode", "C" + reward.get("rewardid"));
                        coupon.put("couponUnit", reward.get("unit"));
                        coupon.put("couponExpiry", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000)));
                        coupon.put("couponValue", reward.get("reward"));
                        coupons.computeIfAbsent(userkey, k -> new ArrayList<>()).add(coupon);
                    } else if (e.getAsJsonObject().has("state")) {
                        reward.put("state", str(e.getAsJsonObject(), "state"));
                    }
                }
                return result("success", String.valueOf(all));
            }
            case "getuserrewards": {
                JsonArray list = new JsonArray();
                for (Map<String, String> r : rewards.getOrDefault(userkey, List.of())) {
                    JsonObject reward = new JsonObject();
                    r.forEach(reward::addProperty);
                    list.add(reward);
                }
                JsonObject out = new JsonObject();
                out.add("rewards", list);
                return out;
            }
            case "recordsocialactions":
                return result("success", "true");
            default:
                return null;
        }
    }

    // Marks the user as referred by whoever made the click (not the user itself); returns that referrer or null.
    private Map<String, String> refer(Map<String, String> user, String clickId) {
        Map<String, String> referrer = users.get(user.containsKey("referrer") ? user.get("referrer") : clicks.get(clickId));
        if (referrer == null || referrer == user) {
            return null;
        }
        user.put("referrer", referrer.get("userkey"));
        return referrer;
    }

    private Map<String, String> reward(String userkey, String amount) {
        Map<String, String> reward = new LinkedHashMap<>();
        reward.put("rewardid", "R" + nextId++);
        reward.put("campaignid", str(data.getAsJsonObject("campaign"), "CampaignId"));
        reward.put("reward", amount);
        reward.put("unit", str(referral, "FriendRewardUnit"));
        reward.put("state", "new");
        rewards.computeIfAbsent(userkey, k -> new ArrayList<>()).add(reward);
        return reward;
    }

    private Map<String, String> findReward(String userkey, String rewardId) {
        for (Map<String, String> r : rewards.getOrDefault(userkey, List.of())) {
            if (r.get("rewardid").equals(rewardId)) {
                return r;
            }
        }
        return null;
    }

    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void copy(JsonObject in, Map<String, String> user, String... keys) {
        for (String key : keys) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                user.put(key, str(in, key));
            }
        }
    }

    private static Map<String, String> fields(JsonObject in) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String or(String value) {
        return value == null ? "null" : value;
    }

    private static JsonObject result(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
