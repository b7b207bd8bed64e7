// Stands in for the app's backend: stories, their feed, viewers and highlights (current and legacy hosts).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.Backend.Fail;
import server.Backend.Req;

/** Every path on the story hosts (story.*, stories.*). */
class Stories implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String op = r.op();
        switch (op) {
            case "feed": {
                List<JsonObject> users = new ArrayList<>();
                JsonObject me = r.me();
                for (JsonObject u : Backend.where("users", null, null))
                    if (!active(u).isEmpty() && (u == me || Backend.has(u, "_followers", me.get("hid").getAsString())))
                        users.add(feedUser(u, r));
                for (JsonObject ad : Backend.where("story_ads", null, null)) // sponsored entries at their places
                    users.add(Math.min(ad.get("_position").getAsInt(), users.size()), ad);
                JsonObject o = new JsonObject();
                o.add("users", Backend.views(users, r));
                return o;
            }
            case "me": {
                JsonObject o = new JsonObject();
                JsonObject me = r.me();
                JsonObject u = feedUser(me, r);
                u.addProperty("has_stories", !active(me).isEmpty());
                o.add("user", u);
                return o;
            }
            case "user":
                if (r.seg(3).equals("sponsored")) {
                    JsonObject o = new JsonObject();
                    o.add("stories", Backend.need("story_ads", "id", r.seg(1)).getAsJsonArray("_stories").deepCopy());
                    return o;
                }
                return user(r, Backend.need("users", "id", r.seg(1)));
            case "create":
                return create(r);
            case "delete": {
                JsonObject s = Backend.need("stories", "id", r.need("story_id"));
                if (!s.get("_user").getAsString().equals(r.meHid()))
                    throw new Fail(403, "این استوری متعلق به شما نیست.");
                Backend.table("stories").remove(s);
                JsonObject o = Backend.ok("استوری حذف شد.");
                o.addProperty("has_stories", !active(r.me()).isEmpty());
                return o;
            }
            case "colors-list":
            case "stickers-list": {
                JsonObject o = new JsonObject();
                o.addProperty("version", 1);
                String field = op.substring(0, op.indexOf('-'));
                o.add(field, Backend.db.getAsJsonObject("configs").get(field).deepCopy());
                return o;
            }
            case "suggest-places": {
                JsonArray places = new JsonArray();
                String q = r.param("q") == null ? "" : r.param("q");
                for (JsonElement p : Backend.db.getAsJsonObject("configs").getAsJsonArray("places"))
                    if (p.getAsJsonObject().get("title").getAsString().contains(q))
                        places.add(p.deepCopy());
                JsonObject o = new JsonObject();
                o.add("places", places);
                return o;
            }
            case "mark-seen":
            case "report": {
                JsonObject me = r.user();
                String who = me != null ? me.get("hid").getAsString() : r.param("user_hid");
                for (JsonElement e : JsonParser.parseString(r.need("stories")).getAsJsonArray()) {
                    JsonObject s = Backend.find("stories", "id", e.getAsJsonObject().get("id").getAsString());
                    if (s != null && who != null)
                        Backend.toggle(s, op.equals("report") ? "_reports" : "_seen", who, true);
                }
                return Backend.ok();
            }
            case "viewers": {
                JsonObject s = Backend.need("stories", "id", r.seg(2));
                List<JsonObject> users = new ArrayList<>();
                for (JsonElement hid : s.getAsJsonArray("_seen"))
                    users.add(Backend.find("users", "hid", hid.getAsString()));
                return Backend.page(r, "users", Users.userItems(users, r));
            }
            default:
                return null;
        }
    }

    /** /user/{id}: stories (legacy), /stories/{active|all|highlight/{h}}, /highlight(s). */
    private static JsonObject user(Req r, JsonObject u) {
        String what = r.seg(2);
        String sub = r.seg(3);
        List<JsonObject> list = new ArrayList<>();
        if (what.isEmpty() || sub.equals("active")) {
            list = active(u);
        } else if (sub.equals("all")) {
            list = Backend.where("stories", "_user", u.get("hid").getAsString());
        } else if (sub.equals("highlight")) {
            for (JsonElement id : highlight(u, r.seg(4)).getAsJsonArray("_stories"))
                list.add(Backend.find("stories", "id", id.getAsString()));
            list.remove(null);
        } else if (what.equals("highlights")) {
            JsonArray out = new JsonArray();
            for (JsonObject h : Backend.where("highlights", "_user", u.get("hid").getAsString())) {
                JsonObject v = Backend.view(h, r);
                v.addProperty("is_empty", h.getAsJsonArray("_stories").size() == 0);
                v.addProperty("has_story", h.getAsJsonArray("_stories").size() > 0);
                out.add(v);
            }
            JsonObject o = new JsonObject();
            o.add("highlights", out);
            return o;
        } else if (what.equals("highlight")) {
            return editHighlight(r, u);
        } else {
            return null;
        }
        JsonObject page = Backend.page(r, "stories", list);
        String hl = r.param("highlight_id");
        for (JsonElement e : page.getAsJsonArray("stories")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject stored = Backend.find("stories", "id", s.get("id").getAsString());
            JsonObject me = r.user();
            s.addProperty("user_id", u.get("id").getAsString());
            s.addProperty("unseen", me == null || !Backend.has(stored, "_seen", me.get("hid").getAsString()));
            s.addProperty("show_more", 1); // the story's menu: report, or delete and highlight on one's own
            if (me != null && me.equals(u)) {
                JsonObject viewers = new JsonObject();
                JsonArray seen = new JsonArray();
                for (JsonElement hid : stored.getAsJsonArray("_seen"))
                    seen.add(Backend.mini(hid.getAsString()));
                viewers.addProperty("count", seen.size());
                viewers.add("users", seen);
                s.add("viewers", viewers);
            }
            if (hl != null)
                s.addProperty("in_highlight", Backend.has(highlight(u, hl), "_stories", s.get("id").getAsString()));
        }
        return page;
    }

    private static JsonObject editHighlight(Req r, JsonObject u) {
        if (!u.get("hid").getAsString().equals(r.meHid()))
            throw new Fail(403, "این هایلایت متعلق به شما نیست.");
        String id = r.seg(3);
        if (id.isEmpty()) {
            JsonObject h = new JsonObject();
            h.addProperty("id", Backend.newId());
            h.addProperty("name", r.need("name"));
            h.add("_user", u.get("hid"));
            h.add("_stories", new JsonArray());
            Backend.table("highlights").add(h);
            return Backend.ok("هایلایت ساخته شد.");
        }
        JsonObject h = highlight(u, id);
        if (r.method.equals("POST") && r.params.isEmpty()) {
            Backend.table("highlights").remove(h);
            return Backend.ok("هایلایت حذف شد.");
        }
        if (r.param("name") != null)
            h.addProperty("name", r.param("name"));
        if (r.param("stories") != null) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.param("stories")).getAsJsonArray())
                ids.add(e.getAsString());
            h.add("_stories", ids);
            if (ids.size() > 0)
                h.add("pic_url", Backend.need("stories", "id", ids.get(0).getAsString()).getAsJsonObject("pic").get("url_thumb"));
        }
        return Backend.ok("هایلایت ذخیره شد.");
    }

    private static JsonObject highlight(JsonObject u, String id) {
        JsonObject h = Backend.need("highlights", "id", id);
        if (!h.get("_user").equals(u.get("hid")))
            throw new Fail(404, "not found");
        return h;
    }

    /** The user's stories of the last day. */
    private static List<JsonObject> active(JsonObject u) {
        List<JsonObject> list = Backend.where("stories", "_user", u.get("hid").getAsString());
        list.removeIf(s -> s.get("created_at").getAsLong() < Backend.now() - 86400);
        return list;
    }

    private static JsonObject feedUser(JsonObject u, Req r) {
        JsonObject me = r.user();
        boolean unseen = false;
        for (JsonObject s : active(u))
            unseen |= me == null || !Backend.has(s, "_seen", me.get("hid").getAsString());
        JsonObject f = Backend.mini(u.get("hid").getAsString());
        f.addProperty("unseen", unseen);
        f.addProperty("feed_type", 1);
        return f;
    }

    private static JsonObject create(Req r) {
        JsonObject me = r.me();
        byte[] image = r.files.get("image");
        if (image == null)
            throw new Fail(400, "تصویری فرستاده نشد.");
        String url = Backend.store(image, "story.png");
        JsonObject s = new JsonObject();
        s.addProperty("id", Backend.newId());
        s.addProperty("duration", 5000);
        JsonObject pic = new JsonObject();
        pic.addProperty("url", url);
        pic.addProperty("url_thumb", url);
        s.add("pic", pic);
        s.add("on_screen_items", JsonParser.parseString(r.param("on_screen_items") == null ? "[]" : r.param("on_screen_items")));
        s.add("clickables", clickables(r.param("clickables")));
        s.add("screen", JsonParser.parseString(r.param("screen") == null ? "{\"width\":1080,\"height\":1920}" : r.param("screen")));
        s.addProperty("created_at", Backend.now());
        s.add("_user", me.get("hid"));
        s.add("_seen", new JsonArray());
        Backend.table("stories").add(s);
        return Backend.ok("استوری فرستاده شد.");
    }

    /**
     * The editor sends each clickable as its text (a #tag, an @user or a place's title), its points and,
     * for a place, the place; the viewer reads its kind (1 tag, 2 user, 4 place) and what it links to.
     */
    private static JsonArray clickables(String sent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(sent == null ? "[]" : sent).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            String text = Backend.str(c, "text");
            o.add("points", c.get("points"));
            if (c.has("place")) {
                JsonObject place = c.getAsJsonObject("place"), link = new JsonObject();
                link.addProperty("title", Backend.str(place, "title"));
                link.addProperty("url", "geo:" + Backend.str(place, "lat") + "," + Backend.str(place, "lon"));
                if (place.has("pic"))
                    link.add("pic", place.get("pic"));
                o.addProperty("type", 4);
                o.addProperty("text", link.get("title").getAsString());
                o.add("place", link);
            } else if (text.length() > 1 && (text.startsWith("#") || text.startsWith("@"))) {
                o.addProperty("type", text.startsWith("#") ? 1 : 2);
                o.addProperty("text", text.substring(1));
                JsonObject u = Backend.find("users", "username", text.substring(1));
                if (text.startsWith("@") && u != null)
                    o.add("user", Backend.mini(u.get("hid").getAsString()));
            } else {
                continue;
            }
            out.add(o);
        }
        return out;
    }
}
