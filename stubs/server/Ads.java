// Stands in for the ad servers the app's ad SDKs call (papad, its story ads, talnoza): one plain placeholder ad.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.Backend.Req;

/** Paths on ads.example, api.service.example/v2, api.adnetwork.example and talnoza.ir. */
class Ads implements Backend.Handler {
    private static final String HTML = "<html><body style=\"margin:0;background:#e0b040\"><p style=\"font:16px sans-serif;text-align:center\">Ad</p></body></html>";

    @Override
    public JsonObject handle(Req r) {
        JsonObject event = new JsonObject();
        event.addProperty("method", r.method);
        event.addProperty("path", r.path);
        Backend.table("ad_events").add(event);
        String last = r.segs.isEmpty() ? "" : r.segs.get(r.segs.size() - 1);
        if (r.host.equals("talnoza.ir") || r.path.startsWith("/test/"))
            return talnoza(r, last);
        if (r.path.startsWith("/v2/reg") || r.path.startsWith("/v2/test/device")) {
            JsonObject o = new JsonObject();
            o.add("config", Backend.config("papad"));
            return o;
        }
        if (last.equals("story-ad")) {
            JsonObject story = new JsonObject();
            story.addProperty("id", "ad-" + Backend.newId());
            story.addProperty("user_id", "ad");
            story.addProperty("duration", 5000);
            story.addProperty("unseen", true);
            JsonObject pic = new JsonObject();
            pic.addProperty("url", Backend.CDN + "p/story-ad.png");
            pic.addProperty("url_thumb", Backend.CDN + "p/story-ad.png");
            story.add("pic", pic);
            JsonObject screen = new JsonObject();
            screen.addProperty("width", 1080);
            screen.addProperty("height", 1920);
            story.add("screen", screen);
            JsonArray stories = new JsonArray();
            stories.add(story);
            JsonObject o = Backend.ok();
            o.addProperty("code", 200);
            o.add("stories", stories);
            return o;
        }
        if (r.path.startsWith("/v2/redirect/")) {
            JsonObject o = new JsonObject();
            o.addProperty("raw", HTML);
            return o;
        }
        if (r.method.equals("PATCH"))
            return Backend.ok();
        if (last.equals("ad")) {
            JsonObject o = new JsonObject();
            o.addProperty("rt", "req-" + Backend.newId());
            o.addProperty("t", r.param("t") == null ? 1 : Integer.parseInt(r.param("t")));
            o.addProperty("h", HTML.replace("<p ", "<a href=\"https://ads.example/v2/redirect/website/@req_token\"><p ").replace("</p>", "</p></a>"));
            o.addProperty("bc", "#e0b040");
            o.addProperty("di", "320x50");
            o.add("oc", new JsonObject()); // the clicks go to the SDK's own redirect actions
            return o;
        }
        return null;
    }

    private static JsonObject talnoza(Req r, String last) {
        JsonObject o = new JsonObject();
        if (last.equals("test.txt")) {
            JsonObject video = new JsonObject();
            video.addProperty("package", "ir.talnoza.placeholder");
            video.addProperty("token", "t" + Backend.newId());
            video.addProperty("url", Backend.CDN + "v/ad.mp4");
            o.addProperty("raw", video.toString());
        } else if (last.equals("getmobilebanner")) {
            o.addProperty("raw", HTML);
        } else {
            o.addProperty("raw", "OK");
        }
        return o;
    }
}
