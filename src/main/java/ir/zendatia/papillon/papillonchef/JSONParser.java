/*
 * Sends synchronous Retrofit GET, POST and multipart upload calls and returns the reply either
 * parsed as a JSONObject or as the raw string. Each public call first runs resolveBaseUrl, then
 * builds a flattened "url?k=v" string with appendQueryParams, which serves as the log line and,
 * for the GET and raw-string calls, as the cache key. The cache goes through readCache and
 * writeCache, which open and close a LocalDatabase on every call. A reply is stored only if its
 * JSON has success equal to 1 and a positive time_to_live. Errors never propagate: they are logged
 * and the caller gets null, an empty string or a partial result.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.LocalDatabase;

import android.content.Context;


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
 * Has no fields, so every static method is self-contained and the calls share only the on-device
 * cache and the clients from ApiClient. Each call runs execute() on the calling thread.
 */
public class JSONParser {

    /**
     * Returns the cached body stored under the flattened URL, or null when there is none or the
     * database throws. Callers treat null as a cache miss.
     */
    private static String readCache(String url, Context con) {
        String response = null;
        try {
            LocalDatabase cacheDatabase = new LocalDatabase(con);
            response = cacheDatabase.getCache(url);
            cacheDatabase.close();
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return response;
    }

    /**
     * Stores the body only when timeToLive is positive, so a reply without a usable time_to_live
     * (timeToLive 0) is never cached.
     */
    private static void writeCache(String url, String response, int timeToLive, Context con) {
        if (timeToLive > 0) {
            try {
                LocalDatabase cacheDatabase = new LocalDatabase(con);
                // time_to_live is read in seconds and passed on in milliseconds, for example 60
                // becomes 60000.
                cacheDatabase.saveCache(url, response, timeToLive * 1000);
                cacheDatabase.close();
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }


    /**
     * Returns the reply parsed as JSON, taken from the cache when useCache is set and a stored
     * entry exists, otherwise fetched over the network. It returns null when the request fails,
     * the server answers with an error status, or the body is not valid JSON.
     */
    public static JSONObject get(String url, HashMap<String, String> data, boolean useCache, Context con) {
        // The URL is rewritten before the cache key is built, so the key always holds the
        // rewritten form.
        url = resolveBaseUrl(url, con);
        JSONObject json = null;
        // Set to false once an error body has been logged through AppUtils, so the catch block
        // below does not log the same failure a second time.
        boolean report = true;

        try {
            // With data {a=1} and URL u this gives "u?a=1". With null or empty data it is just u.
            String internalUrl = appendQueryParams(url, data);

            String response = null;

            if (useCache)
                response = readCache(internalUrl, con);

            // Null here means either useCache was false or no stored entry was found, and in both
            // cases the network is used.
            if (response == null) {
                //فراخوانی وب سرویس
                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

                HashMap<String, String> map = new HashMap<>();
                // Every request in this class sends the header map with the fixed "vcode" entry.
                map.put("vcode", "331");

                Call<ResponseBody> retrofitCall;
                // The query parameters go to Retrofit as a separate map, and internalUrl is used
                // only for the log line and the cache key.
                if (data != null)
                    retrofitCall = apiService.get(url, map, data);
                else
                    retrofitCall = apiService.get(url, map);

                Logger.logInfo("thisUrl", internalUrl);

                //دریافت جواب
                Response<ResponseBody> retrofitResponse = retrofitCall.execute();
                if (retrofitResponse.isSuccessful()) {
                    ResponseBody body = retrofitResponse.body();
                    response = body != null ? body.string() : null;
                } else {
                    ResponseBody errorBody = retrofitResponse.errorBody();
                    if (errorBody != null) {
                        // An error body is sent to AppUtils only while the device reports a
                        // connection. When offline, report stays true and the later exception is
                        // logged by the catch block instead.
                        if (NetUtil.isConnected(con)) {
                            AppUtils.logToCrashlyticsWithException("NETWORK_GET", url, errorBody.string());
                            report = false;
                        }
                    }
                }


                // After an error status, response is still null here, so nothing is logged or
                // cached. Parsing it below then throws, and the catch block leaves json null.
                if (response != null) {
                    Logger.logResponse(response, "response");

                    if (useCache) {
                        // The TTL stays 0 unless the body parses as JSON with success equal to 1
                        // and has time_to_live. For example, {"success":1,"time_to_live":30} is
                        // cached for 30 s, while {"success":0,...} or a non-JSON body is not
                        // cached at all.
                        int timeToLive = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                if (jsonObject.has("time_to_live")) {
                                    timeToLive = jsonObject.getInt("time_to_live");
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        //ثبت کش
                        writeCache(internalUrl, response, timeToLive, con);
                    }
                }
            }
            //تبدیل به جیسون
            json = new JSONObject(response);


        } catch (Exception e) {
            // Reached on network failure, invalid JSON or a null response. The failure is keyed by
            // the rewritten URL.
            if (report) {
                Logger.recordExceptionWithKey(e, url);
            }
        }

        return json;
    }

    /**
     * Works like get but returns the body text without parsing it, so non-JSON replies are
     * returned as they are. A cache hit returns the stored text.
     */
    public static String getRawString(String url, HashMap<String, String> data, boolean useCache, Context con) {
        url = resolveBaseUrl(url, con);
        // Starts as "" rather than null, so a missing body, an error status or an early exception
        // all give the caller an empty string.
        String response = "";
        boolean report = true;

        try {
            String internalUrl = appendQueryParams(url, data);

            String cachedResponse = null;
            if (useCache)
                cachedResponse = readCache(internalUrl, con);

            if (cachedResponse == null) {
                //فراخوانی وب سرویس
                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

                HashMap<String, String> map = new HashMap<>();
                map.put("vcode", "331");

                Call<ResponseBody> retrofitCall;
                if (data != null)
                    retrofitCall = apiService.get(url, map, data);
                else
                    retrofitCall = apiService.get(url, map);

                //log
                Logger.logInfo("thisUrl", internalUrl);

                //دریافت جواب
                Response<ResponseBody> retrofitResponse = retrofitCall.execute();
                if (retrofitResponse.isSuccessful()) {
                    ResponseBody body = retrofitResponse.body();
                    // With a null body, response stays "".
                    if (body != null)
                        response = body.string();
                } else {
                    ResponseBody errorBody = retrofitResponse.errorBody();
                    if (errorBody != null) {
                        if (NetUtil.isConnected(con)) {
                            AppUtils.logToCrashlyticsWithException("NETWORK_GET_RAW", url, errorBody.string());
                            report = false;
                        }
                    }
                }

                // This is always true, because response starts as "". After an error status, ""
                // gets logged, and its cache step fails to parse, so TTL stays 0 and nothing is
                // written.
                if (response != null) {
                    //log
                    Logger.logResponse(response, "response");

                    if (useCache) {
                        int timeToLive = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                if (jsonObject.has("time_to_live")) {
                                    timeToLive = jsonObject.getInt("time_to_live");
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        //ثبت کش
                        writeCache(internalUrl, response, timeToLive, con);
                    }
                }
            } else {
                // A cache hit skips the network, the logging and the cache write.
                response = cachedResponse;
            }


        } catch (Exception e) {
            if (report) {
                Logger.recordExceptionWithKey(e, url);
            }

        }

        return response;
    }


    /**
     * Posts data as the request's field map and returns the parsed reply, with no cache. It
     * returns null on failure, an error status or non-JSON.
     */
    public static JSONObject post(String url, HashMap<String, String> data, Context con) {
        url = resolveBaseUrl(url, con);
        JSONObject json = null;
        boolean report = true;
        try {
            // Used only for the log line, because the POST sends data in the body rather than in
            // the URL.
            String internalUrl = appendQueryParams(url, data);

            String response = null;


            //فراخوانی وب سرویس
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            HashMap<String, String> map = new HashMap<>();
            map.put("vcode", "331");

            // If data is null, it is passed to Retrofit as it is.
            Call<ResponseBody> retrofitCall = apiService.post(url, map, data);

            //log
            Logger.logInfo("thisPostUrl", internalUrl);

            //دریافت جواب
            Response<ResponseBody> retrofitResponse = retrofitCall.execute();
            if (retrofitResponse.isSuccessful()) {
                ResponseBody body = retrofitResponse.body();
                response = body != null ? body.string() : null;
            } else {
                ResponseBody errorBody = retrofitResponse.errorBody();
                if (errorBody != null) {
                    if (NetUtil.isConnected(con)) {
                        AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, errorBody.string());
                        report = false;
                    }
                }
            }


            if (response != null) {
                //log
                Logger.logResponse(response, "response");
            }

            //تبدیل به جیسون
            json = new JSONObject(response);


        } catch (Exception e) {
            if (report) {
                Logger.recordExceptionWithKey(e, url);
            }
        }

        return json;
    }

    /**
     * Like getRawString but sends a POST. When useCache is set, a stored reply under the flattened
     * URL and parameters is returned without posting again.
     */
    public static String postRawString(String url, HashMap<String, String> data, boolean useCache, Context con) {
        url = resolveBaseUrl(url, con);
        String response = "";
        boolean report = true;
        try {
            String internalUrl = appendQueryParams(url, data);

            String cachedResponse = null;
            // The cache key covers the parameters even though they travel in the body, so two
            // posts with different data use different entries.
            if (useCache)
                cachedResponse = readCache(internalUrl, con);

            if (cachedResponse == null) {
                //فراخوانی وب سرویس
                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

                HashMap<String, String> map = new HashMap<>();
                map.put("vcode", "331");

                Call<ResponseBody> retrofitCall = apiService.post(url, map, data);

                //log
                Logger.logInfo("thisPostUrl", internalUrl);

                //دریافت جواب
                Response<ResponseBody> retrofitResponse = retrofitCall.execute();
                if (retrofitResponse.isSuccessful()) {
                    ResponseBody body = retrofitResponse.body();
                    if (body != null)
                        response = body.string();
                } else {
                    ResponseBody errorBody = retrofitResponse.errorBody();
                    if (errorBody != null) {
                        if (NetUtil.isConnected(con)) {
                            AppUtils.logToCrashlyticsWithException("NETWORK_POST_RAW", url, errorBody.string());
                            report = false;
                        }
                    }
                }


                if (response != null) {
                    //log
                    Logger.logResponse(response, "response");
                    if (useCache) {
                        int timeToLive = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                if (jsonObject.has("time_to_live")) {
                                    timeToLive = jsonObject.getInt("time_to_live");
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        //ثبت کش
                        writeCache(internalUrl, response, timeToLive, con);
                    }
                }
            } else {
                response = cachedResponse;
            }


        } catch (Exception e) {
            if (report) {
                Logger.recordExceptionWithKey(e, url);
            }

        }

        return response;
    }


    /**
     * Uploads the file at path uri as one multipart part named serverKey, with data sent as text
     * parts. It uses the upload client from ApiClient.getClient_UploadFile and returns the parsed
     * reply, or null on any failure.
     */
    static JSONObject uploadFile(String url, Context con, HashMap<String, String> data, String serverKey, String uri, String type) {
        url = resolveBaseUrl(url, con);
        JSONObject json = null;
        boolean report = true;
        try {
            // create RequestBody instance from file
            File file = new File(uri);
            // type is passed to MediaType.parse as the file's content type, for example
            // "image/jpeg".
            RequestBody requestFile = RequestBody.create(MediaType.parse(type), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData(serverKey, file.getName(), requestFile);

            //فراخوانی وب سرویس
            ApiInterface apiService = ApiClient.getClient_UploadFile(con).create(ApiInterface.class);

            HashMap<String, RequestBody> map = new HashMap<>();
            // Each entry is removed after it is converted, so when this loop finishes, the
            // caller's data map is empty. A null data map throws here, and the method returns
            // null.
            Iterator it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), (String) pair.getValue());
                map.put((String) pair.getKey(), requestBody);
                it.remove();
            }


            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "331");

            // The log line below shows only the URL, not the fields, since no flattened URL is
            // built for uploads.
            Call<ResponseBody> retrofitCall = apiService.uploadFile(url, headers, map, body);

            //log
            Logger.logInfo("thisPostUrl", url);

            String response = null;
            //دریافت جواب
            Response<ResponseBody> retrofitResponse = retrofitCall.execute();
            if (retrofitResponse.isSuccessful()) {
                ResponseBody body1 = retrofitResponse.body();
                response = body1 != null ? body1.string() : null;
            } else {
                ResponseBody errorBody = retrofitResponse.errorBody();
                if (errorBody != null) {
                    if (NetUtil.isConnected(con)) {
                        AppUtils.logToCrashlyticsWithException("NETWORK_UPLOAD_FILE", url, errorBody.string());
                        report = false;
                    }
                }
            }

            if (response != null) {
                //log
                Logger.logResponse(response, "response");
            }
            //تبدیل به جیسون
            json = new JSONObject(response);


        } catch (Exception e) {
            if (report) {
                Logger.recordExceptionWithKey(e, url);
            }

        }

        return json;
    }

    /**
     * Uploads every path in uriList as an image part, together with data as text parts, in one
     * multipart request, and returns the parsed reply or null.
     */
    static JSONObject uploadImages(String url, Context con, HashMap<String, String> data, final List<String> uriList) {
        url = resolveBaseUrl(url, con);
        JSONObject json = null;
        boolean report = true;
        try {
            // create RequestBody instances from file

            List<MultipartBody.Part> parts = new ArrayList<>();
            // Parts are named by position: three paths give image0, image1 and image2, each with
            // its own file name. An empty list sends only the text fields.
            for (int i = 0; i < uriList.size(); i++)
            {
                File file = new File(uriList.get(i));
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body = MultipartBody.Part.createFormData("image" + i, file.getName(), requestFile);

                parts.add(body);
            }


            //فراخوانی وب سرویس
            ApiInterface apiService = ApiClient.getClient_UploadFile(con).create(ApiInterface.class);

            HashMap<String, RequestBody> map = new HashMap<>();
            Iterator it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), (String) pair.getValue());
                map.put((String) pair.getKey(), requestBody);
                // As in uploadFile, this empties the caller's data map.
                it.remove();
            }


            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "331");

