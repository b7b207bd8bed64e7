/*
 * Wraps synchronous Retrofit requests to the app's server in static methods. Each method builds an
 * HttpApi service from RetrofitClients, attaches headers from buildHeaders, runs the call on the
 * calling thread and turns the reply into a JSONObject, a String or a raw Response. Every method
 * catches its own exceptions and reports them through Logger.recordExceptionWithKey with the URL
 * as key, so callers see a failure only as null or, for the raw-string methods, an empty string.
 * Error bodies of non-2xx replies go to AppUtils.logToCrashlyticsWithException, but only while
 * NetworkUtils.isOnline reports a connection.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import ir.tapsell.plus.RetrofitClients;
import ir.tapsell.plus.AuthTokenManager;
import ir.tapsell.plus.HttpApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Declared abstract and holding only static methods, so it is used without an instance.
 */
public abstract class HttpHelper {
    /**
     * Sends postData through service method i, or c when the map is null, and parses the reply.
     * Returns null when the call throws, the status is outside 200–299, the body is empty, or the
     * text is not a JSON object, because new JSONObject throws and the catch keeps the initial
     * null. For example, a 200 reply with body {"ok":1} gives an object with key ok, while a 200
     * reply with body [1] gives null.
     */
    public static JSONObject postForJson(String url, HashMap postData, Context context) {
        JSONObject jsonObject = null;
        try {
            // Built only for the log line below. A non-String key or value in postData throws
            // ClassCastException here, so no request is sent and null is returned.
            String thisPatchUrl = appendQuery(url, postData);

            // Retrofit's create makes a new service proxy on each call, from the client that
            // RetrofitClients returns for this context.
            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            // Only a null map selects the two-argument service method; an empty but non-null map
            // still goes through the three-argument one.
            if (postData != null) {
                call = apiService.i(url, headers, postData);
            } else {
                call = apiService.c(url, headers);
            }

            Logger.logInfo("thisPatchUrl", thisPatchUrl);

            // execute() blocks the calling thread until the reply arrives, so this method has to
            // run off the main thread.
            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            // isSuccessful is true only for status codes 200–299. body.string() reads the body
            // fully and closes it, so it can be read just once.
            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                // Error bodies are reported under the NETWORK_POST tag only while a connection is
                // active. postJsonBody, patchJson and postWithParams use the same tag, so their
                // reports can't be told apart by tag alone.
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            // Catches every failure here, including JSON parse errors and a ClassCastException
            // from appendQuery. Each is logged with the URL as its Crashlytics key, and jsonObject
            // stays null.
            Logger.recordExceptionWithKey(e, url);
        }
        return jsonObject;
    }

    /**
     * Same flow and null rules as postForJson, but uses service method b, or l for a null map, and
     * tags error reports NETWORK_GET.
     */
    public static JSONObject getJson(String url, HashMap getData, Context context) {
        JSONObject jsonObject = null;
        try {
            String thisUrl = appendQuery(url, getData);

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            if (getData != null) {
                call = apiService.b(url, headers, getData);
            } else {
                call = apiService.l(url, headers);
            }

            Logger.logInfo("thisUrl", thisUrl);

            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_GET", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }
        return jsonObject;
    }

    // Builds "url?k1=v1&k2=v2" for logging only
    private static String appendQuery(String url, HashMap postData) {
        // With a null or empty map the URL is returned unchanged. Keys follow HashMap iteration
        // order, which is unspecified, and values are appended without URL encoding.
        String thisPatchUrl = url;
        if (postData != null && postData.size() > 0) {
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            // Every key and value is cast to String, and a null value is appended as the text
            // null.
            for (Object o : postData.keySet()) {
                String key = (String) o;
                String value = (String) postData.get(key);
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(value);
                urlBuilder.append("&");
            }

            String urlToManipulate = urlBuilder.toString();
            // Drops the trailing '&' left by the loop. For url /x and map {a=1, b=2} the builder
            // holds /x?a=1&b=2& and the result is /x?a=1&b=2, though the key order may vary.
            thisPatchUrl = urlToManipulate.substring(0, urlToManipulate.length() - 1);
        }
        return thisPatchUrl;
    }

    /**
     * Starts with a fixed vcode header and adds api-key, g-token and access-token only when their
     * getters return something other than "-1", which marks a value as absent. For example, when
     * UserSession.getAccessToken returns "-1", the access-token header is left out. The headers
     * are rebuilt for every request, so a changed token takes effect on the next call.
     */
    private static HashMap buildHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("vcode", "353");

        String apiKey = AuthTokenManager.getApiKey(context);
        if (!apiKey.equals("-1")) {
            headers.put("api-key", apiKey);
        }

        String gToken = AuthTokenManager.getGuestToken(context);
        if (!gToken.equals("-1")) {
            headers.put("g-token", gToken);
        }

        String accessToken = UserSession.getAccessToken(context);
        if (!accessToken.equals("-1")) {
            headers.put("access-token", accessToken);
        }
        return headers;
    }

