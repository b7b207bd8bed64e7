// Stands in for the app's backend: recipes, categories and ingredients (v1 and legacy 310).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.Backend.Fail;
import server.Backend.Req;

/** Paths under /v1/recipe, /v1/cats, /v1/ingredient and /310/recipe. */
class Recipes implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String group = r.path.contains("/cats/") ? "cats" : r.path.contains("/ingredient/") ? "ingredient" : "recipe";
        String op = r.op();
        String arg = r.seg(1);
        if (group.equals("cats")) {
            JsonObject o = new JsonObject();
            o.add("categories", Backend.views(Backend.where("categories", null, null), r));
            o.addProperty("updated_at", version("categories"));
            return o;
        }
        if (group.equals("ingredient")) {
            if (op.equals("sync")) {
                JsonObject o = new JsonObject();
                List<JsonObject> changed = since("ingredients", r);
                o.add("ingredients", Backend.views(changed, r));
                return cursor(o, "ingredients", changed);
            }
            if (op.equals("search-for-suggestions"))
                return suggestions("ingredients", arg, "img_thumb", r);
            return null;
        }
        switch (op) {
            case "get": {
                JsonObject rec = Backend.need("recipes", "hid", arg);
                JsonObject o = new JsonObject();
                o.add("recipe", Backend.view(rec, r));
                o.add("user", Backend.mini(rec.get("_user").getAsString()));
                o.add("ingredients", rec.get("_ingredients").deepCopy());
                JsonArray cats = new JsonArray();
                for (JsonElement id : rec.getAsJsonArray("_cats")) {
                    JsonObject c = Backend.find("categories", "id", id.getAsString());
                    if (c != null)
                        cats.add(c.deepCopy());
                }
                o.add("cats", cats);
                return o;
            }
            case "info": {
                JsonObject rec = Backend.need("recipes", "hid", arg);
                JsonObject v = Backend.view(rec, r);
                int stars = 0, starNum = 0;
                for (JsonObject c : Backend.where("comments", "_on", "recipe:" + arg))
                    if (c.has("star")) {
                        stars += c.get("star").getAsInt();
                        starNum++;
                    }
                JsonObject info = new JsonObject();
                info.add("is_liked", v.get("is_liked"));
                info.add("like_num", v.get("like_num"));
                info.addProperty("star_avg", starNum == 0 ? 0 : (double) stars / starNum);
                info.addProperty("star_num", starNum);
                info.add("updated_at", rec.get("updated_at"));
                JsonObject o = new JsonObject();
                o.add("recipe", info);
                o.add("user", Backend.mini(rec.get("_user").getAsString()));
                List<JsonObject> pics = new ArrayList<>(), steps = new ArrayList<>();
                for (JsonObject m : Backend.where("media", "_recipe", arg))
                    (m.has("recipe_step") && m.get("recipe_step").getAsInt() >= 0 ? steps : pics).add(m);
                o.add("pics", Backend.views(pics, r));
                o.add("step_pics", Backend.views(steps, r));
                List<JsonObject> others = Backend.where("recipes", null, null);
                others.remove(rec);
                o.add("sugrecipes", Backend.views(others.subList(0, Math.min(4, others.size())), r));
                return o;
            }
            case "likers":
                return likers(Backend.need("recipes", "hid", arg), r);
            case "liked-ones":
                return Backend.page(r, "recipes", liked("recipes", r));
            case "list": {
                List<JsonObject> list = Backend.filtered("recipes", r);
                if ("popular".equals(r.param("sort")))
                    list.sort((a, b) -> a.getAsJsonArray("_likers").size() - b.getAsJsonArray("_likers").size());
                return Backend.page(r, "recipes", list);
            }
            case "chi-bepazam": {
                List<JsonObject> list = new ArrayList<>();
                JsonArray wanted = JsonParser.parseString(r.param("ingredients") == null ? "[]" : r.param("ingredients")).getAsJsonArray();
                // the app sends its spinners' positions: 0 (or -1) any; hardness 1..3 is a recipe's
                // 0..2, duration 1..3 is under 30, 60, 120 minutes
                int hardness = r.param("hardness") == null ? -1 : Integer.parseInt(r.param("hardness")) - 1;
                int duration = r.param("duration") == null || Integer.parseInt(r.param("duration")) <= 0 ? -1
                        : new int[]{0, 30, 60, 120}[Integer.parseInt(r.param("duration"))];
                for (JsonObject rec : Backend.where("recipes", null, null)) {
                    boolean any = wanted.size() == 0;
                    for (JsonElement w : wanted)
                        for (JsonElement i : rec.getAsJsonArray("_ingredients"))
                            any |= i.getAsJsonObject().get("ingredient_id").getAsString().equals(w.getAsJsonObject().get("id").getAsString());
                    int time = rec.get("prep_time").getAsInt() + rec.get("bake_time").getAsInt();
                    if (any && (hardness < 0 || hardness == rec.get("hardness").getAsInt()) && (duration < 0 || time < duration))
                        list.add(rec);
                }
                return Backend.page(r, "recipes", list);
            }
            case "send":
                return send(r);
            case "sync": {
                JsonArray out = new JsonArray();
                List<JsonObject> changed = since("recipes", r);
                for (JsonObject rec : changed) {
                    JsonObject v = Backend.view(rec, r);
                    v.addProperty("approved", 1);
                    JsonArray cats = new JsonArray();
                    for (JsonElement id : rec.getAsJsonArray("_cats")) {
                        JsonObject c = new JsonObject();
                        c.add("id", id);
                        cats.add(c);
                    }
                    v.add("cats", cats);
                    out.add(v);
                }
                JsonObject o = new JsonObject();
                o.add("recipes", out);
                return cursor(o, "recipes", changed);
            }
            case "search-for-suggestions":
                return suggestions("recipes", arg, "img_url", r);
            case "like":
                return batchLike(r, "recipes");
            case "likes-by-hid": {
                JsonArray likes = new JsonArray();
                for (JsonElement hid : JsonParser.parseString(r.need("hids")).getAsJsonArray()) {
                    JsonObject rec = Backend.find("recipes", "hid", hid.getAsString());
                    if (rec != null) {
                        JsonObject l = new JsonObject();
                        l.add("hid", hid);
                        l.addProperty("like_num", rec.getAsJsonArray("_likers").size());
                        likes.add(l);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("likes", likes);
                return o;
            }
            default:
                return null;
        }
    }

    /** The newest change of an offline table (categories, recipes, ingredients): its rows' highest updated_at. */
    static int version(String table) {
        int v = 0;
        for (JsonObject o : Backend.where(table, null, null))
            v = Math.max(v, o.get("updated_at").getAsInt());
        return v;
    }

    /** The rows changed after the sync cursor of the path (.../sync/{updated_at}/{last_id}). */
    private static List<JsonObject> since(String table, Req r) {
        long at = Long.parseLong(r.seg(1)), last = Long.parseLong(r.seg(2));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Backend.where(table, null, null)) {
            long u = o.get("updated_at").getAsLong(), id = o.get("id").getAsLong();
            if (u > at || u == at && id > last)
                out.add(o);
        }
        return out;
    }

    /** A sync page's cursor: the table's version and the last row sent. */
    private static JsonObject cursor(JsonObject o, String table, List<JsonObject> sent) {
        o.addProperty("updated_at", version(table));
        o.add("last_id", sent.isEmpty() ? new com.google.gson.JsonPrimitive(0) : sent.get(sent.size() - 1).get("id"));
        return o;
    }

    /** Items whose name contains term, as {id, name, img_thumb}. */
    private static JsonObject suggestions(String table, String term, String picField, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject i : Backend.where(table, null, null))
            if (i.get("name").getAsString().contains(term)) {
                JsonObject s = new JsonObject();
                s.add("id", i.has("hid") ? i.get("hid") : i.get("id"));
                s.add("name", i.get("name"));
                s.add("img_thumb", i.get(picField));
                out.add(s);
            }
        JsonObject o = new JsonObject();
        o.add(table, out);
        return o;
    }

    /** The items of table the signed-in user likes. */
    static List<JsonObject> liked(String table, Req r) {
        String me = r.meHid();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Backend.where(table, null, null))
            if (Backend.has(o, "_likers", me))
                out.add(o);
        return out;
    }

    /** A likers page: the users who like o, and the guests' likes as like_num_guest. */
    static JsonObject likers(JsonObject o, Req r) {
        List<JsonObject> users = new ArrayList<>();
        int guests = 0;
        for (JsonElement hid : o.getAsJsonArray("_likers")) {
            users.add(Backend.find("users", "hid", hid.getAsString()));
            guests += hid.getAsString().startsWith("guest-") ? 1 : 0;
        }
        JsonObject page = Backend.page(r, "users", Users.userItems(users, r));
        page.addProperty("like_num_guest", guests);
        return page;
    }

    /** Legacy batch like: like/unlike are JSON arrays of hids; a guest's likes count as a guest's. */
    static JsonObject batchLike(Req r, String table) {
        JsonObject me = r.user();
        String who = me == null ? "guest-" + Backend.newId() : me.get("hid").getAsString();
        for (String action : new String[]{"like", "unlike"})
            if (r.param(action) != null)
                for (JsonElement hid : JsonParser.parseString(r.param(action)).getAsJsonArray()) {
                    JsonObject o = Backend.find(table, table.equals("articles") ? "id" : "hid", hid.getAsString());
                    if (o != null)
                        Backend.toggle(o, "_likers", who, action.equals("like"));
                }
        return Backend.ok();
    }

    private static JsonObject send(Req r) {
        JsonObject me = r.me();
        byte[] image = r.files.get("image");
        if (image == null)
            throw new Fail(400, "تصویر دستور را انتخاب کنید.");
        JsonObject rec = new JsonObject();
        String id = Backend.newId();
        rec.addProperty("hid", "r" + id);
        rec.addProperty("id", id);
        for (String k : new String[]{"name", "caption", "steps", "other_notes", "serving_num", "serving_type", "hardness", "prep_time", "bake_time"})
            rec.addProperty(k, r.param(k) == null ? "" : r.param(k));
        rec.addProperty("name", r.need("name"));
        String url = Backend.store(image, "recipe.png");
        rec.addProperty("img_url", url);
        rec.addProperty("img_org", url);
        rec.addProperty("is_premium", "0");
        rec.addProperty("meal", "0");
        rec.addProperty("editors_choice", "0");
        rec.addProperty("approved_date", String.valueOf(Backend.now()));
        rec.addProperty("updated_at", String.valueOf(Backend.now()));
        rec.add("_user", me.get("hid"));
        rec.add("_likers", new JsonArray());
        rec.addProperty("_on", "recipe:r" + id);
        JsonArray ingredients = JsonParser.parseString(r.param("ingredient_temp") == null ? "[]" : r.param("ingredient_temp")).getAsJsonArray();
        for (JsonElement e : ingredients) {
            JsonObject i = e.getAsJsonObject();
            if (!i.has("ingredient_is_group"))
                i.addProperty("ingredient_is_group", "0");
            // the picture of the ingredient the server knows by this id (the app sends its synced copy's id, or -1)
            JsonObject known = Backend.find("ingredients", "id", Backend.str(i, "ingredient_id"));
            i.addProperty("ingredient_img_thumb", known == null ? "" : known.get("img_thumb").getAsString());
        }
        rec.add("_ingredients", ingredients);
        JsonArray cats = new JsonArray();
        for (JsonElement c : JsonParser.parseString(r.param("cats") == null ? "[]" : r.param("cats")).getAsJsonArray())
            cats.add(c.getAsString());
        rec.add("_cats", cats);
        Backend.table("recipes").add(rec);
        return Backend.ok("دستور شما فرستاده شد.");
    }
}
