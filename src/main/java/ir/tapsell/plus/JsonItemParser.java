/*
 * Turns JSON arrays of user entries into UserListItem objects appended to the caller's list.
 * parseItems builds plain entries with grouped point counts. parseItemsForActivity also settles
 * each entry's follow state, using one LocalDatabase for the whole array. On any exception both
 * methods log it and return false, and items parsed before the failure stay in dest.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.graphics.Color;

import ir.zendatia.papillon.papillonchef.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonItemParser {


    public static boolean parseItems(JSONArray list, ArrayList dest) {
        try {
            for (int j = 0; j < list.length(); j++) {
                dest.add(parseItem(list.getJSONObject(j), j));
            }

            return true;
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }

    /**
     * The database is closed on both the success and the failure path. An error while closing
     * after a failure is ignored.
     */
    public static boolean parseItemsForActivity(Activity activity, JSONArray list, ArrayList dest, boolean forceFollow, boolean skipFollowCheck) {
        LocalDatabase followManager = null;
        try {
            followManager = new LocalDatabase(activity);
            for (int j = 0; j < list.length(); j++) {
                dest.add(parseItemWithFollow(list.getJSONObject(j),j,followManager,forceFollow, skipFollowCheck));
            }
            followManager.close();
            return true;
        } catch (Exception e) {
            Logger.recordException(e);
            if (followManager != null) {
                try {
                    followManager.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }

    }

    /**
     * hid, name, pic_url and color are required and throw JSONException to the caller. points and
     * badge_color are optional, and an error in either only clears the related field.
     */
    private static UserListItem parseItem(JSONObject object, int index) throws JSONException {
        UserListItem item = new UserListItem();
        item.a = object.getString("hid");
        item.b = object.getString("name");
        item.c = object.getString("pic_url");
        item.d = object.getString("color");

        try {
            if (object.has("points")) {
                int pts = object.getInt("points");

                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                dfs.setDecimalSeparator(',');

                DecimalFormat df = new DecimalFormat();
                df.setDecimalFormatSymbols(dfs);
                // Digits are grouped in threes with the default locale's grouping separator, and
                // ',' is set as the decimal separator. convertDigits is applied to the formatted
                // text.
                df.setGroupingSize(3);

                item.g = NumberFormatter.convertDigits(df.format(pts));
            } else item.g = null;
        } catch (Exception e) {
            Logger.recordException(e);
            item.g = null;
        }

        try {
            if (object.has("badge_color")) {
                // The rank comes from the array position, so the first entry is rank 1. If
                // parseColor rejects badge_color, the catch resets e to null while f keeps its
                // prior value.
                item.e = NumberFormatter.formatRank(index + 1);
                item.f = Color.parseColor(object.getString("badge_color"));
            } else item.e = null;
        } catch (Exception e) {
            Logger.recordException(e);
            item.e = null;
        }

        return item;
    }

    private static UserListItem parseItemWithFollow(JSONObject object, int index, LocalDatabase followManager, boolean forceFollow, boolean skipFollowCheck) throws JSONException {

        UserListItem item = new UserListItem();
        item.a = object.getString("hid");
        item.b = object.getString("name");
        item.c = object.getString("pic_url");
        item.d = object.getString("color");

        try {
            if (object.has("points")) {
                int pts = object.getInt("points");
                // Unlike parseItem, zero or negative points show nothing, and the number is not
                // grouped but followed by a fixed suffix.
                if (pts > 0) item.g = NumberFormatter.convertDigits(pts + " امتیاز");
                else item.g = null;
            } else item.g = null;
        } catch (Exception e) {
            Logger.recordException(e);
            item.g = null;
        }


        try {
            if (object.has("badge_color")) {
                item.e = NumberFormatter.formatRank(index + 1);
                item.f = Color.parseColor(object.getString("badge_color"));
            } else item.e = null;
        } catch (Exception e) {
            Logger.recordException(e);
            item.e = null;
        }


        if (!skipFollowCheck)
        {
            // The add runs before the lookup below, so a forced hid is already recorded when
            // isFollowing is asked. A missing hid throws to the caller, which returns false.
            if (forceFollow) {
                followManager.addFollowing(object.getString("hid"));
            }

            // prefer the server's follow state, fall back to the local store
            if (object.has("is_followed")) {
                item.h = object.getBoolean("is_followed");
            } else {
                item.h = followManager.isFollowing(object.getString("hid"));
            }
        }
        else
        {
            // When the follow check is skipped, h is left at its default and only i is set.
            item.i = true;
        }

        return item;
    }

}
