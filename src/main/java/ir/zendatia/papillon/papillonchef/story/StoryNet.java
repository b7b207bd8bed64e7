/*
 * Performs blocking HTTP GET, POST and multipart upload calls through the Retrofit ApiInterface,
 * each sending a "vcode" header and returning the body as a JSONObject or as a raw String. Each
 * public method first passes the URL through rewriteUrl. The GET and raw-POST paths build a cache
 * key with buildUrl and look it up with readCache. After a network call they store the body with
 * writeCache, but only when the reply carries code 200 and a positive ttl. Failures never reach
 * the caller as exceptions: the JSON methods return null and the raw methods return an empty or
 * partial string. Because call.execute() blocks, these methods have to run off the Android main
 * thread, as the AsyncTask callers do.
 */
package ir.zendatia.papillon.papillonchef.story;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.LocalDatabase;
import android.content.Context;

import ir.zendatia.papillon.papillonchef.ApiClient;
import ir.zendatia.papillon.papillonchef.ApiInterface;
import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.NetUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class StoryNet {
    /**
     * Returns the parsed body, or null on any failure; with use_cache, a stored body for the full
     * URL is returned without a network call. A missing body leaves response null, and new
     * JSONObject(null) throws, so that case also ends in the catch and returns null.
     */
    public static JSONObject get(String url, HashMap<String, String> params,
                                 boolean use_cache, Context context) {
        JSONObject json = null;
        String response = null;
        url = rewriteUrl(url, context);
        // Cleared only when a server error body has already been sent to Crashlytics while online,
        // so the catch below does not record the same failure a second time.
        boolean is_continue = true;
        try {

            // The query-string form is used only for the log line and as the cache key; the
            // request itself passes url and params separately to Retrofit.
            String real_url = buildUrl(url, params);

            if (use_cache)
                response = readCache(real_url, context);
            if (response == null) {
                ApiInterface loggingapi_response_rss = ApiClient.getClient().create(ApiInterface.class);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("vcode", "331");
                Call<ResponseBody> call;
                // Null params select the overload without a query map.
                if (params != null)
                    call = loggingapi_response_rss.get(url, headers, params);
                else
                    call = loggingapi_response_rss.get(url, headers);
                String ss = "thisUrl";
                Logger.logInfo(ss, real_url);

                // Blocks until the reply arrives; an I/O error goes to the catch and the method
                // returns null.
                retrofit2.Response<ResponseBody> r = call.execute();
                if (r.isSuccessful()) {
                    ResponseBody responseBody = r.body();
                    if (responseBody != null)
                        response = responseBody.string();
                } else {
                    ResponseBody responseBody = r.errorBody();
                    if (responseBody != null) {
                        // An error body while offline leaves response null, so the parse below
                        // throws and that exception is recorded with the URL as key.
                        if (NetUtil.isConnected(context)) {
                            // server error while online: log it and skip the stack trace report
                            AppUtils.logToCrashlyticsWithException("NETWORK_GET", url, responseBody.string());
                            is_continue = false;
                        } else {
                            response = null;
                        }
                    }
                }
                if (response != null) {
                    Logger.logResponse(response, "response");

                    if (use_cache) {

                        // ttl stays 0 unless the body has code 200 and a "ttl" field, and
                        // writeCache ignores a ttl of 0, so error replies are never stored.
                        int ttl = 0;
                        try {
                            JSONObject tempjson = new JSONObject(response);
                            if (tempjson.getInt("code") == 200) {
                                // success
                                if (tempjson.has("ttl")) {
                                    ttl = tempjson.getInt("ttl");
                                }
                            }
                        } catch (Exception e) {
                            // response is not json, not cache it anyway
                        }
                        writeCache(real_url, response, ttl, context);
                    }
                }
            }
            // Reached both for a cache hit and for a fresh body.
            json = new JSONObject(response);
        } catch (Exception e) {
            if (is_continue)
                Logger.recordExceptionWithKey(e, url);
            json = null;
        }
        return json;
    }

    /**
     * Same flow as get, but returns the body text unparsed. response starts as "", so an HTTP
     * error or a null body returns "" rather than null, and a cache hit returns the stored text as
     * is.
     */
    public static String getRawString(String url, HashMap<String, String> params, boolean use_cache, Context c) {
        String response = "";
        url = rewriteUrl(url, c);
        boolean is_continue = true;
        try {
            String real_url = buildUrl(url, params);

            String cached = null;
            if (use_cache)
                cached = readCache(real_url, c);
            if (cached == null) {
                ApiInterface loggingapi_response_rss = ApiClient.getClient().create(ApiInterface.class);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("vcode", "331");

                Call<ResponseBody> call;
                if (params != null)
                    call = loggingapi_response_rss.get(url, headers, params);
                else
                    call = loggingapi_response_rss.get(url, headers);
                String ss = "thisUrl";
                Logger.logInfo(ss, real_url);
                retrofit2.Response<ResponseBody> r = call.execute();

                if (r.isSuccessful()) {
                    ResponseBody responseBody = r.body();
                    if (responseBody != null)
                        response = responseBody.string();
                } else {
                    // not successfull
                    ResponseBody responseBody = r.errorBody();
                    if (responseBody != null && NetUtil.isConnected(c)) {
                        // server error while online: log it and skip the stack trace report
                        AppUtils.logToCrashlyticsWithException("NETWORK_GET_RAW", url, responseBody.string());
                        is_continue = false;
                    }
                }
                // An error reply keeps response at "", which still passes this check; "" fails
                // JSON parsing, so ttl stays 0 and nothing is cached.
                if (response != null) {
                    Logger.logResponse(response, "response");

                    if (use_cache) {

                        int ttl = 0;
                        try {
                            JSONObject tempjson = new JSONObject(response);
                            if (tempjson.getInt("code") == 200) {
                                // success
                                if (tempjson.has("ttl")) {
                                    ttl = tempjson.getInt("ttl");
                                }
                            }
                        } catch (Exception e) {
                            // response is not json, not cache it anyway
                        }
                        writeCache(real_url, response, ttl, c);
                    }
                }

            } else {
                response = cached;
            }
        } catch (Exception e) {
            if (is_continue)
                Logger.recordExceptionWithKey(e, url);
        }
        return response;
    }

    /**
     * Sends params as the POST body without any caching, and returns the parsed body or null under
     * the same rules as get.
     */
    public static JSONObject post(String url, HashMap<String, String> params, Context context) {
        JSONObject json;
        String response = null;
        boolean is_continue = true;
        url = rewriteUrl(url, context);

        try {
            // Built only for the log line below; null or empty params leave url unchanged.
            String real_url = buildUrl(url, params);
            ApiInterface loggingapi_response_rss = ApiClient.getClient().create(ApiInterface.class);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "331");

            Call<ResponseBody> call = loggingapi_response_rss.post(url, headers, params);
            String ss = "thisPostUrl";
            Logger.logInfo(ss, real_url);
            retrofit2.Response<ResponseBody> r = call.execute();
            if (r.isSuccessful()) {
                ResponseBody responseBody = r.body();
                if (responseBody != null)
                    response = responseBody.string();
            } else {
                ResponseBody responseBody = r.errorBody();
                if (responseBody != null) {
                    if (NetUtil.isConnected(context)) {
                        // server error while online: log it and skip the stack trace report
                        AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, responseBody.string());
                        response = null;
                        is_continue = false;
                    } else {
                        response = null;
                    }
                }
            }

            if (response != null)
                Logger.logResponse(response, "response");
            json = new JSONObject(response);
        } catch (Exception e) {
            if (is_continue)
                Logger.recordExceptionWithKey(e, url);
            json = null;
        }
        return json;
    }

    /**
     * Raw-string POST that can use the same cache as getRawString. The key is url plus params as a
     * query string, so a GET and a POST with equal URL and params share one entry. Error replies
     * return "", as in getRawString.
     */
    public static String postRawString(String url, HashMap<String, String> params, boolean use_cache, Context c) {
        String response = "";
        url = rewriteUrl(url, c);
        boolean is_continue = true;
        try {
            String real_url = buildUrl(url, params);
            String cached = null;
            if (use_cache)
                cached = readCache(real_url, c);
            if (cached == null) {
                ApiInterface loggingapi_response_rss = ApiClient.getClient().create(ApiInterface.class);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("vcode", "331");
                Call<ResponseBody> call = loggingapi_response_rss.post(url, headers, params);
                String ss = "thisPostUrl";
                Logger.logInfo(ss, real_url);
                retrofit2.Response<ResponseBody> r = call.execute();
                if (r.isSuccessful()) {
                    ResponseBody responseBody = r.body();
                    if (responseBody != null)
                        response = responseBody.string();
                } else {
                    ResponseBody responseBody = r.errorBody();
                    if (responseBody != null && NetUtil.isConnected(c)) {
                        // server error while online: log it and skip the stack trace report
                        AppUtils.logToCrashlyticsWithException("NETWORK_POST_RAW", url, responseBody.string());
                        is_continue = false;
                    }
                }
                if (response != null) {
                    Logger.logResponse(response, "response");

                    if (use_cache) {
                        int ttl = 0;
                        try {
                            JSONObject tempjson = new JSONObject(response);
                            if (tempjson.getInt("code") == 200) {
                                // success
                                if (tempjson.has("ttl")) {
                                    ttl = tempjson.getInt("ttl");
                                }
                            }
                        } catch (Exception e) {
                            // response is not json, not cache it anyway
                        }
                        writeCache(real_url, response, ttl, c);
                    }
                }
            } else {
                response = cached;
            }
        } catch (Exception e) {
            if (is_continue)
                Logger.recordExceptionWithKey(e, url);
        }
        return response;
    }

    /**
     * Uploads fileContent as one multipart part named image_field_ref, with its file name and
     * content_type, plus each params entry as a separate text part. Returns the parsed reply or
     * null.
     */
    public static JSONObject uploadFile(String url, Context context, HashMap<String, String> params, String image_field_ref, File fileContent, String content_type) {
        JSONObject json;
        String response = null;
        boolean is_continue = true;
        url = rewriteUrl(url, context);

        try {
            RequestBody requestFile = RequestBody.create(MediaType.parse(content_type), fileContent);

            MultipartBody.Part body = MultipartBody.Part.createFormData(image_field_ref, fileContent.getName(), requestFile);

            // Uses the upload-specific client from ApiClient rather than the default one.
            ApiInterface loggingapi_response_rss = ApiClient.getClient_UploadFile(context).create(ApiInterface.class);
            HashMap<String, RequestBody> fields = new HashMap<>();
            // Each entry is removed from params as it is copied, so the caller's map is empty when
            // this loop ends; a null params map throws here and the method returns null.
            Iterator myVeryOwnIterator = params.entrySet().iterator();
            while (myVeryOwnIterator.hasNext()) {

                Map.Entry me = (Map.Entry) myVeryOwnIterator.next();
                String key = (String) me.getKey();
                String value = (String) me.getValue();

                // Every field goes out as its string value with media type multipart/form-data.
                fields.put(key, RequestBody.create(MediaType.parse("multipart/form-data"), value));
                myVeryOwnIterator.remove();
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "331");
            Call<ResponseBody> call = loggingapi_response_rss.uploadFile(url, headers, fields, body);
            String ss = "thisPostUrl";
            // Logs url alone, because params has already been emptied above.
            Logger.logInfo(ss, url);
            retrofit2.Response<ResponseBody> r = call.execute();
            if (r.isSuccessful()) {
                ResponseBody responseBody = r.body();
                if (responseBody != null)
                    response = responseBody.string();
            } else {
                ResponseBody responseBody = r.errorBody();
                if (responseBody != null) {
                    if (NetUtil.isConnected(context)) {
                        // server error while online: log it and skip the stack trace report
                        AppUtils.logToCrashlyticsWithException("NETWORK_UPLOAD_FILE", url, responseBody.string());
                        response = null;
                        is_continue = false;
                    } else {
                        response = null;
                    }
                }
            }

            if (response != null)
                Logger.logResponse(response, "response");
            json = new JSONObject(response);
        } catch (Exception e) {
            if (is_continue)
                Logger.recordExceptionWithKey(e, url);
            json = null;
        }
        return json;
    }


    /**
     * Appends params after a "?" as key=value pairs joined by "&", in HashMap iteration order. For
     * example, "u" with {a=1, b=2} may give "u?a=1&b=2". Null or empty params return url
     * unchanged.
     */
    private static String buildUrl(String url, HashMap<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for (String key : params.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));

                sb.append("&");
            }
            url = sb.toString();
            // Drops the "&" left after the last pair.
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * When Helper reports base-URL state 2, story URLs move from the https to the http scheme. The
     * check-url endpoint is excluded from this, and any other state leaves url as given.
     */
    private static String rewriteUrl(String url, Context context) {
        final int DEV = 2;
        if (Helper.getActiveBaseUrlState(context) == DEV) {
            if (!url.equals("https://api.app.example/310/op/check-url")) {
                url = url.replace("https://story.app.example/v1", "http://story.app.example/v1");
            }
        }
        return url;
    }

    /**
     * Returns whatever getCache gives for url. The finally closes the database whether or not
     * getCache succeeds. An exception is recorded and yields null, which callers treat as a cache
     * miss and answer with a network call.
     */
    private static String readCache(String url, Context c) {
        try {
            LocalDatabase db = new LocalDatabase(c);
            try {
                return db.getCache(url);
            } finally {
                db.close();
            }
        } catch (Exception e) {
            Logger.recordException(e);

            return null;
        }
    }

    /**
     * Stores only when ttl is positive, passing ttl scaled by 1000 (60 becomes 60000). Storage
     * errors are recorded and swallowed, so a failed cache write never fails the request.
     */
    private static void writeCache(String url, String response, int ttl, Context c) {
        if (ttl > 0) {
            try {
                LocalDatabase db = new LocalDatabase(c);
                try {
                    db.saveCache(url, response, ttl * 1000);
                } finally {
                    db.close();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }
}
