package com.quadavio.testing;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Reads back the batches the stand-in event-log collector received. */
public final class Collector {

    /** The batches of appId (null: of every app) received so far, in order. */
    public static List<JSONObject> batches(String appId) throws Exception {
        JSONArray all = new JSONArray(StandIn.call("GET", "http://" + StandIn.ip() + ":8080/standin/eventlog/batches", null));
        List<JSONObject> batches = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (appId == null || appId.equals(all.getJSONObject(i).getString("app_id"))) batches.add(all.getJSONObject(i));
        }
        return batches;
    }

    /** The events of the batches, in order. */
    public static List<JSONObject> events(List<JSONObject> batches) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject batch : batches) {
            JSONArray array = batch.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) events.add(array.getJSONObject(i));
        }
        return events;
    }

    /** Waits up to 25 s (two batch intervals), idling the main looper, until the batches of appId pass. */
    public static List<JSONObject> await(String appId, Predicate<List<JSONObject>> until) throws Exception {
        List<JSONObject> batches = batches(appId);
        for (int i = 0; i < 250 && !until.test(batches); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            batches = batches(appId);
        }
        return batches;
    }
}
