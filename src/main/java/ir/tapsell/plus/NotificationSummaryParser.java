package ir.tapsell.plus;

import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the "notification_summaries" array of the summary endpoint.
 */
public abstract class NotificationSummaryParser {

    /**
     * Adds one NotificationSummary per element; returns false at the first bad element, keeping
     * the ones parsed before it.
     */
    public static boolean parse(JSONArray jsonArray, ArrayList<NotificationSummary> arrayList) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jSONObject = jsonArray.getJSONObject(i);
                NotificationSummary summary = new NotificationSummary();
                summary.type = jSONObject.getInt("type");
                summary.title = jSONObject.getString("title");
                summary.text = jSONObject.getString("text");
                summary.ticker = jSONObject.getString("ticker");
                // Without "image_url" the summary keeps a null url and shows the default icon.
                if (jSONObject.has("image_url")) {
                    summary.imageUrl = jSONObject.getString("image_url");
                }
                arrayList.add(summary);
            }
            return true;
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }
}
