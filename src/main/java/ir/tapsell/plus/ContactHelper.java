/*
 * Opens an email composer for contacting support and pre-fills the body with the user's encoded id
 * and profile link when they are known. sendContactEmail first fires an analytics post in the
 * background. It then takes the id from the session value, or from the token manager when that
 * value is the "-1" sentinel, builds the body and launches a chooser. Any exception in this flow
 * is recorded and shown to the user as a short toast.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class ContactHelper {

    /**
     * Each labelled line is added only for a non-null, non-empty value. If neither value is
     * present, the result stays empty and no prompt line is appended, so the caller sends empty
     * text.
     */
    private static String buildMessageBody(String userId, String profileUrl) {
        String result = "";

        if (userId != null && !userId.isEmpty())
            result += "[شماره ایمیل: " + encodeUserId(userId) + "]" + System.lineSeparator();

        if (profileUrl != null && !profileUrl.isEmpty())
            result += "[لینک پروفایل: " + profileUrl + "]" + System.lineSeparator();

        if (!result.isEmpty())
            result += System.lineSeparator() + "لطفا متن پیام خود را اینجا وارد کنید: " + System.lineSeparator() + System.lineSeparator();

        return result;
    }

    /**
     * "-1" marks an absent value: the session id wins when present, then the AI token, otherwise
     * null. A null userId throws NullPointerException here, and the caller's catch handles it.
     */
    private static String resolveUserId(Activity activity, String userId) {
        if (!userId.equals("-1")) return userId;

        String aiToken = AuthTokenManager.getAiToken(activity);

        if (!aiToken.equals("-1")) return aiToken;

        return null;
    }

    /**
     * Replaces each char found in sourceChars with the char at the same index in target and copies
     * the others unchanged, so the output keeps the input length.
     */
    private static String substituteChars(String str, String sourceChars, String target) {
        char[] out = new char[str.length()];

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int index = sourceChars.indexOf(c);

            if (index != -1)
                out[i] = target.charAt(index);
            else
                out[i] = c;
        }

        return new String(out);
    }

    /**
     * Built from the raw session id rather than the token fallback, so the link is left out
     * whenever the session id is "-1", even if a token was found.
     */
    private static String buildProfileUrl(String userId) {
        if (userId.equals("-1")) return null;
        else return "https://site.example/user/" + userId;
    }

    public static void sendContactEmail(Activity activity) {
        try {
            sendContactAnalytics(activity);

            String sessionUserId = UserSession.getHid(activity);
            String userId = resolveUserId(activity, sessionUserId);
            String profileUrl = buildProfileUrl(sessionUserId);
            String body = buildMessageBody(userId, profileUrl);

            // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
            // carries the recipient, subject and body.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@site.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

            if (!body.isEmpty())
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            else
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            emailIntent.setSelector(selectorIntent);
            activity.startActivity(Intent.createChooser(emailIntent, "Send email ..."));
        } catch (Exception ex) {
            Logger.recordException(ex);
            Toast.makeText(activity, "مشکلی پیش آمده است.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when offline. Otherwise it posts device info on the thread pool so the UI
     * thread is not blocked, and it only logs failures, so the caller never sees them.
     */
    public static void sendContactAnalytics(final Context context) {
        if (!NetworkUtils.isOnline(context)) return;

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    AuthTokenManager.addDeviceInfo(params);
                    HttpHelper.postWithParams("https://api.service.example/v1/analytics/contact-us", params, context);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
    }

    /**
     * Hides the id with a rotation cipher whose shift is random on each call and is prefixed as
     * letters. Example: with 62 chars and 3 steps, rotate moves '7','8','9' to the front, so
     * 'a','b','c' map to '7','8','9'. The id "ab.c" drops its dot to become "abc", then "789", and
     * the result is "d_789".
     */
    private static String encodeUserId(String userId) {
        // Remove dots
        userId = userId.replace(".", "");

        // Define source ranges
        int[][] ranges = {
                {97, 122}, // a-z
                {65, 90},  // A-Z
                {48, 57}   // 0-9
        };

        // Generate source charset (as UTF-16 char list)
        List<Integer> chars = new ArrayList<>();
        for (int[] range : ranges) {
            for (int i = range[0]; i <= range[1]; i++) {
                chars.add(i);
            }
        }

        // Convert to string
        StringBuilder sourceCharsBuilder = new StringBuilder();
        for (int code : chars) {
            sourceCharsBuilder.append((char) code);
        }
        String sourceChars = sourceCharsBuilder.toString();

        // Rotate chars
        Random rand = new Random();
        // Gives 1 to 62 steps. At 62 the rotation wraps back to the original order, so the id
        // comes out unchanged.
        int steps = rand.nextInt(chars.size()) + 1; // ensure at least 1 rotation

        Collections.rotate(chars, steps);

        // Convert rotated charset to string
        StringBuilder targetCharsBuilder = new StringBuilder();
        for (int code : chars) {
            targetCharsBuilder.append((char) code);
        }
        String targetChars = targetCharsBuilder.toString();

        // Substitute
        String newUserId = substituteChars(userId, sourceChars, targetChars);

        // Translate steps (e.g., "21" → "cb")
        String newSteps = substituteChars(
                String.valueOf(steps),
                "0123456789",
                "abcdefghij"
        );

        // Prepend steps
        return newSteps + "_" + newUserId;
    }
}
