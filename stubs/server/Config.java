// Stands in for the app's backend: app configs, tabs, home page items, ads config, version checks.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import server.Backend.Req;

/** Paths under /v1/config, /v1/analytics and /310/op. */
class Config implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        switch (r.op()) {
            case "general": {
                // the offline tables' counters: the app syncs a table whose counter is above its own
                JsonObject o = Backend.config("general");
                JsonObject configs = o.getAsJsonObject("configs");
                configs.addProperty("s_sclv", Recipes.version("categories"));
                configs.addProperty("s_srua", Recipes.version("recipes"));
                configs.addProperty("s_siua", Recipes.version("ingredients"));
                return o;
            }
            case "general-info":
                return Backend.config("general_info");
            case "ads": {
                JsonObject o = Backend.config("ads");
                o.addProperty("updated_at", Backend.now());
                return o;
            }
            case "tabs": {
                JsonObject tabs = Backend.db.getAsJsonObject("configs").getAsJsonObject("tabs");
                return tabs.has(r.seg(1)) ? tabs.getAsJsonObject(r.seg(1)).deepCopy() : null;
            }
            case "home-items":
            case "article-items":
                return items(Backend.config(r.op().replace('-', '_')), r);
            case "last-version-code": {
                JsonObject o = Backend.ok();
                o.addProperty("vc", 353);
                return o;
            }
            case "check-update": {
                JsonObject result = new JsonObject();
                result.addProperty("vc", 353);
                JsonObject o = Backend.ok();
                o.add("result", result);
                return o;
            }
            case "log-installs":
            case "check-url":
            case "contact-us":
            case "update-fcm-id":
                return Backend.ok();
            case "get-notif":
            case "clear-notifications":
                return Messages.legacyNotifications(r);
            default:
                return null;
        }
    }

    /** Fills each area's "source" (e.g. "recipes" or "articles") with the newest stored items. */
    private static JsonObject items(JsonObject page, Req r) {
        for (JsonElement e : page.getAsJsonArray("items")) {
            JsonObject area = e.getAsJsonObject();
            if (!area.has("source"))
                continue;
            String table = area.remove("source").getAsString();
            List<JsonObject> all = Backend.where(table, null, null);
            java.util.Collections.reverse(all);
            JsonArray items = Backend.views(all.subList(0, Math.min(10, all.size())), r);
            area.add(table, items);
        }
        return page;
    }
}
