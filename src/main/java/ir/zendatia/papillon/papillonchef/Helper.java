/*
 * Static helpers for a recipe, picture and article app. They turn server JSON arrays into lists of
 * string maps, format server times as relative Persian labels, and show confirmation and report
 * dialogs. Moderation and push-registration requests are posted in the background, and several
 * flags are read and written in SharedPreferences. The load methods fill caller-owned lists and
 * maps in place, return false on failure, and pair items with like or following state from
 * LocalDatabase. Dialog methods gate their positive button on NetUtil.isConnected_ShowToast, then
 * hand off to a private AsyncTask that posts on a thread pool and reports the server message on
 * the UI thread.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import ir.tapsell.plus.LocalDatabase;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.ColorInt;
import com.google.android.material.tabs.TabLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import ir.tapsell.plus.MediaPostUtils;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.zendatia.papillon.papillonchef.util.calendar.CivilDate;
import ir.zendatia.papillon.papillonchef.util.calendar.DateConverter;
import ir.zendatia.papillon.papillonchef.util.calendar.PersianDate;
import ir.tapsell.plus.OnCommentActionListener;
import ir.zendatia.papillon.papillonchef.util2.OnCommentsClosedOrOpened;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own: every member is static, so the only shared state is what lives in
 * SharedPreferences files and LocalDatabase.
 */
public class Helper {