    /**
     * Like getJson, but returns the body text itself. The initial empty string is kept when the
     * status is not 2xx, when the body is absent, or when an exception is thrown before the body
     * is read.
     */
    public static String getRawString(String url, HashMap getData, Context context) {
        boolean fireCrash = true;
        String dataProcess = "";
        try {
            String thisUrl = appendQuery(url, getData);

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            if (getData != null) {
                call = apiService.b(url, headers, getData);
            } else {
                call = apiService.l(url, headers);
            }

            Logger.logInfo("thisUrl", thisUrl);

            Response<ResponseBody> serverRep = call.execute();

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_GET_RAW", url, errorBody.string());
                    // Once an error body has been reported, an exception later in the try is not
                    // recorded again under the URL.
                    fireCrash = false;
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
        } catch (Exception e) {
            if (fireCrash) {
                Logger.recordExceptionWithKey(e, url);
            }
        }
        return dataProcess;
    }

    /**
     * Sends postData unchanged as an application/json body through service method h, or through a
     * with no body when postData is null. OkHttp encodes the string as UTF-8 because the media
     * type names no charset.
     */
    public static JSONObject postJsonBody(String url, String postData, Context context) {
        JSONObject jsonObject = null;
        try {
            // The logged string joins URL and body with no separator, so /x and {"a":1} give
            // /x{"a":1}. With null postData it ends in the text null.
            String thisPatchUrl = url + postData;

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            if (postData != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), postData);
                call = apiService.h(url, headers, requestBody);
            } else {
                call = apiService.a(url, headers);
            }

