/*
 * Parses media JSON from the server into thumbnail and detail models and derives display values:
 * caption previews, heights scaled to the screen, like counts and media links. It also deletes a
 * post after a confirmation dialog. The list parsers stop at the first bad element, log it and
 * return false, keeping any items already added. Detail parsing needs an open LocalDatabase for
 * liked-state lookups, which parseFullMediaList and parseMedia open and close around their work.
 * showDeleteDialog leads to deleteMedia, which posts to the remove endpoint off the main thread
 * and then shows the server message or a fallback text.
 */
package ir.tapsell.plus;

import ir.zendatia.papillon.papillonchef.Helper;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaPostUtils {

    /**
     * A non-object element or a missing required field returns false after logging, and items
     * parsed before the failure stay in list, so a caller may hold a partial list.
     */
    public static boolean parseMediaList(Activity context, JSONArray array, ArrayList list) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                MediaThumbnail media = parseSimpleMedia(context, obj);
                list.add(media);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }

        return true;
    }

    /**
     * One database serves the whole array and is closed in finally even when parsing throws; an
     * exception from opening it is caught too and becomes false.
     */
    public static boolean parseFullMediaList(Activity context, JSONArray array, ArrayList list) {
        try {
            LocalDatabase db = new LocalDatabase(context);
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    MediaPost media = parseMediaDetail(context, obj, db);
                    list.add(media);
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }

        return true;
    }

    // Builds a shortened caption preview (about 100 characters, at most three lines)
    public static void truncateCaption(MediaPost image) {
        try {
            // Field r is set true before anything else, so it stays true even on the empty and
            // failing paths, while s ends true only when a preview was written to t.
            image.r = true;
            String text = image.e;
            // A null caption throws here and lands in the outer catch, which clears s.
            if (text.equals("")) {
                image.s = false;
                return;
            }
            // Leading whitespace that ends in newlines is stripped before the length test, so
            // blank opening lines do not count toward the 100 characters.
            text = text.replaceAll("^\\s*\n+", "");
            boolean trim = true;
            StringBuilder text2 = new StringBuilder(text);
            // A caption of 100 characters or fewer is not shortened, but it can still be cut to
            // three lines below.
            if (text2.length() <= 100)
                trim = false;
            if (trim) {
                try {
                    // Trimming starts from the first 99 characters; if a blank or one-character
                    // line sits between newlines, the cut falls just after the first of those
                    // newlines.
                    int len = 99;
                    text2 = new StringBuilder(text2.substring(0, len));
                    Pattern pattern = Pattern.compile("\n(|.)\n(|.)\n");
                    Matcher matcher = pattern.matcher(text2.toString());
                    if (matcher.find())
                        len = matcher.start() + 1;
                    else {
                        boolean found = false;
                        // The search alternates around position 69, checking 69, then 70 and 68,
                        // then 71 and 67, and so on, going back only for i up to 15 (down to 54)
                        // and then only forward up to 98. With separators at 60 and 80, i=9 finds
                        // 60 before i=11 reaches 80, so the cut is at 60 and drops that character.
                        for (int i = 0; i < 30; i++) {
                            len = 69 + i;
                            if (" \n\t.,:;!?-=+*^#@$%&".contains("" + text2.charAt(len))) {
                                found = true;
                                break;
                            }
                            if (i > 15) continue;
                            len = 69 - i;
                            if (" \n\t.,:;!?-=+*^#@$%&".contains("" + text2.charAt(len))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            len = 99;
                    }
                    text2 = new StringBuilder(text2.substring(0, len));
                } catch (Exception e) {
                    Logger.recordException(e);
                    text2 = new StringBuilder(text2.substring(0, 99));
                }
            }
            // Only the first three lines are kept, each followed by a newline, so a preview cut by
            // lines ends with a newline before the suffix.
            String[] parts = text2.toString().split("\n");
            boolean fewLines = true;
            if (parts.length > 3)
                fewLines = false;
            if (!fewLines) {
                text2 = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    text2.append(parts[i]);
                    text2.append("\n");
                }
            }
            // A preview is written only when the text was trimmed or had more than three lines; it
            // is the cut text followed by " ... " and the Persian word for "more".
            if (!trim && fewLines)
                image.s = false;
            else {
                image.t = text2 + " ... بیشتر";
                image.s = true;
            }
        } catch (Exception e) {
            Logger.recordException(e);
            image.s = false;
        }
    }

    /**
     * Opens its own database for this single item and maps the result to the post of the picture screen.
     */
    public static MediaPostDetail parseMedia(Activity context, JSONObject obj)
            throws JSONException {
        // The database is closed in finally, so a JSONException still closes it before it reaches
        // the caller.
        LocalDatabase db = new LocalDatabase(context);
        MediaPost media;
        try {
            media = parseMediaDetail(context, obj, db);
        } finally {
            db.close();
        }

        return MediaPostMapper.map(media);
    }

    /**
     * Reads the hid, url and media type, then the nested user's name, hid, picture url and color;
     * any missing key throws JSONException.
     */
    private static MediaThumbnail parseSimpleMedia(Activity context, JSONObject obj)
            throws JSONException {
        MediaThumbnail media = new MediaThumbnail();
        media.a = obj.getString("hid");
        media.b = obj.getString("url");
        media.c = obj.getInt("media");

        JSONObject user = obj.getJSONObject("user");
        media.d = user.getString("name");
        media.e = user.getString("hid");
        media.g = user.getString("pic_url");
        media.f = user.getString("color");
        return media;
    }

    private static MediaPost parseMediaDetail(Activity context, JSONObject obj, LocalDatabase db)
            throws JSONException {
        MediaPost media = new MediaPost();
        // approved_date is kept both as the raw string in c and as the value parsed by
        // Helper.stringToDate in b.
        media.c = obj.getString("approved_date");
        media.b = Helper.stringToDate(obj.getString("approved_date"));
        // The caption must be stored in e before truncateCaption runs, since that method reads e
        // and writes the preview fields.
        media.e = obj.getString("caption").trim();
        MediaPostUtils.truncateCaption(media);
        // Screen width is measured for each item; a failed measurement yields 0, and
        // computeImageHeight then returns the unscaled height.
        media.v = computeImageHeight(obj.getString("dimension"), getScreenWidth(context));
        media.l = obj.getInt("cm_allowed");
        media.a = obj.getString("hid");
        media.i = obj.getInt("media");
        media.d = obj.getString("name");
        media.f = obj.getString("url");
        // The link depends on the media type in i, which is read just before; type 2 gives the
        // video path.
        media.u = buildMediaUrl(obj.getString("hid"), media.i);
        // A server is_liked value wins; without it, the liked state is looked up in the local
        // database by the post hid already stored in a.
        if (!obj.has("is_liked")) {
            media.q = LikeHelper.isLiked(db, media.a);
        } else {
            media.q = obj.getBoolean("is_liked");
        }
        // A liked post with a reported count of 0 shows 1, so a liked post never shows 0 likes;
        // every other count passes through unchanged.
        int like_num = obj.getInt("like_num");
        if (like_num == 0)
            if (media.q)
                like_num = 1;
        media.j = like_num;
        media.x = NumberFormatter.format(media.j);
        media.k = obj.getInt("comment_num");
        media.w = NumberFormatter.format(media.k);
        // g and y stay unset when their keys are absent, and parseUrls can also leave g null.
        if (obj.has("urls"))
            media.g = parseUrls(obj);

        if (obj.has("recipe_step"))
            media.y = obj.getInt("recipe_step");

        JSONObject user = obj.getJSONObject("user");
        media.m = user.getString("name");
        media.n = user.getString("hid");
        media.p = user.getString("pic_url");
        media.o = user.getString("color");
        return media;
    }

    /**
     * Only type 2 maps to the video path; every other value, including unknown types, maps to the
     * picture path.
     */
    public static String buildMediaUrl(String media_hid, int media_type) {
        if (media_type == 2)
            return "https://media.example/video/" + media_hid;
        else return "https://media.example/picture/" + media_hid;
    }

    // Scales the media height to the screen width, clamping the aspect ratio between 0.75 and 1.78
    public static int computeImageHeight(String dimension, int screen_width) {
        if (dimension == null) return 0;
        // w and h start at 1, so malformed text such as "abc" leaves a 1x1 ratio after logging,
        // and "640" gives w=640 with h still 1.
        int w = 1, h = 1;
        try {
            String[] dimensions = dimension.split("x");
            w = Integer.parseInt(dimensions[0]);
            h = Integer.parseInt(dimensions[1]);
        } catch (Exception e) {
            Logger.recordException(e);
        }
        // A zero screen width or a zero side returns the height unscaled, which is 0 when h is 0.
        if (screen_width == 0 || h == 0 || w == 0) return h;

        double ratio, max = 1.78, min = 0.75;
        ratio = (double) w / h;

        // An out-of-range ratio uses the bound it crossed: on a 1080-wide screen, 3000x1000 (3.0)
        // gives 1080/1.78 = 606 and 1000x2000 (0.5) gives 1080/0.75 = 1440.
        if (ratio > max || ratio < min) {
            double mn = max;
            if (ratio < min)
                mn = min;
            return (int) (screen_width / mn);
        }
        // Within range, the aspect ratio is kept using integer arithmetic that truncates:
        // 1920x1080 on a 1080-wide screen gives 1166400/1920 = 607.
        return (screen_width * h) / w;
    }

    /**
     * Returns null for a missing, null or empty urls array and for any error; JSONException is
     * dropped without logging, while other exceptions are logged.
     */
    public static ArrayList parseUrls(JSONObject object) {
        try {
            if (!object.isNull("urls")) {
                JSONArray urls = object.getJSONArray("urls");
                ArrayList<String> arr = new ArrayList<>();
                for (int i = 0; i < urls.length(); i++)
                    arr.add(urls.getString(i));
                if (!arr.isEmpty())
                    return arr;
            }
        } catch (JSONException ignored) {
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return null;
    }

    /**
     * Returns 0 after logging if the window or display cannot be read, and computeImageHeight
     * treats 0 as an unknown width.
     */
    private static int getScreenWidth(Activity context) {

        try {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } catch (Exception e) {
            Logger.recordException(e);
            return 0;
        }
    }

    /**
     * Runs the request on the thread pool executor; success and msg are set in doInBackground and
     * read in onPostExecute on the main thread.
     */
    public static void deleteMedia(final String hid, final Context context) {
        new AsyncTask<Void, Void, String>() {
            boolean success = true;
            String msg;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("media_hid", hid);
                    final JSONObject object = HttpHelper.postWithParams("https://api.media.example/v1/media/remove", map, context);
                    final int code = object.getInt("code");
                    msg = object.getString("message");
                    // A code other than 200 marks failure but keeps the server message, so the
                    // server's own error text is shown.
                    if (code != 200) {
                        success = false;
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // msg is null only when the request or its parsing failed before the message
                    // was read, and then the Persian retry text replaces it.
                    if (!success && msg == null)
                        msg = "مشکلی در حذف پیش آمد ، لطفا دوباره امتحان کنید";
                    Alerts.show(context, msg);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    public static void showDeleteDialog(final String media_hid, final Activity activity, boolean isVideo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, ir.zendatia.papillon.papillonchef.R.style.AlertDialogCustom);
        // The title and message switch between the Persian words for picture and video according
        // to isVideo.
        builder.setTitle("حذف " + (!isVideo ? "تصویر" : "ویدیو"));
        builder.setMessage("آیا مایلید این " + (!isVideo ? "تصویر" : "ویدیو") + " به طور کامل حذف شود؟");
        builder.setIcon(ir.zendatia.papillon.papillonchef.R.drawable.report);

        builder.setPositiveButton("بله",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming sends the delete only when NetworkUtils.ensureConnected
                        // reports a connection; otherwise the tap does nothing further here.
                        if (NetworkUtils.ensureConnected(activity)) {
                            deleteMedia(media_hid, activity);
                        }
                    }
                });

        builder.setNegativeButton("خیر",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

}