            // Upload failures with an error status are logged under the same key that uploadFile
            // uses.
            Call<ResponseBody> retrofitCall = apiService.uploadMultiFile(url, headers, map, parts);

            //log
            Logger.logInfo("thisPostUrl", url);

            String response = null;
            //دریافت جواب
            Response<ResponseBody> retrofitResponse = retrofitCall.execute();
            if (retrofitResponse.isSuccessful()) {
                ResponseBody body1 = retrofitResponse.body();
                response = body1 != null ? body1.string() : null;
            } else {
                ResponseBody errorBody = retrofitResponse.errorBody();
                if (errorBody != null) {
                    if (NetUtil.isConnected(con)) {
                        AppUtils.logToCrashlyticsWithException("NETWORK_UPLOAD_FILE", url, errorBody.string());
                        report = false;
                    }
                }
            }

            if (response != null) {
                //log
                Logger.logResponse(response, "response");
            }
            //تبدیل به جیسون
            json = new JSONObject(response);


        } catch (Exception e) {
            if (report) {
                Logger.recordExceptionWithKey(e, url);
            }

        }

        return json;
    }




    // Builds "url?key=value&..." used as cache key and for logging
    private static String appendQueryParams(String url, HashMap<String, String> params) {
        // Keys appear in the HashMap's iteration order, and values are appended as they are. A
        // null value appears as the text "null".
        if (params != null) {
            if (params.size() > 0) {
                StringBuilder urlBuilder = new StringBuilder(url);
                urlBuilder.append("?");
                for (String key : params.keySet()) {
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    urlBuilder.append(params.get(key));
                    urlBuilder.append("&");
                }

                String stringBuilder = urlBuilder.toString();
                // Removes the trailing "&". For example, "u?a=1&b=2&" becomes "u?a=1&b=2".
                stringBuilder = stringBuilder.substring(0, stringBuilder.length() - 1);

                url = stringBuilder;
            }
        }
        return url;
    }

    /**
     * Changes the URL only when Helper.getActiveBaseUrlState returns 2. In that case, the https
     * API base prefix is replaced by its http form, and any URL without that prefix is returned
     * unchanged.
     */
    private static String resolveBaseUrl(String url, Context con) {
        int activeBaseUrl = Helper.getActiveBaseUrlState(con);
        if (activeBaseUrl == 2) {
            // The check-url endpoint is exempt and always keeps its https form.
            if (!url.equals("https://api.cookbook.example/310/op/check-url")) {
                String httpsBase = "https://api.cookbook.example/310";
                String httpBase = "http://api.cookbook.example/310";
                return url.replace(httpsBase, httpBase);
            }
        }
        return url;
    }
}
