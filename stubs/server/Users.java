// Stands in for the app's backend: sign-in, accounts, profiles and follows (v1 and legacy 310).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.Backend.Fail;
import server.Backend.Req;

/** Paths under /v1/auth, /v1/user and /310/user. */
class Users implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String op = r.op();
        String arg = r.seg(1);
        switch (op) {
            case "login-with-mobile":
            case "login-with-email": {
                JsonObject u = op.endsWith("mobile") ? Backend.find("users", "mobile", r.need("mobile")) : Backend.find("users", "email", r.need("email"));
                if (u == null || !u.get("_pass").getAsString().equals(r.need("pass")))
                    throw new Fail(401, "نام کاربری یا رمز عبور اشتباه است.");
                return session(u, "خوش آمدید");
            }
            case "register-with-mobile":
            case "register-with-email": {
                String key = op.endsWith("mobile") ? "mobile" : "email";
                if (Backend.find("users", key, r.need(key)) != null)
                    throw new Fail(742, "این حساب قبلا ثبت شده است، وارد شوید.");
                JsonObject u = new JsonObject();
                String id = Backend.newId();
                u.addProperty("id", id);
                u.addProperty("hid", String.format("u%019d", Integer.parseInt(id)));
                u.addProperty("name", r.need("name"));
                u.add("username", com.google.gson.JsonNull.INSTANCE);
                u.addProperty("color", "3f7fbf");
                u.addProperty("pic_url", Backend.CDN + "p/user.png");
                u.addProperty("points", 0);
                u.addProperty("verified", 0);
                u.addProperty(key, r.need(key));
                if (key.equals("mobile"))
                    u.addProperty("_country_code", r.param("country_code") != null ? r.param("country_code") : "98");
                u.addProperty("_pass", r.need("password"));
                u.addProperty("_code", "12345");
                Backend.table("users").add(u);
                JsonObject o = Backend.ok(key.equals("mobile") ? "کد تایید ارسال شد." : "ثبت نام انجام شد؛ ایمیل خود را تایید کنید.");
                o.add("hid", u.get("hid"));
                o.addProperty("retry_time", 60);
                return o;
            }
            case "resend-code": {
                JsonObject o = Backend.ok("کد دوباره ارسال شد.");
                o.addProperty("retry_time", 60);
                return o;
            }
            case "verify-mobile": {
                JsonObject u = Backend.need("users", "hid", r.need("hid"));
                if (!r.need("code").equals(u.has("_code") ? u.get("_code").getAsString() : ""))
                    throw new Fail(400, "کد وارد شده صحیح نیست.");
                return session(u, "حساب شما تایید شد.");
            }
            case "reset-password-with-mobile":
            case "reset-password-with-email":
                if (Backend.find("users", op.endsWith("mobile") ? "mobile" : "email", r.need(op.endsWith("mobile") ? "mobile" : "email")) == null)
                    throw new Fail(404, "حسابی با این مشخصات پیدا نشد.");
                return Backend.ok("رمز عبور تازه برای شما فرستاده شد.");
            case "country-codes-list":
            case "country-list": {
                JsonObject o = new JsonObject();
                o.add("countries", Backend.db.getAsJsonObject("configs").get("countries").deepCopy());
                return o;
            }
            case "logout":
                Backend.tokens.values().removeIf(hid -> hid.equals(r.param("hid")));
                return Backend.ok();
            case "migrate":
            case "refresh-token": {
                String hid = op.equals("migrate") ? (Backend.legacyToken(r.need("hid")).equals(r.need("token")) ? r.param("hid") : null)
                        : Backend.tokens.get(r.param("refresh_token"));
                if (hid == null || !hid.equals(r.param("hid"))) {
                    r.status = 400;
                    throw new Fail(400, "invalid token");
                }
                return session(Backend.find("users", "hid", hid), null);
            }
            case "new-ai": {
                JsonObject o = Backend.ok();
                o.addProperty("ai_token", "ai-" + Backend.newId());
                o.addProperty("g_token", "g-" + Backend.newId());
                return o;
            }
            case "refresh-api-key": {
                JsonObject o = Backend.ok();
                o.addProperty("api_key", "k" + Backend.newId());
                return o;
            }
            case "refresh-guest-token": {
                JsonObject o = Backend.ok();
                o.addProperty("g_token", "g-" + Backend.newId());
                return o;
            }
            case "get-profile":
                return profile(r, arg);
            case "follow":
            case "unfollow":
                JsonObject target = Backend.need("users", "hid", arg);
                if (Backend.toggle(target, "_followers", r.meHid(), op.equals("follow")) && op.equals("follow"))
                    Messages.notify(arg, r.me(), "شما را دنبال کرد.", 4, target.get("id").getAsString(), target.get("pic_url").getAsString(), "follow");
                return Backend.ok(op.equals("follow") ? "دنبال شد." : "دنبال نمی شود.");
            case "block":
            case "unblock":
            case "block-comments":
            case "unblock-comments":
                Backend.need("users", "hid", arg);
                Backend.toggle(r.me(), "_blocked", arg, op.startsWith("block"));
                return Backend.ok("انجام شد.");
            case "followers":
                return Backend.page(r, "users", list(Backend.need("users", "hid", arg), "_followers", r));
            case "following":
            case "following-to-sync": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject u : Backend.where("users", null, null))
                    if (Backend.has(u, "_followers", arg))
                        out.add(u);
                if (op.equals("following-to-sync")) {
                    r.params.put("offset", r.seg(2));
                    return Backend.page(r, "users", out);
                }
                return Backend.page(r, "users", userItems(out, r));
            }
            case "list":
                return Backend.page(r, "users", userItems(Backend.filtered("users", r), r));
            case "blocked-ones":
                return Backend.page(r, "users", list(r.me(), "_blocked", r));
            case "change-name":
            case "change-username":
            case "change-bio":
            case "change-email":
            case "change-color": {
                String field = op.substring(7);
                String value = arg.isEmpty() ? r.need(field) : arg;
                if (field.equals("username") && Backend.find("users", "username", value) != null)
                    throw new Fail(409, "این نام کاربری گرفته شده است.");
                r.me().addProperty(field, value);
                return Backend.ok("تغییرات ذخیره شد.");
            }
            case "change-allowed-comments":
                r.me().addProperty("allowed_comments", Integer.parseInt(r.need("allowed_comments")));
                return Backend.ok("تغییرات ذخیره شد.");
            case "change-pass": {
                JsonObject me = r.me();
                String current = r.param("current_password") != null ? r.param("current_password") : r.need("pass");
                if (!me.get("_pass").getAsString().equals(current))
                    throw new Fail(403, "رمز عبور فعلی اشتباه است.");
                me.addProperty("_pass", r.param("new_password") != null ? r.param("new_password") : r.need("new-pass"));
                return Backend.ok("رمز عبور تغییر کرد.");
            }
            case "change-mobile":
            case "resend-change-code": {
                JsonObject me = r.me();
                me.addProperty("_new_mobile", r.need("mobile"));
                me.addProperty("_new_country_code", r.param("country_code") != null ? r.param("country_code") : "98");
                me.addProperty("_code", "12345");
                JsonObject o = Backend.ok("کد تایید ارسال شد.");
                o.addProperty("retry_time", 60);
                return o;
            }
            case "verify-change-mobile": {
                JsonObject me = r.me();
                if (!me.has("_new_mobile") || !r.need("code").equals(me.get("_code").getAsString()))
                    throw new Fail(400, "کد وارد شده صحیح نیست.");
                me.add("mobile", me.remove("_new_mobile"));
                me.add("_country_code", me.remove("_new_country_code"));
                JsonObject o = Backend.ok("شماره موبایل تغییر کرد.");
                o.addProperty("mobile", mobile(me));
                return o;
            }
            case "change-pic": {
                byte[] pic = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (pic == null)
                    throw new Fail(400, "تصویری فرستاده نشد.");
                JsonObject me = r.me();
                me.addProperty("pic_url", Backend.store(pic, "user.png"));
                JsonObject o = Backend.ok("تصویر پروفایل تغییر کرد.");
                o.add("pic_url", me.get("pic_url"));
                return o;
            }
            case "remove-pic":
                r.me().addProperty("pic_url", Backend.CDN + "p/user.png");
                return Backend.ok("تصویر پروفایل حذف شد.");
            case "send-confirm-mail-again":
                r.me();
                return Backend.ok("ایمیل تایید دوباره فرستاده شد.");
            case "search-for-suggestions": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject u : Backend.where("users", null, null))
                    if (u.get("name").getAsString().contains(arg) || (u.has("username") && !u.get("username").isJsonNull() && u.get("username").getAsString().contains(arg)))
                        out.add(Backend.mini(u.get("hid").getAsString()));
                JsonObject o = new JsonObject();
                o.add("users", Backend.views(out, r));
                return o;
            }
            default:
                return null;
        }
    }

    /** A mobile number as the app keeps it: "country code;number", e.g. "98;9121111111". */
    private static String mobile(JsonObject u) {
        return (u.has("_country_code") ? u.get("_country_code").getAsString() : "98") + ";" + u.get("mobile").getAsString();
    }

    /** The answer of a sign-in: the user's fields and fresh tokens. */
    private static JsonObject session(JsonObject u, String message) {
        JsonObject o = message == null ? Backend.ok() : Backend.ok(message);
        for (String k : new String[]{"name", "username", "email", "mobile", "hid", "pic_url", "color"})
            o.add(k, k.equals("mobile") && u.has(k) && !u.get(k).isJsonNull() ? new com.google.gson.JsonPrimitive(mobile(u)) : u.has(k) ? u.get(k) : com.google.gson.JsonNull.INSTANCE);
        String hid = u.get("hid").getAsString();
        String at = "at-" + hid + "-" + Backend.newId();
        String rt = "rt-" + hid + "-" + Backend.newId();
        Backend.tokens.put(at, hid);
        Backend.tokens.put(rt, hid);
        o.addProperty("access_token", at);
        o.addProperty("refresh_token", rt);
        return o;
    }

    private static JsonObject profile(Req r, String key) {
        JsonObject u = Backend.find("users", "hid", key);
        if (u == null)
            u = Backend.find("users", "username", key);
        if (u == null)
            u = Backend.need("users", "id", key);
        String hid = u.get("hid").getAsString();
        JsonObject me = r.user();
        JsonObject v = Backend.view(u, r);
        int following = 0;
        for (JsonObject o : Backend.where("users", null, null))
            if (Backend.has(o, "_followers", hid))
                following++;
        v.addProperty("num_followers", u.has("_followers") ? u.getAsJsonArray("_followers").size() : 0);
        v.addProperty("num_followings", following);
        if (!v.has("bio"))
            v.add("bio", com.google.gson.JsonNull.INSTANCE);
        if (me == null || !me.equals(u)) {
            v.remove("mobile");
            v.remove("email");
            v.remove("allowed_comments");
        }
        if (me != null && !me.equals(u)) {
            v.addProperty("is_followed", Backend.has(u, "_followers", me.get("hid").getAsString()) ? 1 : 0);
            v.addProperty("is_blocked", Backend.has(me, "_blocked", hid) ? 1 : 0);
        }
        JsonObject o = new JsonObject();
        o.add("user", v);
        JsonArray tabs = new JsonArray();
        tabs.add(tab(202, Backend.where("recipes", "_user", hid).size(), "دستور ها", "https://api.cookbook.example/v1/recipe/list?user=" + hid + "&offset=@offset"));
        tabs.add(tab(200, Backend.where("media", "_user", hid).size(), "عکس ها", "https://api.kitchenapp.example/v1/media/list?user=" + hid + "&offset=@offset"));
        o.add("tabs", tabs);
        return o;
    }

    private static JsonObject tab(int type, int num, String name, String url) {
        JsonObject t = new JsonObject();
        t.addProperty("tab_type", String.valueOf(type));
        t.addProperty("num", String.valueOf(num));
        t.addProperty("defindex", "0");
        t.addProperty("name", name);
        t.addProperty("url", url);
        return t;
    }

    /** The users whose hids are in o's array field, as user-list items. */
    private static List<JsonObject> list(JsonObject o, String field, Req r) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(field))
            for (JsonElement hid : o.getAsJsonArray(field))
                out.add(Backend.find("users", "hid", hid.getAsString()));
        return userItems(out, r);
    }

    /** user-list items: hid, name, pic_url, color, points, is_followed. */
    static List<JsonObject> userItems(List<JsonObject> users, Req r) {
        JsonObject me = r.user();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            if (u == null)
                continue;
            JsonObject item = Backend.mini(u.get("hid").getAsString());
            item.add("points", u.get("points"));
            item.addProperty("is_followed", me != null && Backend.has(u, "_followers", me.get("hid").getAsString()));
            out.add(item);
        }
        return out;
    }
}
