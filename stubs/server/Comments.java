// Stands in for the app's backend: comments on recipes, pictures and articles, and their likes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.Backend.Fail;
import server.Backend.Req;

/** Paths under /v1/comment and /310/comment. */
class Comments implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String op = r.op();
        switch (op) {
            case "recipe":
            case "picture":
            case "article": {
                JsonObject page = Backend.page(r, "comments", Backend.where("comments", "_on", op + ":" + r.seg(1)));
                for (JsonElement c : page.getAsJsonArray("comments")) {
                    shape(c.getAsJsonObject());
                    // the app reads a star on every recipe comment: 0 when it carries no rating
                    if (op.equals("recipe") && !c.getAsJsonObject().has("star"))
                        c.getAsJsonObject().addProperty("star", 0);
                }
                return page;
            }
            case "send-for-recipe":
            case "send-for-picture":
            case "send-for-article": {
                String kind = op.substring(9);
                String on = r.need(kind.equals("recipe") ? "recipe_hid" : kind.equals("picture") ? "picture_hid" : "article_id");
                JsonObject item = kind.equals("recipe") ? Backend.need("recipes", "hid", on)
                        : kind.equals("picture") ? Backend.need("media", "hid", on) : Backend.need("articles", "id", on);
                if (item.has("cm_allowed") && item.get("cm_allowed").getAsInt() == 0)
                    throw new Fail(403, "ارسال نظر برای این مورد بسته است.");
                JsonObject me = r.me();
                JsonObject c = new JsonObject();
                c.addProperty("id", Backend.newId());
                c.addProperty("approved_date", String.valueOf(Backend.now()));
                c.addProperty("content", r.param("content") == null ? "" : r.param("content"));
                String replied = r.param("replied_id");
                c.addProperty("replied_id", replied == null || replied.isEmpty() || replied.equals("-1") ? null : replied);
                if (r.param("star") != null && !r.param("star").isEmpty())
                    c.addProperty("star", Integer.parseInt(r.param("star")));
                c.add("_user", me.get("hid"));
                c.addProperty("_on", kind + ":" + on);
                c.add("_likers", new JsonArray());
                Backend.table("comments").add(c);
                Messages.notify(item.get("_user").getAsString(), me, "برای شما نظر گذاشت.", kind.equals("recipe") ? 1 : kind.equals("picture") ? 2 : 3,
                        on, Backend.str(item, kind.equals("article") ? "img_thumb_url" : kind.equals("recipe") ? "img_url" : "url"), "comment_" + (kind.equals("picture") ? "pic" : kind));
                JsonObject o = Backend.ok("نظر شما ثبت شد.");
                o.add("comment", shape(Backend.view(c, r)));
                return o;
            }
            case "remove-comment": {
                JsonObject c = Backend.need("comments", "id", r.need("comment_id"));
                String me = r.meHid();
                String author = c.get("_user").getAsString();
                if (!author.equals(me) && !ownerOf(c).equals(me))
                    throw new Fail(403, "این نظر را نمی توانید حذف کنید.");
                List<JsonObject> gone = new ArrayList<>();
                for (JsonObject o : Backend.where("comments", "_user", author))
                    if (o == c || "2".equals(r.param("remove_type")) && o.get("_on").equals(c.get("_on"))
                            || "3".equals(r.param("remove_type")) && ownerOf(o).equals(me))
                        gone.add(o);
                gone.forEach(o -> Backend.table("comments").remove(o));
                return Backend.ok("نظر حذف شد.");
            }
            case "like":
            case "unlike": {
                String me = r.meHid();
                for (String id : r.need("ids").replaceAll("[\\[\\]\" ]", "").split(","))
                    if (Backend.find("comments", "id", id) != null)
                        Backend.toggle(Backend.find("comments", "id", id), "_likers", me, op.equals("like"));
                return Backend.ok();
            }
            default:
                return null;
        }
    }

    /** The hid of the user who owns the item a comment is on. */
    private static String ownerOf(JsonObject c) {
        String[] on = c.get("_on").getAsString().split(":", 2);
        JsonObject item = on[0].equals("recipe") ? Backend.find("recipes", "hid", on[1])
                : on[0].equals("picture") ? Backend.find("media", "hid", on[1]) : Backend.find("articles", "id", on[1]);
        return item == null ? "" : item.get("_user").getAsString();
    }

    /** totp (the comment's likes) and the replied comment's author, as the app reads them. */
    private static JsonObject shape(JsonObject v) {
        v.addProperty("totp", v.has("like_num") ? v.get("like_num").getAsInt() : 0);
        if (!v.has("replied_id"))
            v.add("replied_id", com.google.gson.JsonNull.INSTANCE);
        if (!v.get("replied_id").isJsonNull()) {
            JsonObject replied = Backend.find("comments", "id", v.get("replied_id").getAsString());
            if (replied != null)
                v.add("replied_user", Backend.mini(replied.get("_user").getAsString()));
        }
        return v;
    }
}
