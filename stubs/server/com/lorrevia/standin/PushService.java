package com.lorrevia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the push library's service, http://push.service.example/v2/...: every call is a JSON POST carrying
 * app_id and unique_id (the device). device/add stores the device's push token; report/add stores a batch of
 * tracked events (viewsInfo), refusing a batch with an event that has no name; inapp/sync answers the campaigns and
 * the smart-trigger event names, inapp/event the campaign a tracked event triggers, inapp/firstrun the first-run
 * campaign; geofence/fetch the geofences near lat/lng; geofence/hit records a transition of a known fence.
 * Success is 200 with {"result":"OK","status":"success"}; a refusal 400 with "fail". In memory; campaigns and
 * geofences come from stubs/server/push-data.json.
 */
public final class PushService implements HttpHandler {
    private static final String API = "/v2/";

    private final JsonObject data;
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> hits = new ArrayList<>();

    public PushService() {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/push-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/push-data.json", e);
        }
    }

    /** The push token each device (unique_id) registered last. */
    public synchronized Map<String, String> devices() {
        return new LinkedHashMap<>(tokens);
    }

    /** The attributes of the reported events with this name, as JSON strings, in the order they arrived. */
    public synchronized List<String> events(String name) {
        List<String> list = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(name + " ")) {
                list.add(event.substring(name.length() + 1));
            }
        }
        return list;
    }

    /** Geofence transitions reported, as "geoId transitionType". */
    public synchronized List<String> geofenceHits() {
        return new ArrayList<>(hits);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject out = null;
        if (path.startsWith(API) && "POST".equals(ex.getRequestMethod())) {
            JsonObject in = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                out = answer(path.substring(API.length()), in);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        boolean ok = !out.has("error");
        out.addProperty("result", ok ? "OK" : "FAIL");
        out.addProperty("status", ok ? "success" : "fail");
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(ok ? 200 : 400, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonObject answer(String op, JsonObject in) {
        JsonObject out = new JsonObject();
        String device = str(in, "unique_id");
        if (device.isEmpty()) {
            return error("no unique_id");
        }
        switch (op) {
            case "device/add":
                if (str(in, "push_id").isEmpty()) {
                    return error("no push_id");
                }
                tokens.put(device, str(in, "push_id"));
                return out;
            case "report/add":
                JsonArray views = in.has("viewsInfo") ? in.getAsJsonArray("viewsInfo") : new JsonArray();
                if (views.size() == 0 || !in.has("viewsCount") || in.get("viewsCount").getAsInt() != views.size()) {
                    return error("viewsCount does not match viewsInfo");
                }
                List<String> batch = new ArrayList<>();
                for (JsonElement view : views) {
                    String name = str(view.getAsJsonObject(), "event");
                    if (name.isEmpty()) {
                        return error("event without a name");
                    }
                    JsonElement attributes = view.getAsJsonObject().get("attributes");
                    batch.add(name + " " + (attributes == null ? "{}" : attributes.toString()));
                }
                events.addAll(batch);
                out.addProperty("stored", batch.size());
                return out;
            case "inapp/sync":
                JsonArray campaigns = new JsonArray();
                JsonArray triggers = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("campaigns")) {
                    JsonObject campaign = c.getAsJsonObject();
                    if (campaign.has("trigger")) {
                        triggers.add(campaign.getAsJsonObject("trigger").get("event"));
                    } else if (!campaign.has("first_run")) {
                        campaigns.add(campaign);
                    }
                }
                out.add("campaignsInfo", campaigns);
                out.add("eventsInfo", triggers);
                return out;
            case "inapp/event":
                JsonObject event = in.has("event") ? in.getAsJsonObject("event") : new JsonObject();
                JsonObject attributes = event.has("attributes") ? event.getAsJsonObject("attributes") : new JsonObject();
                out.add("campaignsInfo", matching(c -> c.has("trigger")
                        && str(c.getAsJsonObject("trigger"), "event").equals(str(event, "event"))
                        && attributes.has(str(c.getAsJsonObject("trigger"), "attribute"))));
                return out;
            case "inapp/firstrun":
                out.add("campaignsInfo", matching(c -> c.has("first_run")));
                return out;
            case "geofence/fetch":
                if (!in.has("lat") || !in.has("lng")) {
                    return error("no lat/lng");
                }
                double lat = in.get("lat").getAsDouble();
                double lng = in.get("lng").getAsDouble();
                JsonArray fences = new JsonArray();
                for (JsonElement f : data.getAsJsonArray("geofences")) {
                    JsonObject fence = f.getAsJsonObject();
                    if (meters(lat, lng, fence.get("lat").getAsDouble(), fence.get("lng").getAsDouble()) <= data.get("geofence_search_radius_m").getAsDouble()) {
                        fences.add(fence);
                    }
                }
                out.add("fencesInfo", fences);
                return out;
            case "geofence/hit":
                String geoId = str(in, "geoId");
                if (matchingFence(geoId) == null) {
                    return error("unknown geofence");
                }
                hits.add(geoId + " " + str(in, "transitionType"));
                return out;
            default:
                return null;
        }
    }

    private JsonArray matching(Predicate<JsonObject> test) {
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("campaigns")) {
            if (test.test(c.getAsJsonObject())) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject matchingFence(String geoId) {
        for (JsonElement f : data.getAsJsonArray("geofences")) {
            if (str(f.getAsJsonObject(), "geoId").equals(geoId)) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