            Logger.logInfo("thisPatchUrl", thisPatchUrl);

            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }
        return jsonObject;
    }

    /**
     * Follows the same parsing and null rules as postForJson, sending the map through service
     * method f, or a when the map is null. Its error reports also use the NETWORK_POST tag.
     */
    public static JSONObject patchJson(String url, HashMap postData, Context context) {
        JSONObject jsonObject = null;
        try {
            String thisPatchUrl = appendQuery(url, postData);

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            if (postData != null) {
                call = apiService.f(url, headers, postData);
            } else {
                call = apiService.a(url, headers);
            }

            Logger.logInfo("thisPatchUrl", thisPatchUrl);

            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }
        return jsonObject;
    }

    /**
     * Uses service method k, or d when the map is null, and the NETWORK_POST tag. In every other
     * respect it returns results and nulls the way postForJson does.
     */
    public static JSONObject postWithParams(String url, HashMap postData, Context context) {
        JSONObject jsonObject = null;
        try {
            String thisPostUrl = appendQuery(url, postData);

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            if (postData != null) {
                call = apiService.k(url, headers, postData);
            } else {
                call = apiService.d(url, headers);
            }

            Logger.logInfo("thisPostUrl", thisPostUrl);

            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }
        return jsonObject;
    }

    /**
     * Raw-string counterpart of postWithParams. It always calls service method k, passing postData
     * even when it is null. It returns the body text or the initial empty string, and follows the
     * same fireCrash rule as getRawString.
     */
    public static String postRawString(String url, HashMap postData, Context context) {
        boolean fireCrash = true;
        String dataProcess = "";
        try {
            String thisPostUrl = appendQuery(url, postData);

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call = apiService.k(url, headers, postData);

            Logger.logInfo("thisPostUrl", thisPostUrl);

            Response<ResponseBody> serverRep = call.execute();

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_POST_RAW", url, errorBody.string());
                    fireCrash = false;
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
        } catch (Exception e) {
            if (fireCrash) {
                Logger.recordExceptionWithKey(e, url);
            }
        }
        return dataProcess;
    }

    /**
     * Unlike the other request methods, it sends the caller's headers instead of buildHeaders and
     * returns the Response itself with its body unread. The caller owns that body and must read or
     * close it to release the connection. Non-2xx replies come back as they are, with no
     * Crashlytics report, and only an exception gives null.
     */
    public static Response executePost(Context context, String url, HashMap postData, HashMap headers) {
        try {

            String thisPostUrl = appendQuery(url, postData);

            HttpApi apiService = RetrofitClients.getClient(context).create(HttpApi.class);
            Call<ResponseBody> call = apiService.k(url, headers, postData);

            Logger.logInfo("thisPostUrl", thisPostUrl);

            return call.execute();
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }
        return null;
    }

    /**
     * Sends one file as a multipart part named by name, with the file's own name as filename and
     * type as its content type, plus each postData entry as a text part. It uses
     * RetrofitClients.getUploadClient rather than getClient, calls service method e with text
     * parts or g without, and returns JSON under the same rules as postForJson.
     */
    public static JSONObject uploadFile(String url, Context context, HashMap postData, String name, File file, String type) {
        JSONObject jsonObject = null;
        try {
            // The file is not read here. OkHttp reads it while writing the request during execute,
            // so a missing or unreadable file fails inside execute and ends in the catch.
            RequestBody fileBody = RequestBody.create(MediaType.parse(type), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData(name, file.getName(), fileBody);

            HttpApi apiService = RetrofitClients.getUploadClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            Call<ResponseBody> call;
            if (postData != null) {
                HashMap<String, RequestBody> allData = new HashMap<>();

                // Moves every entry into the multipart map, emptying the caller's map
                for (Iterator<Map.Entry<String, String>> it = postData.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> kv = it.next();
                    // Each value is cast to String. If one is not a String, the ClassCastException
                    // leaves the entries already handled removed from the caller's map, and no
                    // request is sent.
                    RequestBody rBody = RequestBody.create(MediaType.parse("multipart/form-data"), kv.getValue());
                    allData.put(kv.getKey(), rBody);
                    it.remove();
                }

                call = apiService.e(url, headers, allData, filePart);

            } else {
                call = apiService.g(url, headers, filePart);
            }

            Logger.logInfo("thisPostUrl", url);

            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    AppUtils.logToCrashlyticsWithException("NETWORK_UPLOAD_FILE", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }
        return jsonObject;
    }

    static JSONObject uploadImages(String url, Context context, HashMap postData, List paths) {

        JSONObject jsonObject = null;
        try {
            List<MultipartBody.Part> imageList = new ArrayList<>();

            for (int j = 0; j < paths.size(); j++) {
                // Each element of paths is cast to String and used as a file path.
                File file = new File((String) paths.get(j));
                RequestBody reqFileBody = RequestBody.create(MediaType.parse("image/*"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("image" + j, file.getName(), reqFileBody);
                imageList.add(body);
            }

            HttpApi apiService = RetrofitClients.getUploadClient(context).create(HttpApi.class);
            HashMap<String, String> headers = buildHeaders(context);

            HashMap<String, RequestBody> allData = new HashMap<>();

            // Moves every entry into the multipart map, emptying the caller's map
            for (Iterator<Map.Entry<String, String>> it = postData.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> kv = it.next();
                RequestBody rBody = RequestBody.create(MediaType.parse("multipart/form-data"), kv.getValue());
                allData.put(kv.getKey(), rBody);
                it.remove();
            }

            // Text parts and image parts go out together through service method j on the upload
            // client.
            Call<ResponseBody> call = apiService.j(url, headers, allData, imageList);

            Logger.logInfo("thisPostUrl", url);

            Response<ResponseBody> serverRep = call.execute();
            String dataProcess = null;

            if (serverRep.isSuccessful()) {
                ResponseBody body = serverRep.body();
                if (body != null) {
                    dataProcess = body.string();
                }
            } else {
                ResponseBody errorBody = serverRep.errorBody();
                if (errorBody != null && NetworkUtils.isOnline(context)) {
                    // Uses the same NETWORK_UPLOAD_FILE tag as uploadFile, so reports from the two
                    // upload methods share one tag.
                    AppUtils.logToCrashlyticsWithException("NETWORK_UPLOAD_FILE", url, errorBody.string());
                }
            }

            if (dataProcess != null) {
                Logger.logResponse(dataProcess, "response");
            }
            if (dataProcess != null) {
                jsonObject = new JSONObject(dataProcess);
            }
        } catch (Exception e) {
            Logger.recordExceptionWithKey(e, url);
        }

        return jsonObject;
    }
}
