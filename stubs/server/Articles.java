// Stands in for the app's backend: articles, their lists and likes (v1 and legacy 310).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import server.Backend.Req;

/** Paths under /v1/article and /310/article. */
class Articles implements Backend.Handler {

    @Override
    public JsonObject handle(Req r) {
        String op = r.op();
        String arg = r.seg(1);
        switch (op) {
            case "get": {
                JsonObject o = new JsonObject();
                o.add("article", Backend.view(Backend.need("articles", "id", arg), r));
                return o;
            }
            case "suggestions": {
                JsonObject a = Backend.need("articles", "id", arg);
                List<JsonObject> same = Backend.where("articles", "cat_id", a.get("cat_id").getAsString());
                same.remove(a);
                JsonObject o = new JsonObject();
                o.add("articles", Backend.views(same, r));
                return o;
            }
            case "likers":
                return Recipes.likers(Backend.need("articles", "id", arg), r);
            case "cat":
            case "old-cat":
                return Backend.page(r, "articles", Backend.where("articles", "cat_id", arg));
            case "tag": {
                List<JsonObject> tagged = Backend.where("articles", null, null);
                tagged.removeIf(a -> {
                    for (JsonElement t : a.getAsJsonArray("tags"))
                        if (t.getAsJsonObject().get("id").getAsString().equals(arg))
                            return false;
                    return true;
                });
                return Backend.page(r, "articles", tagged);
            }
            case "list":
                return Backend.page(r, "articles", Backend.filtered("articles", r));
            case "liked-ones":
                return Backend.page(r, "articles", Recipes.liked("articles", r));
            case "like":
                return Recipes.batchLike(r, "articles");
            default:
                return null;
        }
    }
}
