/*
 * Stand-in for TASDK, the game's wrapper of the ThinkingAnalytics tracker
 * (cn.thinkingdata.android ThinkingAnalyticsSDK), which no registry serves. It has only the members
 * the bridge calls and does the tracker's own work in memory: the logged-in account id, the events
 * in the order they were tracked (each with the account id at that time and a copy of its
 * properties), and the user properties (user_set overwrites, user_setOnce keeps the first value).
 */
package com.ZenraRio.AllSdk.Implement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TASDK {

    /** One tracked event. */
    public static final class Event {
        public final String name;
        public final String accountId;
        public final long time;
        public final JSONObject properties;

        Event(String name, String accountId, long time, JSONObject properties) {
            this.name = name;
            this.accountId = accountId;
            this.time = time;
            this.properties = properties;
        }
    }

    private static TASDK instance;

    private String accountId = "";
    private final List<Event> events = new ArrayList<>();
    private final JSONObject userProperties = new JSONObject();

    public static synchronized TASDK GetInstance() {
        if (instance == null) instance = new TASDK();
        return instance;
    }

    /** Events tracked from now on carry this account id; an empty one is ignored. */
    public synchronized void login(String accountId) {
        if (accountId != null && !accountId.isEmpty()) this.accountId = accountId;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        if (eventName == null || eventName.isEmpty()) return;
        events.add(new Event(eventName, accountId, System.currentTimeMillis(), copy(properties)));
    }

    public synchronized void user_set(JSONObject properties) {
        put(properties, true);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        put(properties, false);
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized JSONObject getUserProperties() {
        return copy(userProperties);
    }

    private void put(JSONObject properties, boolean overwrite) {
        if (properties == null) return;
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!overwrite && userProperties.has(key)) continue;
            try {
                userProperties.put(key, properties.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return source == null ? new JSONObject() : new JSONObject(source.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