    /**
     * Posts the comment removal with the signed-in user's hid and token, passing removeType
     * through as a decimal string. doInBackground runs off the UI thread and only records success
     * and message; the listener and Alerts.show run in onPostExecute on the UI thread.
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing behind
     * them.
     */
    private static void sendRemoveCommentRequest(final int removeType, final String commentId, final Context context, final OnCommentActionListener commentRemoved_listener)
    {
        new AsyncTask<Void, Void, String>()
        {
            private String message;
            // Starts true, but every failure path sets it false, so it ends true only when the
            // server's success field equals 1.
            private boolean success = true;
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    HashMap<String,String> postData = new HashMap<>();
                    postData.put("hid" , UserFunction.getUserHID(context));
                    postData.put("token" , UserFunction.getUserToken(context));
                    postData.put("comment_id" , commentId);
                    postData.put("remove_type" , removeType + "");
                    JSONObject json = JSONParser.post("https://api.cookbook.example/310/comment/remove-comment/" ,postData, context);
                    // getInt throws if success is missing or not numeric, which lands in the
                    // catch; message is read after it, so such a failure leaves message null and
                    // the fallback text is used.
                    int success_ = json.getInt("success");
                    message = json.getString("message");
                    success = (success_ == 1);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try
                {
                    // On success the listener is told before the alert, and the server's own
                    // message is shown; on failure a null message is replaced by a fixed Persian
                    // fallback before the alert.
                    if(success) commentRemoved_listener.onSuccess();
                    else
                    {
                        if(message == null) message = "مشکلی در حذف نظر پیش آمد ، لطفا دوباره امتحان کنید";
                    }
                    Alerts.show(context , message);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }



    /**
     * Appends each well-formed notification to notificationsList and, at the same index, whether
     * its sender is followed to followingsList, so the two lists stay parallel. A bad item is
     * logged and skipped without stopping the loop; false is returned only when something outside
     * the per-item try fails, such as opening LocalDatabase. Example: an array holding a type 1, a
     * type 9 and a type 7 item adds two maps and two booleans.
     */
    static boolean loadNotifications(JSONArray notifications, ArrayList<HashMap<String, String>> notificationsList, ArrayList<Boolean> followingsList, Context context) {
        try
        {
            // Opened once and reused for every isFollowing lookup in the loop, then closed after
            // it.
            LocalDatabase followingsDb = new LocalDatabase(context);
            for (int i = 0; i < notifications.length(); i++)
            {
                try
                {
                    JSONObject notification = notifications.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // type arrives as a string and is parsed; a non-numeric value throws and drops
                    // just this item.
                    int type = Integer.parseInt(notification.getString("type"));
                    map.put("type", type + "");
                    map.put("message", notification.getString("message"));
                    String seenStatus = notification.getString("seen");
                    map.put("seen" , seenStatus);
                    map.put("created_at", notification.getString("created_at"));
                    // Both the raw created_at and its display label are kept; ntdate is null when
                    // stringToDate gets a future time.
                    map.put("ntdate", stringToDate(notification.getString("created_at")));
                    JSONObject user = notification.getJSONObject("user");
                    String userHid = user.getString("hid");
                    map.put("u_name", user.getString("name"));
                    map.put("u_hid", userHid);
                    map.put("u_pic_url", user.getString("pic_url"));
                    map.put("u_color", user.getString("color"));

                    // Decides which nested objects each type needs: 1 recipe, 2 picture, 3 and 5
                    // recipe plus comment, 4 and 6 picture plus comment, 8 article plus comment,
                    // and 7 only the common fields; any other type is dropped. The &&
                    // short-circuits, so when the first part fails the comment is never read, and
                    // the half-filled map is discarded anyway.
                    boolean hasError = false;
                    switch (type)
                    {
                        case 1:
                            if(!putRecipeNotificationInfo(notification , map)) hasError = true;
                            break;
                        case 2:
                            if(!putPictureNotificationInfo(notification , map)) hasError = true;
                            break;
                        case 3:
                            if(putRecipeNotificationInfo(notification, map) && putCommentNotificationInfo(notification, map))
                                hasError = false;
                            else hasError = true;
                            break;
                        case 4:
                            if(putPictureNotificationInfo(notification, map) && putCommentNotificationInfo(notification, map))
                                hasError = false;
                            else hasError = true;
                            break;
                        case 5:
                            if(putRecipeNotificationInfo(notification, map) && putCommentNotificationInfo(notification, map))
                                hasError = false;
                            else hasError = true;
                            break;
                        case 6:
                            if(putPictureNotificationInfo(notification, map) && putCommentNotificationInfo(notification, map))
                                hasError = false;
                            else hasError = true;
                            break;
                        case 7:
                            break;
                        case 8:
                            if(putArticleNotificationInfo(notification, map) && putCommentNotificationInfo(notification, map))
                                hasError = false;
                            else hasError = true;
                            break;
                        default:
                            hasError = true;
                            break;
                    }
                    // Only complete maps reach the list, and the following flag is added in the
                    // same step so the indices match.
                    if(!hasError)
                    {
                        if(followingsDb.isFollowing(userHid)) followingsList.add(true);
                        else followingsList.add(false);
                        notificationsList.add(map);
                    }
                }
                catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
            followingsDb.close();
        }
        catch (Exception ignore) {
            Logger.logSilently(ignore);
            return false;
        }
        return true;
    }

    /**
     * Copies the nested recipe fields under r_ keys; a missing field returns false after earlier
     * keys may already be in map, which the caller handles by discarding the whole map.
     */
    private static boolean putRecipeNotificationInfo(JSONObject notification , HashMap<String, String> map)
    {
        try
        {
            JSONObject recipe = notification.getJSONObject("recipe");
            map.put("r_name", recipe.getString("name"));
            map.put("r_hid", recipe.getString("hid"));
            map.put("r_is_premium", recipe.getString("is_premium"));
            map.put("r_pic", recipe.getString("img_thumb"));
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }

    /**
     * Same pattern with a_ keys from the article object, which carries a plain id rather than a
     * hid.
     */
    private static boolean putArticleNotificationInfo(JSONObject notification , HashMap<String, String> map)
    {
        try
        {
            JSONObject article = notification.getJSONObject("article");
            map.put("a_id", article.getString("id"));
            map.put("a_img" , article.getString("img_thumb_url"));
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }

    /**
     * Same pattern with p_ keys from the picture object; its thumbnail comes from url_thumb, while
     * recipes use img_thumb.
     */
    private static boolean putPictureNotificationInfo(JSONObject notification , HashMap<String, String> map)
    {
        try
        {
            JSONObject picture = notification.getJSONObject("picture");
            map.put("p_name", picture.getString("name"));
            map.put("p_hid", picture.getString("hid"));
            map.put("p_img", picture.getString("url_thumb"));
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }

    /**
     * Adds c_ keys; called for types 3 to 6 and 8 only after the post object was copied.
     */
    private static boolean putCommentNotificationInfo(JSONObject notification, HashMap<String, String> map)
    {
        try
        {
            JSONObject comment = notification.getJSONObject("comment");
            map.put("c_id", comment.getString("id"));
            map.put("c_content", comment.getString("content"));
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }
    /**
     * Builds one map per picture or video post in array order and collects the hids, so like
     * states can be fetched in one LocalDatabase call. Unlike loadNotifications, one malformed
     * item aborts the whole call and returns false. Maps added before it stay in picsList, but no
     * like states are filled for them.
     */
    static boolean loadPictures(Context context, JSONArray pics , ArrayList<HashMap<String, String>> picsList , HashMap<String, Boolean> picsLikeList)
    {
        try
        {
            ArrayList<String> picsHIds = new ArrayList<>();
            /*
             * Iterating all items of pics array.
             */
            for (int i = 0; i < pics.length(); i++)
            {
                JSONObject pic = pics.getJSONObject(i);
                /*
                 * Creating new HashMap for storing values and put it to the picsList .
                 */
                HashMap<String, String> map = new HashMap<>();
                /*
                 * Retrieving each field , put in map and finally put map in picsList .
                 */
                map.put("approved_date", pic.getString("approved_date"));
                // ptdate holds the relative label, while approved_date keeps the raw server value.
                map.put("ptdate", stringToDate(pic.getString("approved_date")));
                String caption = pic.getString("caption");
                // A caption of only spaces and line breaks is cleared so calculateSummary hides
                // the preview; tabs are not stripped by this check.
                if(caption.replace(" " , "").replace("\n" , "").equals("")) caption = "";
                map.put("caption" , caption);
                calculateSummary(map , caption);
                map.put("cm_allowed", pic.getString("cm_allowed"));
                map.put("hid", pic.getString("hid"));
                map.put("media", pic.getString("media"));
                map.put("like_num", pic.getString("like_num"));

                map.put("comment_num", pic.getString("comment_num"));

                map.put("name", pic.getString("name"));
                map.put("url", pic.getString("url"));
                map.put("dimension", pic.getString("dimension"));
                // share_url is derived from the hid and the media field read as an int, while the
                // same field is stored as text above; a non-integer media value throws and aborts
                // the load.
                map.put("share_url" , MediaPostUtils.buildMediaUrl(pic.getString("hid") , pic.getInt("media")));

                // urls is optional; when present but JSON null, convertUrlsToJsonArray returns
                // null and the key is stored with a null value.
                if(pic.has("urls"))
                {
                    String urls = convertUrlsToJsonArray(pic);
                    map.put("urls" , urls);
                }

                JSONObject user = pic.getJSONObject("user");
                map.put("u_name", user.getString("name"));
                map.put("u_hid", user.getString("hid"));
                map.put("u_color", user.getString("color"));
                map.put("u_pic_url", user.getString("pic_url"));

                picsList.add(map);
                picsHIds.add(pic.getString("hid"));
            }
            try /* likes default to false when the local database fails */
            {
                LocalDatabase picLikeDb = new LocalDatabase(context);
                // Every collected hid is passed at once; putAll merges into the caller's map, so
                // hids already present from earlier calls are overwritten and repeated hids
                // collapse to one key.
                HashMap<String, Boolean> result = picLikeDb.getLikesByHids(LocalDatabase.LIKE_PICTURE, picsHIds);
                picsLikeList.putAll(result);
                picLikeDb.close();
            }
            catch (Exception e)
            {
                // The fallback writes false for every hid, even one whose value was merged before
                // a failure in close.
                for(int i = 0; i < picsHIds.size(); i++) picsLikeList.put(picsHIds.get(i), false);
            }
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }

    /**
     * Re-serializes the urls array as JSON text for storage in a string map. Returns null when
     * urls is absent or JSON null, and, after recording the exception, when it is not an array.
     */
    public static String convertUrlsToJsonArray(JSONObject pic)
    {
        try
        {
            if(!pic.isNull("urls"))
            {
                JSONArray array = pic.getJSONArray("urls");
                return array.toString();
            }
        }
        catch (Exception e)
        {
            Logger.recordException(e);
        }
        return null;
    }
    /**
     * Decides whether a caption needs a shortened preview and writes summary_state, plus
     * caption_summary when the state is show. A caption of at most 100 characters and at most
     * three lines is shown whole, with state hide. Longer ones are cut at a natural break and get
     * the suffix. An unexpected error falls back to hide.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public static void calculateSummary(HashMap<String, String> map, String caption)
    {
        try
        {
            boolean isAccurate;
            if(caption.equals(""))
            {
                map.put("summary_state" , "hide");
                return;
            }
            // Strips the leading run of blank lines: for example "\n\n  Hi" becomes "  Hi",
            // because the pattern must end on a line break and so leaves the spaces before the
            // first text.
            String accurateCaption = caption.replaceAll("^\\s*\n+","");
            String summay = "";
            boolean shouldShowCaption = true;
            // The 100-character limit is measured after the strip, so leading blank lines do not
            // count toward it.
            if(accurateCaption.length() <= 100)
            {
                isAccurate = true;
                summay = accurateCaption;
            }
            else
            {

                // Longer captions start from the first 99 characters, so every index used below,
                // at most 98, lies inside the string.
                summay = accurateCaption.substring(0, 99);
                isAccurate = false;
                try
                {
                    Pattern twoLineBreaks = Pattern.compile("\n(|.)\n(|.)\n"); // three line breaks with at most one character between them
                    Matcher twoLineMatcher = twoLineBreaks.matcher(summay);
                    int backupIndex = summay.length();
                    // When three close line breaks are found, the cut goes just after the first
                    // one, keeping that break and dropping what follows.
                    if(twoLineMatcher.find()) backupIndex = twoLineMatcher.start() + 1;
                    else
                    {
                        // Otherwise searches outward from index 69 for a space, line break, tab or
                        // punctuation mark. Each step i checks 69+i first, then 69-i while i is at
                        // most 15, so the window is 54 to 98 and nearer breaks win, forward ones
                        // on ties. Example: with spaces only at 67 and 72, step 2 checks 71, then
                        // 67, and cuts at 67.
                        boolean foundNewFirstLimitPoint = false;
                        for(int i = 0; i < 30; i++)
                        {
                            if(" \n\t.,:;!?-=+*^#@$%&".contains(summay.charAt(69 + i) + ""))
                            {
                                foundNewFirstLimitPoint = true;
                                backupIndex = 69 + i;
                                break;
                            }
                            else if(i <= 15)
                            {
                                if(" \n\t.,:;!?-=+*^#@$%&".contains(summay.charAt(69 - i) + ""))
                                {
                                    foundNewFirstLimitPoint = true;
                                    backupIndex = 69 - i;
                                    break;
                                }
                            }
                        }
                        if(!foundNewFirstLimitPoint) backupIndex = summay.length();
                    }
                    // substring excludes the break character, so a cut at 67 keeps characters 0 to
                    // 66; with no break found, all 99 characters stay.
                    summay = summay.substring(0, backupIndex);
                }
                catch (Exception e)
                {
                    // Any failure in the search falls back to a plain 99-character cut.
                    Logger.recordException(e);
                    summay = summay.substring(0, 99);
                }
            }
            // split drops trailing empty strings, so trailing line breaks add no lines. More than
            // three lines keeps the first three, each followed by a line break, and forces the
            // preview even for a short caption.
            String[] splitted = summay.split("\n");
            if(splitted.length > 3)
            {
                summay = "";
                for(int i = 0; i < 3; i++) summay += splitted[i] + "\n";
                isAccurate = false;
            }
            // The preview is shown when the text was cut or had too many lines; caption_summary
            // gets an ellipsis and a fixed Persian label appended.
            if(isAccurate && shouldShowCaption) map.put("summary_state", "hide");
            else
            {
                map.put("caption_summary" , summay + " ... بیشتر");
                map.put("summary_state" , "show");
            }
        } catch (Exception e) {
            Logger.recordException(e);
            map.put("summary_state" , "hide");
        }
    }

    /**
     * Reads the recipes array from json and appends one map per recipe, recording each nonzero
     * like_num in a preferences file keyed by recipe hid. The preference edits are applied only
     * after the whole loop succeeds. So a malformed recipe returns false and discards every
     * pending like count from this call, while maps already added stay in recipesList.
     */
    static boolean loadRecipes(Context context, JSONObject json , ArrayList<HashMap<String, String>> recipesList , HashMap<String, Boolean> recipesLikeList)
    {
        ArrayList<String> recipesHIds = new ArrayList<>();
        SharedPreferences recipesLikenumDetail = PrefsProvider.getSharedPreferences_likenum_recipes(context);
        SharedPreferences.Editor editor = recipesLikenumDetail.edit();
        try
        {
            JSONArray recipes = json.getJSONArray("recipes");
            /*
            * Iterating all items of recipes array.
            * */
            for (int i = 0; i < recipes.length(); i++)
            {
                JSONObject recipe = recipes.getJSONObject(i);
                /*
                 * Creating new HashMap for storing values and put it to the recipesList .
                 * */
                HashMap<String, String> map = new HashMap<>();
                /*
                 * Retrieving each field and put in map finally put map in recipesList .
                 */

                map.put("approved_date", recipe.getString("approved_date"));
                map.put("hid", recipe.getString("hid"));
                map.put("img_url", recipe.getString("img_url"));
                map.put("is_premium", recipe.getString("is_premium"));
                map.put("name", recipe.getString("name"));
                int likeNum = 0;
                // A missing or non-numeric like_num counts as 0 and is then not stored, leaving
                // any earlier count for that hid untouched.
                try{likeNum = Integer.parseInt(recipe.getString("like_num"));} catch (Exception ignore){}
                if(likeNum != 0) editor.putInt(recipe.getString("hid") , likeNum);

                JSONObject user = recipe.getJSONObject("user");
                map.put("u_name", user.getString("name"));
                map.put("u_hid", user.getString("hid"));
                map.put("u_color", user.getString("color"));
                map.put("u_pic_url", user.getString("pic_url"));

                recipesList.add(map);
                recipesHIds.add(recipe.getString("hid"));
            }
            // Applied once for the whole batch; apply writes asynchronously, so the counts may not
            // be on disk when this method returns.
            editor.apply();
            try /* likes default to false when the local database fails */
            {
                LocalDatabase recLikeDb = new LocalDatabase(context);
                HashMap<String, Boolean> result = recLikeDb.getLikesByHids(LocalDatabase.LIKE_RECIPE, recipesHIds);
                recipesLikeList.putAll(result);
                recLikeDb.close();
            }
            catch (Exception e)
            {
                for(int i = 0; i < recipesHIds.size(); i++) recipesLikeList.put(recipesHIds.get(i), false);
            }
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }


    /**
     * Same as loadRecipes except that the caller passes the recipes array itself rather than an
     * object holding it; changes to keys or like handling in one generally need mirroring in the
     * other.
     */
    static boolean loadRecipesFromArray(Context context, JSONArray recipes , ArrayList<HashMap<String, String>> recipesList , HashMap<String, Boolean> recipesLikeList)
    {
        ArrayList<String> recipesHIds = new ArrayList<>();
        SharedPreferences recipesLikenumDetail = PrefsProvider.getSharedPreferences_likenum_recipes(context);
        SharedPreferences.Editor editor = recipesLikenumDetail.edit();
        try
        {

            /*
            * Iterating all items of recipes array.
            * */
            for (int i = 0; i < recipes.length(); i++)
            {
                JSONObject recipe = recipes.getJSONObject(i);
                /*
                 * Creating new HashMap for storing values and put it to the recipesList .
                 * */
                HashMap<String, String> map = new HashMap<>();
                /*
                 * Retrieving each field and put in map finally put map in recipesList .
                 */
                map.put("approved_date", recipe.getString("approved_date"));
                map.put("hid", recipe.getString("hid"));
                map.put("img_url", recipe.getString("img_url"));
                map.put("is_premium", recipe.getString("is_premium"));
                map.put("name", recipe.getString("name"));
                int likeNum = 0;
                try{likeNum = Integer.parseInt(recipe.getString("like_num"));} catch (Exception ignore){}
                if(likeNum != 0) editor.putInt(recipe.getString("hid") , likeNum);

                JSONObject user = recipe.getJSONObject("user");
                map.put("u_name", user.getString("name"));
                map.put("u_hid", user.getString("hid"));
                map.put("u_color", user.getString("color"));
                map.put("u_pic_url", user.getString("pic_url"));

                recipesList.add(map);
                recipesHIds.add(recipe.getString("hid"));
            }
            editor.apply();
            try /* likes default to false when the local database fails */
            {
                LocalDatabase recLikeDb = new LocalDatabase(context);
                HashMap<String, Boolean> result = recLikeDb.getLikesByHids(LocalDatabase.LIKE_RECIPE, recipesHIds);
                recipesLikeList.putAll(result);
                recLikeDb.close();
            }
            catch (Exception e)
            {
                for(int i = 0; i < recipesHIds.size(); i++) recipesLikeList.put(recipesHIds.get(i), false);
            }
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }
    /**
     * Asks for confirmation, with title and message worded for an image or a video, and sends the
     * removal only when NetUtil.isConnected_ShowToast returns true. No callback is passed, so the
     * caller learns of the outcome only through the alert shown by sendRemovePicRequest.
     */
    public static void removePic_AlertDialog(final String pictureHid, final Activity activity, boolean isVideo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("حذف " + (!isVideo ? "تصویر" : "ویدیو"));
        builder.setMessage("آیا مایلید این " + (!isVideo ? "تصویر" : "ویدیو") + " به طور کامل حذف شود؟");
        builder.setIcon(R.drawable.report);

        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if(NetUtil.isConnected_ShowToast(activity))
                {
                    sendRemovePicRequest(pictureHid, activity);
                }
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same request flow as sendRemoveCommentRequest, but sends pic_hid and has no listener.
     */
    private static void sendRemovePicRequest(final String pictureHid, final Context context)
    {
        new AsyncTask<Void, Void, String>()
        {
            private String message;
            private boolean success = true;
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    HashMap<String,String> postData = new HashMap<>();
                    postData.put("hid" , UserFunction.getUserHID(context));
                    postData.put("token" , UserFunction.getUserToken(context));
                    postData.put("pic_hid" , pictureHid);
                    Logger.logTodo();
                    JSONObject json = JSONParser.post("https://api.cookbook.example/310/pic/remove-pic/" , postData, context);
                    int success_ = json.getInt("success");
                    message = json.getString("message");
                    success = (success_ == 1);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try
                {
                    // On success the server message is shown as is; on failure a null message is
                    // swapped for a fixed fallback.
                    if(!success && message == null) message = "مشکلی در حذف پیش آمد ، لطفا دوباره امتحان کنید";
                    Alerts.show(context , message);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Reuses the b_dlg_exit layout for its checkbox and relabels its text view, so that layout
     * must keep the textView1 and checkBox_showExit ids. The checkbox is read when the positive
     * button is pressed, not when the dialog is built, and is sent as the hide flag.
     */
    public static void closeCommenting_AlertDialog(final String pictureHid, final Activity activity, boolean isVideo, final OnCommentsClosedOrOpened listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("غیرفعال کردن نظرات");
        builder.setMessage("آیا مایلید امکان ارسال نظر برای این " + (!isVideo ? "تصویر" : "ویدیو") + " غیرفعال شود ؟");
        builder.setIcon(R.drawable.menu_comment);
        View checkBoxView = View.inflate(activity, R.layout.b_dlg_exit, null);
        TextView textView = checkBoxView.findViewById(R.id.textView1);
        textView.setText("نظرات قدیمی را هم نمایش نده");
        builder.setView(checkBoxView);
        final CheckBox checkBox = checkBoxView.findViewById(R.id.checkBox_showExit);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if(NetUtil.isConnected_ShowToast(activity))
                {
                    sendSetPictureCommentingRequest(pictureHid, activity, checkBox.isChecked(), listener);
                }
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sends hide as "1" when the box was ticked, otherwise "0"; listener.onClosed runs only on
     * success, before the message is shown.
     */
    private static void sendSetPictureCommentingRequest(final String pictureHid, final Context context, final boolean hide, final OnCommentsClosedOrOpened listener)
    {
        new AsyncTask<Void, Void, String>()
        {
            private String message;
            private boolean success = true;
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    HashMap<String,String> postData = new HashMap<>();
                    postData.put("hid" , UserFunction.getUserHID(context));
                    postData.put("token" , UserFunction.getUserToken(context));
                    postData.put("pic_hid" , pictureHid);
                    postData.put("hide" , (hide ? "1" : "0"));
                    JSONObject json = JSONParser.post("https://api.cookbook.example/310/pic/close-commenting", postData, context);
                    int success_ = json.getInt("success");
                    message = json.getString("message");
                    success = (success_ == 1);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try
                {
                    if(success) listener.onClosed();
                    else
                    {
                        if(message == null) message = "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                    }
                    Alerts.show(context , message);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Same flow as closeCommenting_AlertDialog without the checkbox.
     */
    public static void openCommenting_AlertDialog(final String pictureHid, final Activity activity, boolean isVideo, final OnCommentsClosedOrOpened listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("فعال کردن نظرات");
        builder.setMessage("آیا مایلید امکان ارسال نظر برای این " + (!isVideo ? "تصویر" : "ویدیو") + " فعال شود ؟");
        builder.setIcon(R.drawable.menu_comment);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if(NetUtil.isConnected_ShowToast(activity))
                {
                    sendOpenPictureCommentingRequest(pictureHid, activity, listener);
                }
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private static void sendOpenPictureCommentingRequest(final String pictureHid, final Context context, final OnCommentsClosedOrOpened listener)
    {
        new AsyncTask<Void, Void, String>()
        {
            private String message;
            private boolean success = true;
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    HashMap<String,String> postData = new HashMap<>();
                    postData.put("hid" , UserFunction.getUserHID(context));
                    postData.put("token" , UserFunction.getUserToken(context));
                    postData.put("pic_hid" , pictureHid);
                    JSONObject json = JSONParser.post("https://api.cookbook.example/310/pic/open-commenting", postData, context);
                    int success_ = json.getInt("success");
                    message = json.getString("message");
                    success = (success_ == 1);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try
                {
                    // Only onOpened exists on this path; a failure leaves the listener untouched
                    // and just shows the message.
                    if(success) listener.onOpened();
                    else
                    {
                        if(message == null) message = "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                    }
                    Alerts.show(context , message);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Records a report only on the device: a boolean per username in the user-reports preferences
     * and the username appended to the comma-terminated toReportHids list. Nothing is posted from
     * this method. Example: reporting u1 then u2 builds "u1," then "u1,u2,". A username already
     * flagged skips the dialog and shows a toast instead.
     */
    static void reportUser_AlertDialog(final String username, final Activity activity) {
        final SharedPreferences prefs = PrefsProvider.getSharedPreferences_Reports_Users(activity);
        // Checked before the dialog is built, so the flag written on report is what blocks later
        // dialogs for the same username.
        final boolean isReported = prefs.getBoolean(username, false);
        if(!isReported) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("گزارش کاربر");
            builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده صفحات کاربری خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            builder.setIcon(R.drawable.report);
            builder.setPositiveButton("گزارش", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The connectivity check gates even this local write, so while offline the
                    // report is not recorded.
                    if(NetUtil.isConnected_ShowToast(activity))
                    {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean(username, true);
                        edit.putString("toReportHids" , prefs.getString("toReportHids" , "") + username + ",");
                        edit.apply();
                        Toast.makeText(activity , "گزارش ارسال شد ، با تشکر از همکاری شما" , Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        else Toast.makeText(activity , "شما قبلا این کاربر را گزارش داده اید" , Toast.LENGTH_LONG).show();
    }

    public static void removeComment_AlertDialog(final int removeType, final String commentId, final Activity activity, final OnCommentActionListener commentRemoved_listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("حذف نظر");
        String title = "";

        // 1 => this comment
        // 2 => all comments of this user in this post
        // 3 => all comments of this user in all posts

        if(removeType == 1) title = "آیا مایلید این نظر به طور کامل حذف شود؟";
        else if(removeType == 2) title = "آیا مایلید نظرات این کاربر در این پست به طور کامل حذف شود؟";
        else if(removeType == 3) title = "آیا مایلید نظرات این کاربر در تمام پست های شما به طور کامل حذف شود؟";
        else return;
        // Reached only for types 1 to 3; any other value returned above without showing a dialog,
        // so no request is sent with it.
        builder.setMessage(title);
        builder.setIcon(R.drawable.report);

        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if(NetUtil.isConnected_ShowToast(activity))
                {
                    sendRemoveCommentRequest(removeType ,commentId, activity, commentRemoved_listener);
                }
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Walks the TabLayout's first child, the container of tab views, and each tab's direct
     * children, applying the app font in bold to every TextView found. It depends on that view
     * nesting: a child that is not a ViewGroup throws a ClassCastException, which is logged, and
     * later tabs stay unstyled. Tabs added afterwards are not affected.
     */
    static void setTabsBoldTypeface(Context context, TabLayout tabLayout)
    {
        try
        {
            Typeface typeFace = AppUtils.getFontTypeFace(context);
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++)
            {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++)
                {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView)
                    {
                        ((TextView) tabViewChild).setTypeface(typeFace, Typeface.BOLD);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
        }
    }

    /**
     * Same traversal as setTabsBoldTypeface, but sets the font with its default style.
     */
    static void setTabsTypeface(Context context, TabLayout tabLayout)
    {
        try
        {
            Typeface typeFace = AppUtils.getFontTypeFace(context);
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++)
            {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++)
                {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView)
                    {
                        ((TextView) tabViewChild).setTypeface(typeFace);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
        }
    }

    /**
     * Same local-only report flow as reportUser_AlertDialog, keyed by comment id and appending to
     * toReportIds in the comment-reports preferences.
     */
    public static void reportComment_AlertDialog(final String commentId , final Activity activity)
    {
        final SharedPreferences prefs = PrefsProvider.getSharedPreferences_Reports_Comments(activity);
        boolean isReported = prefs.getBoolean(commentId, false);
        if(!isReported)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("گزارش نظر");
            builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده نظرات خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            builder.setIcon(R.drawable.report);
            builder.setPositiveButton("گزارش", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(NetUtil.isConnected_ShowToast(activity))
                    {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean(commentId, true);
                        edit.putString("toReportIds" , prefs.getString("toReportIds" , "") + commentId + ",");
                        edit.apply();
                        Toast.makeText(activity , "گزارش ارسال شد ، با تشکر از همکاری شما" , Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        else Toast.makeText(activity , "شما قبلا این نظر را گزارش داده اید" , Toast.LENGTH_LONG).show();
    }

    /**
     * Same local-only flow keyed by picture hid, appending to toReportHids in the picture-reports
     * preferences; only the wording changes for a video.
     */
    public static void reportPicture_AlertDialog(final String pictureHid, final Activity activity, boolean isVideo)
    {
        final SharedPreferences prefs = PrefsProvider.getSharedPreferences_Reports_Pictures(activity);
        boolean isReported = prefs.getBoolean(pictureHid, false);
        if(!isReported)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if(!isVideo)
            {
                builder.setTitle("گزارش تصویر نامناسب");
                builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده تصاویر خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            }
            else
            {
                builder.setTitle("گزارش ویدیو نامناسب");
                builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده ویدیوهای خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            }
            builder.setIcon(R.drawable.report);
            builder.setPositiveButton("گزارش", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(NetUtil.isConnected_ShowToast(activity))
                    {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean(pictureHid, true);
                        edit.putString("toReportHids" , prefs.getString("toReportHids" , "") + pictureHid + ",");
                        edit.apply();
                        Toast.makeText(activity , "گزارش ارسال شد ، با تشکر از همکاری شما" , Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        else Toast.makeText(activity , "شما قبلا این مورد را گزارش داده اید" , Toast.LENGTH_LONG).show();
    }

    /**
     * Uses Android's built-in email address pattern; the whole string must match, so surrounding
     * spaces fail.
     */
    public static boolean isEmailValid(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns true for a user who is neither marked purchased nor has VIP value "1". For a
     * purchased or VIP user it returns whatever isAdsRemoved reads, which is true when that flag
     * was never written.
     */
    static boolean shouldShowAds(Context context)
    {
        if(isPurchased(context) || UserFunction.getUser_IsVip(context).equals("1"))
        {
            if(isAdsRemoved(context))
                return true;
        }
        else
            return true;
        return false;
    }

    /**
     * Reads the asfsad flag from the adMngr preferences, defaulting to true when unset.
     */
    private static boolean isAdsRemoved(Context context)
    {
        return context.getSharedPreferences("adMngr" , Context.MODE_PRIVATE).getBoolean("asfsad", true);

    }
    /**
     * True only when the stored ngvrpxzqmu value equals a fixed constant; the default differs from
     * that constant, so a missing entry counts as not purchased.
     */
    public static boolean isPurchased(Context context)
    {
        return context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE).getString("ngvrpxzqmu" , "ywtcfaerqn").equals("qwhmjaxzlk");
    }

    /**
     * Returns a tinted drawable in one of two ways. Without setClearColorFilter the drawable is
     * wrapped and mutated before tinting, so the tint does not spread to other drawables sharing
     * its constant state. With it, any existing filter on the input is replaced by an SRC_IN color
     * filter. Any exception yields null.
     */
    private static Drawable tintDrawable(Drawable input, @ColorInt int color , boolean setClearColorFilter) {
        try
        {
            Drawable output = null;
            if(!setClearColorFilter)
            {
                Drawable wrapped = DrawableCompat.wrap(input);
                wrapped.mutate();
                DrawableCompat.setTint(wrapped , color);
                output = wrapped;
            }
            else
            {
                input.clearColorFilter();
                input.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                input.invalidateSelf();
                output = input;
            }
            return output;
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            return null;
        }
    }

    /**
     * Returns null for resource id 0; if VectorDrawableCompat.create throws, the resource is
     * loaded through ContextCompat instead.
     */
    private static Drawable getVectorDrawable(Context context, int drawableId)
    {
        Drawable drawable = null;
        if (drawableId != 0)
        {
            try
            {
                drawable = VectorDrawableCompat.create(context.getResources(), drawableId, null);
            } catch (Exception ignore) {
                drawable = ContextCompat.getDrawable(context, drawableId);
            }
        }
        return drawable;
    }

    /**
     * colorId goes straight to tintDrawable as the color value, so it must be a resolved color int
     * rather than a resource id. If loading or tinting throws, the untinted resource is set
     * instead.
     */
    public static void setImageDrawableByColor(Context context, ImageView imageView , int resId , int colorId)
    {
        try
        {
            Drawable drawable = getVectorDrawable(context, resId);
            drawable = tintDrawable(drawable , colorId  , false);
            imageView.setImageDrawable(drawable);
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            imageView.setImageResource(resId);
        }
    }

    /**
     * Builds article maps in which approved_date already holds the stringToDate label rather than
     * the raw value, unlike the picture and recipe loaders. One malformed article stops the loop
     * and returns false, keeping the items added before it.
     */
    static boolean loadSlideItems(JSONArray articles, ArrayList<HashMap<String, String>> articlesList)
    {
        try
        {
            for (int i = 0; i < articles.length(); i++)
            {
                JSONObject article = articles.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("id", article.getString("id"));
                map.put("img_thumb_url", article.getString("img_thumb_url"));
                map.put("title", article.getString("title"));
                map.put("approved_date", stringToDate(article.getString("approved_date")));

                JSONObject user = article.getJSONObject("user");
                map.put("u_name", user.getString("name"));
                map.put("u_hid", user.getString("hid"));
                map.put("u_color", user.getString("color"));
                map.put("u_pic_url", user.getString("pic_url"));

                articlesList.add(map);
            }
            return true;
        }
        catch (Exception e) {
            Logger.logSilently(e);
            return false;
        }
    }

    /**
     * playAlarm defaults to false when never written.
     */
    static boolean isAlarmEnabled(Context context)
    {
        return context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE).getBoolean("playAlarm" , false);
    }

    /**
     * Maps the two known keys to bundled asset files and returns their text; any other key gives
     * null without opening any asset.
     */
    static String readAssetForKey(Context context , String key)
    {
        String result;
        switch (key)
        {
            case "home_items":
                result = readAssetText(context , "data/b23");
                break;
            case "article_items":
                result = readAssetText(context , "data/b24");
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Concatenates lines without their line breaks, so a file holding "a\nb" comes back as "ab";
     * an empty file and any read error both return null.
     */
    private static String readAssetText(Context context , String assetPath)
    {
        try
        {
            String result = "";
            InputStream is = context.getAssets().open(assetPath);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) result += line;
            is.close();
            if(!result.equals("")) return result;
            else return null;
        } catch (Exception e) {
            Logger.logSilently(e);
            return null;
        }
    }

    /* ArrayList of Strings -convert-> JSON String*/
    public static String convertArrayListToJsonString(ArrayList<String> list)
    {
        // Builds the JSON text by hand: each element is wrapped in double quotes as it stands,
        // with commas between them, and an empty list gives "[]". Example: a list of a and b
        // becomes ["a","b"].
        String result = "[";
        for(int i = 0; i < list.size(); i++)
        {
            if(i != (list.size() - 1)) result += "\"" + list.get(i) + "\",";
            else result += "\"" + list.get(i) + "\"";
        }
        result += "]";
        return result;
    }

    /**
     * Sends the "-1" registration first; hid and token are read before clearUserData runs, so the
     * background request still carries them. The cleanup then clears followings, the recipe,
     * picture and article likes, and cached data, each through its own LocalDatabase. A failure
     * there skips every later step in the block, but a failed request does not stop the cleanup,
     * since it sits in its own try.
     */
    public static void logOutUser(Context context)
    {
        try
        {
            sendUpdateFcmId("-1" , context , UserFunction.getUserHID(context) , UserFunction.getUserToken(context));
        }
        catch (Exception e) {
            Logger.logSilently(e);
        }
        try
        {
            UserFunction.clearUserData(context);

            LocalDatabase db = new LocalDatabase(context);
            db.clearFollowings();
            db.close();

            LocalDatabase recLikeDb = new LocalDatabase(context);
            recLikeDb.removeAll(LocalDatabase.LIKE_RECIPE);
            recLikeDb.close();

            LocalDatabase picLikeDb = new LocalDatabase(context);
            picLikeDb.removeAll(LocalDatabase.LIKE_PICTURE);
            picLikeDb.close();

            LocalDatabase articleLikeDb = new LocalDatabase(context);
            articleLikeDb.removeAll(LocalDatabase.LIKE_ARTICLE);
            articleLikeDb.close();

            LocalDatabase localDataDb = new LocalDatabase(context);
            localDataDb.removeAllCaches();
            localDataDb.close();
        }
        catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Fire and forget: the response is ignored and errors are only logged, so callers get no
     * signal of whether the id was updated.
     */
    static void sendUpdateFcmId(final String fcmRegId , final Context context , final String hid ,final String token)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    HashMap<String,String> postData = new HashMap<>();
                    postData.put("fcm_regid" , fcmRegId);
                    postData.put("hid" , hid);
                    postData.put("token" , token);
                    JSONParser.post("https://api.cookbook.example/310/op/update-fcm-id/", postData, context);
                }
                catch (Exception e) {
                    Logger.logSilently(e);
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Returns versionCode as text, "-1" when the package lookup fails, and "0" only if something
     * else throws.
     */
    static String getAppVersionCode(Context context)
    {
        try
        {
            String versionCode = "0";
            PackageInfo pInfo = null;
            try
            {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            catch (Exception e)
            {
                Logger.logSilently(e);
                Logger.logTag("vError" , "error");
            }
            if(pInfo != null) versionCode = (pInfo.versionCode + "");
            else versionCode = "-1";
            return versionCode;
        }
        catch (Exception et) {
            return "0";
        }
    }



    /**
     * Turns a Unix time in seconds into a relative label: moments, minutes, hours, then days up to
     * six. 7 to 9 days gives one week, 10 to 15 two weeks, and from 16 days on a Persian calendar
     * date is shown. Text that is not a number is returned unchanged, and a future time gives
     * null.
     */
    public static String stringToDate(String rawTime)
    {
        long msecRawTime;
        try{
            msecRawTime = Long.parseLong(rawTime);
        }catch (Exception e){return rawTime;} /* not a unix time, shown as it is */

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(msecRawTime * 1000L);
        Calendar currentDate = Calendar.getInstance();
        long remainingMillis = currentDate.getTimeInMillis() - date.getTimeInMillis();
        // Whole days by integer division, which truncates toward zero. 90 minutes ago gives
        // 5,400,000 ms, days 0 and hours 1, so the hours label is used. A time 30 minutes ahead
        // also gives days 0, and it is caught by the negative minutes check below.
        long days = remainingMillis / (1000 * 60 * 60 * 24);


        if(days < 0) return null;
        if(days < 1)
        {
            long hours = (remainingMillis / (1000 * 60 * 60)) % 24;
            if(hours < 0) return null;
            if(hours < 1)
            {
                // Minutes within the hour: 25 minutes ago gives 1,500,000 ms and 25; zero minutes
                // gives the just-now label.
                long minutes = (remainingMillis / (1000 * 60)) % 60;
                if(minutes < 0) return null;
                if(minutes == 0) return "چند لحظه پیش";
                return NumberFormatter.format((int) minutes) + " دقیقه پیش";
            }
            else return NumberFormatter.format((int) hours) + " ساعت پیش";
        }
        else if(days < 7) return NumberFormatter.format((int) days) + " روز پیش";
        else if(days < 10) return "یک هفته پیش";
        else if(days < 16) return "دو هفته پیش";
        else
        {
            try
            {
                // Converts the Calendar to a Persian date; the year is taken modulo 100, so only
                // its last two digits show.
                PersianDate pDate = DateConverter.civilToPersian(new CivilDate(date));
                return NumberFormatter.format(pDate.getDayOfMonth())+ " " + pDate.getMonthName() + " " + NumberFormatter.format(pDate.getYear() % 100);
            }
            catch (Exception e) { return null; }
        }
    }


    /**
     * Parses an onclick JSON spec into a listener. Type 1 starts an activity by class name with
     * encoded extras, 2 opens a URL with ACTION_VIEW, 3 and 4 call Market helpers with a package
     * and URL, 5 only shows the toast, and 6 shows D_LR with the given content. The literal
     * "none", an unknown type, malformed JSON and type 6 for a logged-in user all return null, so
     * callers must handle a missing listener.
     */
    static View.OnClickListener buildClickListener(String onclick, final Context context , final Activity activity)
    {
        try
        {
            if(onclick.equals("none")) return null;

            final JSONObject clData = new JSONObject(onclick);
            String toastText = null;
            // toast is optional; a missing or empty value means no alert after the action.
            try{
                toastText = clData.getString("toast");
                if(toastText.equals("")) toastText = null;
            }catch (Exception e){Logger.logSilently(e); toastText = null;}

            final String finalToast = toastText;

            // Read with getString and then parsed, so the type may arrive as a JSON number or a
            // quoted number.
            int onclickType = Integer.parseInt(clData.getString("onclick_type"));

            switch (onclickType)
            {
                case 1:
                    final String className = clData.getString("class_name");
                    final String extras = clData.getString("extras");
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startActivityByName(context, className, extras);

                            if(finalToast != null) Alerts.show(context , finalToast);
                        }
                    };
                case 2:
                    final String url = clData.getString("url");
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            if(finalToast != null) Alerts.show(context , finalToast);
                        }
                    };
                case 3:
                    final String app_package_3 = clData.getString("app_package");
                    final String market_url_3 = clData.getString("url");
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Market.OpenAppInMarket(context, app_package_3, market_url_3);

                            if(finalToast != null) Alerts.show(context , finalToast);
                        }
                    };
                case 4:
                    final String app_package_4 = clData.getString("app_package");
                    final String market_url_4 = clData.getString("url");
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Market.openAppInMarketForComment(context, app_package_4, market_url_4);

                            if(finalToast != null) Alerts.show(context , finalToast);
                        }
                    };
                case 5:
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(finalToast != null) Alerts.show(context , finalToast);
                        }
                    };
                case 6:
                    // Checked when the listener is built, not on click, so a user who logs in
                    // later keeps this listener until it is rebuilt.
                    if(UserFunction.isUserLoggedIn(context)) return null;
                    final String vip_content = clData.getString("content");
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            D_LR d_LR = new D_LR(activity , vip_content);
                            // The dialog is shown only when it has a window, after its background
                            // is made transparent.
                            if(d_LR.getWindow() != null)
                            {
                                d_LR.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                d_LR.show();
                            }
                            if(finalToast != null) Alerts.show(context , finalToast);
                        }
                    };
                default:
                    return null;
            }

        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            return null;
        }
    }
    /**
     * has() guards get(), which would otherwise throw for a missing key; a key holding JSON null
     * still yields true, because org.json stores it as a non-null sentinel.
     */
    public static boolean existInJSON(JSONObject obj,String val)
    {
        boolean result;
        try
        {
            result = obj.has(val) && (obj.get(val) != null);
        }
        catch (Exception e)
        {
            Logger.logSilently(e);
            result = false;
        }
        return result;
    }
    /**
     * Deletes the whole cache directory, the directory itself included.
     */
    private static void deleteAppCache(Context context)
    {
        try
        {
            deleteRecursively(context.getCacheDir());
        }
        catch (Exception e){Logger.recordException(e);}
    }
    /**
     * The leading separator still resolves inside the cache directory, because File joins the
     * child path onto its parent.
     */
    public static void deleteCache(Context context, String cacheDirName)
    {
        try
        {
            File dir = new File(context.getCacheDir(), File.separator + cacheDirName);
            deleteRecursively(dir);
        }
        catch (Exception e){Logger.recordException(e);}
    }
    /**
     * Deletes children depth first and the directory last; the first child that fails to delete
     * stops the walk and returns false, leaving the rest in place. A null or missing path returns
     * false, and a null directory listing throws, is recorded, and returns false.
     */
    @SuppressWarnings("UnusedReturnValue")
    private static boolean deleteRecursively(File fileOrDirectory)
    {
        try
        {
            if(fileOrDirectory != null && fileOrDirectory.isDirectory())
            {
                for (String child : fileOrDirectory.list())
                    if(!deleteRecursively(new File(fileOrDirectory, child)))
                        return false;
                return fileOrDirectory.delete();
            }
            else if(fileOrDirectory != null && fileOrDirectory.isFile())
                return fileOrDirectory.delete();
            else return false;
        }
        catch (Exception e){Logger.recordException(e); return false;}
    }
    /**
     * Runs the full cache deletion until cacheDeleted is true in UI_Properties. The flag is set
     * even when deletion failed, because deleteAppCache swallows errors, so it is not retried.
     */
    public static void deleteCacheOnce(Context context)
    {
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
            if(!prefs.getBoolean("cacheDeleted" , false))
            {
                deleteAppCache(context);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("cacheDeleted", true);
                edit.apply();
            }
        }
        catch (Exception e){Logger.recordException(e);}
    }
    /**
     * Size in bytes of the named cache subdirectory; 0 when it does not exist, since a null
     * listing makes getDirectorySize fail and return 0.
     */
    public static long getCacheSize(Context context, String cacheDirName)
    {
        try
        {
            File dir = new File(context.getCacheDir(), File.separator + cacheDirName);
            return getDirectorySize(dir);
        }
        catch (Exception e)
        {
            Logger.recordException(e);
            return 0L;
        }
    }
    /**
     * Removes the image_manager_disk_cache directory only when it exists.
     */
    public static void deleteGlideDefaultCacheDirectory(Context context)
    {
        try
        {
            File dir = new File(context.getCacheDir(), File.separator + "image_manager_disk_cache");
            if(dir.exists()) deleteRecursively(dir);
        }
        catch (Exception e){Logger.recordException(e);}
    }
    /**
     * Sums file lengths recursively; each level catches its own errors, so a failing subdirectory
     * contributes 0 while its siblings still count.
     */
    private static long getDirectorySize(File file)
    {
        try
        {
            long length = 0;
            for (File child : file.listFiles())
            {
                if (child != null && child.isDirectory())
                    length += getDirectorySize(child);
                else if (child != null && child.isFile())
                    length += child.length();
            }
            return length;
        }
        catch (Exception ignore)
        {
            Logger.logSilently(ignore);
            return 0;
        }
    }

    /**
     * Parses the trimmer_bit_rates preference as a JSON array of ints, so "[800,1200]" gives 800
     * and 1200. A missing preference or a non-numeric entry returns null rather than an empty
     * list.
     */
    static ArrayList<Integer> getTrimmerBitRates(Context context)
    {
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
            JSONArray trimmerBitRatesJson = new JSONArray(prefs.getString("trimmer_bit_rates" , null));
            ArrayList<Integer> result = new ArrayList<>();
            for(int i = 0; i < trimmerBitRatesJson.length(); i++) result.add(trimmerBitRatesJson.getInt(i));
            return result;
        } catch (Exception e) {
            Logger.logSilently(e);
            return null;
        }
    }

    /**
     * autoPlay and autoRepeat default to 0 when unset, and videoVolume below defaults to true.
     */
    static int getAutoPlay(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        return prefs.getInt("autoPlay" , 0);
    }
    static void setAutoPlay(Context context , int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("autoPlay" , value);
        edit.apply();
    }
    static int getAutoRepeat(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        return prefs.getInt("autoRepeat" , 0);
    }
    static void setAutoRepeat(Context context , int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("autoRepeat" , value);
        edit.apply();
    }
    static boolean getVideoVolume(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        return prefs.getBoolean("videoVolume" , true);
    }
    static void setVideoVolume(Context context , boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("videoVolume" , value);
        edit.apply();
    }


    /**
     * Resolves className under the app's package name after filterClassName, then decodes extras
     * split on ### into triples of type, key and value. For example,
     * "int###page###2###string###title###Soup" puts page 2 and title Soup. An unknown class,
     * unknown type or parse error calls Splash.showProblem and starts nothing. An extras count not
     * divisible by three is ignored, and the activity starts without extras.
     */
    static void startActivityByName(Context context , String className , String extras)
    {
        boolean shouldShowProblem = false;
        className = filterClassName(className);
        Class actClass = null;
        String classPackage = context.getPackageName() + "." + className;
        if(classPackage != null)
        {
            try
            {
                // Class.forName needs the fully qualified name, so className must be given
                // relative to the app's package.
                actClass = Class.forName(classPackage);
            } catch (ClassNotFoundException e) {Logger.logSilently(e);shouldShowProblem = true;}
        }
        if(!shouldShowProblem) /* the class was found */
        {
            Intent goToNextActivity = new Intent(context , actClass);
            if (extras != null && !extras.equals(""))
            {
                try
                {
                    String[] extrasSplit = extras.split("###");
                    if((extrasSplit.length % 3) == 0) /* extras come in triples of type, key and value */
                    {
                        mainLoop:
                        for(int i = 0; i < extrasSplit.length; i += 3)
                        {
                            String type = extrasSplit[i];
                            String key = extrasSplit[i + 1];
                            String value = extrasSplit[i + 2];
                            switch (type)
                            {
                                case "int":
                                case "Int":
                                    goToNextActivity.putExtra(key , Integer.parseInt(value));
                                    break;
                                case "string":
                                case "String":
                                    goToNextActivity.putExtra(key , value);
                                    break;
                                case "boolean":
                                case "Boolean":
                                    goToNextActivity.putExtra(key , Boolean.parseBoolean(value));
                                    break;
                                // An unsupported type stops decoding at once; extras added before
                                // it are dropped, because the activity is then not started.
                                default:
                                    shouldShowProblem = true;
                                    break mainLoop;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Logger.logSilently(e);
                    shouldShowProblem = true;
                }
            }
            if(!shouldShowProblem) context.startActivity(goToNextActivity);
        }
        if(shouldShowProblem)
        {
            Splash.showProblem(context);
        }
    }

    /**
     * Rewrites three list class names to Ac_AllTypeList wherever they occur in the string, so
     * specs naming any of them open that one activity.
     */
    public static String filterClassName(String className)
    {
        return className.replace("Ac_PictureList_Load_Url" , "Ac_AllTypeList").replace("Ac_RecipeList_Load_Url" , "Ac_AllTypeList")
                .replace("Ac_ArticleList_Load_Url" , "Ac_AllTypeList");
    }

    static void sendFeedbackEmail(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:feedback@cookbook.example"));

        intent.putExtra(Intent.EXTRA_SUBJECT, "");

        // With no app able to handle the mail intent, startActivity would throw, so in that case
        // nothing happens.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivity(intent);
        }
    }

    /* Get an Int value for a SharedPrefrence with a (Unified) key*/
    public static int getIntSharedPreferencesWithKey(Context context, String key, int defVal) {
        SharedPreferences sharedPreferences = PrefsProvider.getSharedPreferences_UI_Properties(context);
        return sharedPreferences.getInt(key, defVal);
    }
    /**
     * True when the server time rawTime, in seconds, is more than days days ago.
     */
    public static boolean isDateOlderThan(int rawTime, int days)
    {
        // Both sides are computed in long before comparing, so large times and day counts do not
        // overflow int; for days 7 the limit is 604,800,000 ms.
        return System.currentTimeMillis() - rawTime * 1000L > days * 24L * 60 * 60 * 1000;
    }

    public static boolean isActivityPresent(Activity activity)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= 17)
            {
                // isDestroyed exists only from API 17, so older devices are checked for null and
                // finishing only.
                return !(activity == null || activity.isDestroyed() || activity.isFinishing());
            }
            else
            {
                //noinspection RedundantIfStatement
                if (activity == null || activity.isFinishing()) return false;
                else return true;
            }
        }
        catch (Exception e)
        {
            Logger.recordException(e);
            return false;
        }
    }

    public static void updateFCM(final Context context)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    /*
                     *  if user is logged in and we have not send request for this week and we're connected to network, we will send this request.
                     */
                    if(UserFunction.isUserLoggedIn(context) && NetUtil.isConnected(context))
                    {
                        Calendar c = Calendar.getInstance();
                        int currentWeekNumber = c.get(Calendar.WEEK_OF_YEAR);
                        // Only the week number is stored, so a failed request is not retried until
                        // WEEK_OF_YEAR changes, and the same week number in a later year counts as
                        // already synced.
                        if(context.getSharedPreferences("lastTime_checked" , Context.MODE_PRIVATE).getInt("ltime_syncfcm_w" , -1) != currentWeekNumber) /* not synced in this week yet */
                        {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("lastTime_checked" , Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("ltime_syncfcm_w", currentWeekNumber); /* the week is saved before the request is sent */
                            editor.apply();

                            /*
                             *  send the sync fcm request
                             */
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("fcm_regid", MyFirebaseMessagingService.getSavedToken(context));
                            Logger.logTag("fcm" , MyFirebaseMessagingService.getSavedToken(context));
                            postData.put("hid", UserFunction.getUserHID(context));
                            postData.put("token", UserFunction.getUserToken(context));
                            Logger.logTodo();
                            JSONParser.post("https://api.cookbook.example/310/op/update-fcm-id/" ,postData, context);
                        }
                    }
                }
                catch (Exception e) {
                    Logger.logSilently(e);
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }


    /**
     * Stores the bus int in UI_Properties; getActiveBaseUrlState reads it back, with 1 as the
     * default when unset.
     */
    public static void updateActiveBaseUrlState(int state , Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("bus", state);
        edit.apply();
    }

    public static int getActiveBaseUrlState(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UI_Properties" , Context.MODE_PRIVATE);
        return sharedPreferences.getInt("bus", 1);
    }

    /**
     * Finds a declared constructor whose parameter types are the exact runtime classes of params,
     * with Integer, Long and Boolean mapped to int, long and boolean. So (5, "x") looks up (int,
     * String), and a constructor declared with a supertype such as Context will not match an
     * Activity argument. No params selects the no-argument constructor; setAccessible permits
     * private ones, a null argument throws, and every failure propagates.
     */
    public static Object reflectionHelper_NewInstance(String className , Object... params) throws Exception
    {
        final Class<?> clazz = Class.forName(className);
        Class<?>[] cArg = null;
        if (params != null && params.length > 0)
        {
            cArg = new Class<?>[params.length];
            final int n = params.length;
            for (int i = 0; i < n; i++)
            {
                cArg[i] = params[i].getClass();
                if(cArg[i] == Integer.class) cArg[i] = int.class;
                else if(cArg[i] == Long.class) cArg[i] = long.class;
                else if(cArg[i] == Boolean.class) cArg[i] = boolean.class;

            }
        }
        final Constructor<?> c = clazz.getDeclaredConstructor(cArg);
        c.setAccessible(true);
        return c.newInstance(params);
    }


    /**
     * Starts and returns a named trace, or null if that fails; pass the result to
     * stopPerformanceMonitoring, which skips null.
     */
    public static Trace startPerformanceMonitoring(String traceName)
    {
        try
        {
            Trace myTrace = FirebasePerformance.getInstance().newTrace(traceName);
            myTrace.start();
            return myTrace;
        }
        catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    public static void stopPerformanceMonitoring(Trace trace)
    {
        try
        {
            if(trace != null) trace.stop();
        }
        catch (Exception e){Logger.recordException(e);}
    }
}
