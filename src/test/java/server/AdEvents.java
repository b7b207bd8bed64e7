package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** What the ad servers' stand-in has stored of the requests it got: "METHOD path", oldest first. */
public final class AdEvents {
    private AdEvents() {
    }

    public static synchronized List<String> all() {
        List<String> events = new ArrayList<>();
        // read through the running stand-in, which another test class's class loader may have started
        @SuppressWarnings("unchecked")
        Function<String, String> table = (Function<String, String>) System.getProperties().get("server.Backend.table");
        for (JsonElement e : JsonParser.parseString(table.apply("ad_events")).getAsJsonArray())
            events.add(e.getAsJsonObject().get("method").getAsString() + " " + e.getAsJsonObject().get("path").getAsString());
        return events;
    }
}
