// Stands in for the app's backend: pictures and videos, their likes and uploads (v1 and legacy 310).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Backend.Fail;
import server.Backend.Req;

/** Paths under /v1/media, /v1/pic, /v1/video and /310/pic, /310/media. */
class Media implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String op = r.op();
        String arg = r.seg(1);
        String hid = r.param("media_hid") != null ? r.param("media_hid") : r.param("pic_hid") != null ? r.param("pic_hid") : r.param("hid");
        switch (op) {
            case "get": {
                JsonObject o = new JsonObject();
                o.add("picture", Backend.view(Backend.need("media", "hid", arg), r));
                return o;
            }
            case "info":
                return video(Backend.need("media", "hid", arg));
            case "suggestions": {
                JsonObject m = Backend.need("media", "hid", arg);
                List<JsonObject> pics = Backend.where("media", "_user", m.get("_user").getAsString());
                pics.remove(m);
                JsonObject o = new JsonObject();
                o.add("pictures", Backend.views(pics, r));
                o.add("recipes", Backend.views(Backend.where("recipes", "_user", m.get("_user").getAsString()), r));
                return o;
            }
            case "likers":
                if (!r.seg(2).isEmpty())
                    r.params.put("offset", r.seg(2));
                return Recipes.likers(Backend.need("media", "hid", arg), r);
            case "like":
            case "unlike": {
                if (r.param("like") != null || r.param("unlike") != null)
                    return Recipes.batchLike(r, "media");
                JsonObject m = Backend.need("media", "hid", r.need("hid"));
                if (Backend.toggle(m, "_likers", r.meHid(), op.equals("like")) && op.equals("like"))
                    Messages.notify(m.get("_user").getAsString(), r.me(), "عکس شما را پسندید.", 2, m.get("hid").getAsString(), m.get("url").getAsString(), "like_pic");
                return Backend.ok();
            }
            case "liked-ones":
                return Backend.page(r, "pictures", Recipes.liked("media", r));
            case "list":
                return Backend.page(r, "pictures", Backend.filtered("media", r));
            case "recipe-steps": {
                List<JsonObject> steps = new ArrayList<>();
                for (JsonObject step : Backend.where("media", "_recipe", arg))
                    if (step.get("recipe_step").getAsInt() >= 0)
                        steps.add(step);
                JsonObject o = new JsonObject();
                o.add("pictures", Backend.views(steps, r));
                return o;
            }
            case "remove":
            case "remove-pic":
                Backend.table("media").remove(own(r, hid));
                return Backend.ok("حذف شد.");
            case "change-caption":
            case "change-name": {
                String field = op.substring(7);
                String value = r.param("new_" + field) != null ? r.param("new_" + field) : r.need(field);
                own(r, hid).addProperty(field, value);
                return Backend.ok("تغییرات ذخیره شد.");
            }
            case "close-commenting":
            case "open-commenting":
                own(r, hid).addProperty("cm_allowed", op.startsWith("open") ? 1 : 0);
                if ("1".equals(r.param("hide")))
                    Backend.where("comments", "_on", "picture:" + hid).forEach(c -> Backend.table("comments").remove(c));
                return Backend.ok("انجام شد.");
            case "send-multi-pic":
            case "send":
                return send(r, op.equals("send"));
            default:
                return null;
        }
    }

    /** The signed-in user's own picture or video. */
    private static JsonObject own(Req r, String hid) {
        JsonObject m = Backend.need("media", "hid", hid);
        if (!m.get("_user").getAsString().equals(r.meHid()))
            throw new Fail(403, "این مورد متعلق به شما نیست.");
        return m;
    }

    private static JsonObject video(JsonObject m) {
        String url = m.get("url").getAsString().replaceAll("\\.\\w+$", ".mp4");
        JsonObject q = new JsonObject();
        q.addProperty("url", url);
        q.addProperty("name", "360p");
        q.addProperty("size", "1 MB");
        JsonObject v = new JsonObject();
        v.add("dimension", m.get("dimension"));
        JsonArray qualities = new JsonArray();
        qualities.add("auto");
        qualities.add("360");
        v.add("qualities", qualities);
        v.add("360", q);
        JsonObject save = q.deepCopy();
        save.addProperty("state", "1");
        v.add("save", save);
        JsonObject o = new JsonObject();
        o.add("video", v);
        o.add("ad", Backend.config("video_ad"));
        return o;
    }

    /** A posted picture (image0..N) or video (video) becomes a new media item, shown at once. */
    private static JsonObject send(Req r, boolean isVideo) {
        JsonObject me = r.me();
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, byte[]> f : new java.util.TreeMap<>(r.files).entrySet())
            urls.add(Backend.store(f.getValue(), isVideo ? "video.mp4" : f.getKey() + ".png"));
        if (urls.size() == 0)
            throw new Fail(400, "فایلی فرستاده نشد.");
        JsonObject m = new JsonObject();
        String id = Backend.newId();
        m.addProperty("hid", "m" + id);
        m.addProperty("media", isVideo ? 2 : 1);
        m.addProperty("name", r.param("name") == null ? "" : r.param("name"));
        m.addProperty("caption", r.param("caption") == null ? "" : r.param("caption"));
        m.addProperty("url", isVideo ? Backend.CDN + "p/video-frame.png" : urls.get(0).getAsString());
        m.add("urls", urls.size() > 1 ? urls : com.google.gson.JsonNull.INSTANCE);
        m.addProperty("dimension", "400x300");
        m.addProperty("approved_date", String.valueOf(Backend.now()));
        m.addProperty("cm_allowed", 1);
        m.addProperty("recipe_step", Integer.parseInt(r.param("recipe_step") == null ? "-1" : r.param("recipe_step")));
        m.add("_user", me.get("hid"));
        m.add("_likers", new JsonArray());
        m.addProperty("_on", "picture:m" + id);
        if (r.param("recipe_hid") != null && !r.param("recipe_hid").isEmpty())
            m.addProperty("_recipe", r.param("recipe_hid"));
        Backend.table("media").add(m);
        return Backend.ok(isVideo ? "ویدیو فرستاده شد." : "تصویر فرستاده شد.");
    }
}
