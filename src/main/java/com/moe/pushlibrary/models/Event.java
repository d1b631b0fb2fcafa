/*
 * Wraps one tracked event as its JSON text. The two-argument constructor builds that text with
 * ConfigUtils.buildEventJson, and the other constructor reads the event name back out of it.
 */
package com.moe.pushlibrary.models;

import com.moe.pushlibrary.reflection.ConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event: its name and the JSON that ConfigUtils.buildEventJson made of it.
 */
public class Event {
    public long id;
    public String eventName;
    public String details;

    public Event(String eventJson) {
        details = eventJson;
        try {
            eventName = new JSONObject(eventJson).getString("event");
        } catch (JSONException e) {
            // Unparseable JSON or a missing "event" key leaves the name empty, while details still
            // keeps the raw text.
            eventName = "";
        }
    }

    public Event(String action, JSONObject attributes) {
        this(ConfigUtils.buildEventJson(action, attributes));
    }
}
