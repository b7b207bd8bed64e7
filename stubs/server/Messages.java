// Stands in for the app's backend: announcements/messages, notifications and FCM tokens.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.Backend.Req;

/** Paths under /v1/messages, /v1/notifications, /v1/fcm and /310/messages. */
class Messages implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String group = r.path.contains("/notifications") ? "notifications" : r.path.contains("/fcm/") ? "fcm" : "messages";
        String op = r.op();
        if (group.equals("fcm")) {
            JsonObject me = r.user();
            if (me != null && r.param("fcm_token") != null)
                me.addProperty("_fcm", op.equals("add") ? r.param("fcm_token") : "");
            return Backend.ok();
        }
        if (group.equals("notifications")) {
            List<JsonObject> mine = Backend.where("notifications", "_to", r.meHid());
            if (op.equals("summary")) {
                JsonArray summaries = new JsonArray();
                for (JsonObject n : mine)
                    if (n.get("is_seen").getAsInt() == 0) {
                        JsonObject s = new JsonObject();
                        String kind = n.get("_legacy").getAsString();
                        s.addProperty("type", kind.startsWith("like") ? 1 : kind.equals("follow") ? 5 : kind.contains("reply") ? 3 : 2);
                        s.addProperty("title", "آشپزی");
                        s.add("text", n.get("content"));
                        s.add("ticker", n.get("content"));
                        summaries.add(s);
                    }
                JsonObject o = new JsonObject();
                o.add("notification_summaries", summaries);
                return o;
            }
            JsonObject page = Backend.page(r, "notifications", mine);
            mine.forEach(n -> n.addProperty("is_seen", 1));
            return page;
        }
        boolean personal = op.startsWith("personal") || op.equals("get-personal");
        List<JsonObject> list = new ArrayList<>();
        JsonObject me = personal ? r.user() : null;
        for (JsonObject m : Backend.where("messages", "_kind", personal ? "personal" : "public"))
            if (!personal || me != null && m.get("_to").getAsString().equals(me.get("hid").getAsString()))
                list.add(m);
        if (op.startsWith("get-") || op.endsWith("-by-id")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(r.need("ids")).getAsJsonArray())
                ids.add(id.getAsString());
            list.removeIf(m -> !ids.contains(m.get("id").getAsString()));
            JsonObject o = new JsonObject();
            o.add("messages", Backend.views(list, r));
            return o;
        }
        if (op.endsWith("-ids")) {
            JsonArray ids = new JsonArray();
            for (JsonObject m : list) {
                JsonObject id = new JsonObject();
                id.add("id", m.get("id"));
                ids.add(id);
            }
            JsonObject o = new JsonObject();
            o.add("messages", ids);
            return o;
        }
        return null;
    }

    /** Legacy get-notif (unseen counts per kind) and clear-notifications (marks them seen). */
    static JsonObject legacyNotifications(Req r) {
        List<JsonObject> mine = Backend.where("notifications", "_to", r.meHid());
        if (r.op().equals("clear-notifications")) {
            mine.forEach(n -> n.addProperty("is_seen", 1));
            return Backend.ok("اعلان ها پاک شد.");
        }
        String[] kinds = {"like_recipe", "like_pic", "comment_recipe", "comment_pic", "comment_reply_recipe", "comment_reply_pic", "follow", "comment_reply_article"};
        JsonObject notifs = new JsonObject();
        for (String kind : kinds) {
            int n = 0;
            for (JsonObject o : mine)
                if (o.get("is_seen").getAsInt() == 0 && kind.equals(o.has("_legacy") ? o.get("_legacy").getAsString() : ""))
                    n++;
            JsonObject k = new JsonObject();
            k.addProperty("message", n + " مورد تازه");
            k.addProperty("num", n);
            notifs.add(kind, k);
        }
        JsonObject o = new JsonObject();
        o.add("notifs", notifs);
        return o;
    }

    /**
     * Stores a notification for user to about actor's deed on a subject (1 recipe, 2 picture,
     * 3 article, 4 user); legacy is its kind in the legacy summary. A follow (4) ends with a
     * follow-back button (subject_type 3), any other deed with its item's picture (subject_type 2).
     */
    static void notify(String to, JsonObject actor, String content, int subject, String itemId, String picUrl, String legacy) {
        if (to.equals(actor.get("hid").getAsString()))
            return;
        JsonObject n = new JsonObject();
        n.addProperty("id", Integer.parseInt(Backend.newId()));
        n.addProperty("occurred_at", Backend.now());
        n.addProperty("content", content);
        n.addProperty("is_seen", 0);
        JsonArray actors = new JsonArray();
        JsonObject a = new JsonObject();
        a.addProperty("type", 2);
        a.add("name", actor.get("name"));
        a.add("pic_url", actor.get("pic_url"));
        a.add("id", actor.get("id"));
        actors.add(a);
        n.add("actors", actors);
        n.addProperty("subject_type", subject == 4 ? 3 : 2);
        JsonObject item = new JsonObject();
        item.addProperty("type", subject);
        item.addProperty("pic_url", picUrl);
        item.addProperty("id", itemId);
        n.add("item", item);
        n.addProperty("is_actor_followed", Backend.has(actor, "_followers", to));
        n.addProperty("_to", to);
        n.addProperty("_legacy", legacy);
        Backend.table("notifications").add(n);
    }
}
