package server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/** What the ad servers' stand-in has stored of the requests it got: "METHOD path", oldest first. */
public final class AdEvents {
    private AdEvents() {
    }

    public static synchronized List<String> all() {
        List<String> events = new ArrayList<>();
        for (JsonElement e : Backend.table("ad_events"))
            events.add(e.getAsJsonObject().get("method").getAsString() + " " + e.getAsJsonObject().get("path").getAsString());
        return events;
    }
}
