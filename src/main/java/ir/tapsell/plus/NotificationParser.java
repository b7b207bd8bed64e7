package ir.tapsell.plus;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for parsing notifications from JSONArray.
 */
public abstract class NotificationParser {

    /**
     * Parses notifications from a JSONArray and adds them to the provided ArrayList.
     *
     * @param jsonArray the JSONArray containing notification data
     * @param arrayList the ArrayList to store parsed notifications
     * @return true if notifications are successfully parsed, false otherwise
     */
    public static boolean parseNotifications(JSONArray jsonArray, ArrayList arrayList) {
        // Parsing stops at the first bad element. Items parsed before it stay in the list even
        // though false is returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(parseNotification(jsonArray.getJSONObject(i)));
            }
            return true;
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }

    /**
     * Parses a single notification from a JSONObject.
     *
     * @param jSONObject the JSONObject containing notification data
     * @return a NotificationItem representing the parsed notification
     * @throws JSONException if there is an error parsing the JSONObject
     */
    private static NotificationItem parseNotification(JSONObject jSONObject) throws JSONException {
        NotificationItem notification = new NotificationItem();
        notification.a = jSONObject.getInt("id");
        notification.e = jSONObject.getInt("occurred_at");
        // The content ends with two spaces before the formatted time, because the separator and
        // timeText each add one.
        notification.f = " " + Helper.stringToDate(String.valueOf(notification.e));
        notification.b = jSONObject.getString("content") + " " + notification.f;
        // Only the value 1 counts as seen. Any other integer means unseen.
        notification.d = jSONObject.getInt("is_seen") == 1;
        // The quoted content is optional and left unset when absent.
        if (jSONObject.has("quoted_content")) {
            notification.c = jSONObject.getString("quoted_content");
        }

        notification.g = new ArrayList<>();
        JSONArray jSONArray = jSONObject.getJSONArray("actors");
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            NotificationActor actor = new NotificationActor();
            actor.a = jSONObject2.getInt("type");
            actor.c = jSONObject2.getString("name");
            actor.d = jSONObject2.getString("pic_url");
            // An actor gets an id or a url, never both. The url is read only when id is missing.
            if (jSONObject2.has("id")) {
                actor.b = jSONObject2.getString("id");
            } else if (jSONObject2.has("url")) {
                actor.e = jSONObject2.getString("url");
            }
            notification.g.add(actor);
        }

        notification.h = jSONObject.getInt("subject_type");
        int i2 = notification.h;
        // Subject type 2 requires an "item" object, and 3 requires "is_actor_followed". Other
        // types read neither.
        if (i2 == 2) {
            JSONObject jSONObject3 = jSONObject.getJSONObject("item");
            notification.j = jSONObject3.getInt("type");
            notification.k = jSONObject3.getString("pic_url");
            // Unlike actors, an item may keep both id and url.
            if (jSONObject3.has("id")) {
                notification.i = jSONObject3.getString("id");
            }
            if (jSONObject3.has("url")) {
                notification.l = jSONObject3.getString("url");
            }
        } else if (i2 == 3) {
            notification.m = jSONObject.getBoolean("is_actor_followed");
        }
        return notification;
    }
}
